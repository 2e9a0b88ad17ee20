/*
 * Plain HTTP/1.0 GET for the stand-in native libraries (PlayerCore.c, P2PProxy.c), included by
 * each: host names are resolved by the JVM the library runs in (InetAddress, which honours
 * jdk.net.hosts.file), so the hosts the JVM was given apply here too.
 */
#ifndef HTTP_GET_H
#define HTTP_GET_H

#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* Appends n bytes of part to the growing buffer *buf; -1 when out of memory. */
static int append(unsigned char **buf, size_t *len, size_t *cap, const unsigned char *part, size_t n)
{
	if (*len + n > *cap) {
		size_t cap2 = (*cap ? *cap * 2 : 65536);
		unsigned char *grown;
		while (cap2 < *len + n) {
			cap2 *= 2;
		}
		grown = realloc(*buf, cap2);
		if (grown == NULL) {
			return -1;
		}
		*buf = grown;
		*cap = cap2;
	}
	memcpy(*buf + *len, part, n);
	*len += n;
	return 0;
}

/* host:port as the JVM resolves the host; -1 on failure. */
static int resolve(JNIEnv *env, const char *host, int port, struct sockaddr_storage *sa, socklen_t *sa_len)
{
	jclass cls = (*env)->FindClass(env, "java/net/InetAddress");
	jmethodID by_name, host_address;
	jstring name;
	jobject inet;
	jstring text;
	const char *ip;
	int ok = -1;

	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	by_name = (*env)->GetStaticMethodID(env, cls, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
	host_address = (*env)->GetMethodID(env, cls, "getHostAddress", "()Ljava/lang/String;");
	name = (*env)->NewStringUTF(env, host);
	inet = (*env)->CallStaticObjectMethod(env, cls, by_name, name);
	(*env)->DeleteLocalRef(env, name);
	if ((*env)->ExceptionCheck(env) || inet == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	text = (*env)->CallObjectMethod(env, inet, host_address);
	if ((*env)->ExceptionCheck(env) || text == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	ip = (*env)->GetStringUTFChars(env, text, NULL);
	memset(sa, 0, sizeof(*sa));
	if (inet_pton(AF_INET, ip, &((struct sockaddr_in *) sa)->sin_addr) == 1) {
		((struct sockaddr_in *) sa)->sin_family = AF_INET;
		((struct sockaddr_in *) sa)->sin_port = htons(port);
		*sa_len = sizeof(struct sockaddr_in);
		ok = 0;
	} else if (inet_pton(AF_INET6, ip, &((struct sockaddr_in6 *) sa)->sin6_addr) == 1) {
		((struct sockaddr_in6 *) sa)->sin6_family = AF_INET6;
		((struct sockaddr_in6 *) sa)->sin6_port = htons(port);
		*sa_len = sizeof(struct sockaddr_in6);
		ok = 0;
	}
	(*env)->ReleaseStringUTFChars(env, text, ip);
	return ok;
}

/*
 * GET "http://host[:port]/path" over HTTP/1.0, with headers ("Name: value\r\n" lines, or ""):
 * the body of a 200 answer, up to Content-Length or the end of the connection, in *out (malloc'd,
 * with a 0 after it, so that a text answer is a string); -1 on any failure.
 */
static int http_get(JNIEnv *env, const char *url, const char *headers, unsigned char **out, size_t *out_len)
{
	char host[256], *request, *colon;
	const char *rest, *path;
	size_t host_len, len = 0, cap = 0, head_len;
	int port = 80, fd, status = 0, sent;
	struct sockaddr_storage sa;
	socklen_t sa_len;
	struct timeval timeout = {10, 0};
	unsigned char chunk[65536], *buf = NULL, *body = NULL;
	ssize_t n;
	long long content_length = -1;

	if (url == NULL || strncmp(url, "http://", 7) != 0) {
		return -1;
	}
	rest = url + 7;
	path = strchr(rest, '/');
	host_len = path ? (size_t) (path - rest) : strlen(rest);
	if (host_len == 0 || host_len >= sizeof(host)) {
		return -1;
	}
	memcpy(host, rest, host_len);
	host[host_len] = 0;
	colon = strchr(host, ':');
	if (colon) {
		*colon = 0;
		port = atoi(colon + 1);
	}
	if (resolve(env, host, port, &sa, &sa_len) != 0) {
		return -1;
	}
	fd = socket(sa.ss_family, SOCK_STREAM, 0);
	if (fd < 0) {
		return -1;
	}
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
	request = malloc(strlen(url) + strlen(headers) + 64);
	if (request == NULL || connect(fd, (struct sockaddr *) &sa, sa_len) != 0) {
		free(request);
		close(fd);
		return -1;
	}
	sprintf(request, "GET %s HTTP/1.0\r\nHost: %.*s\r\n%sConnection: close\r\n\r\n", path ? path : "/",
			(int) host_len, rest, headers);
	sent = send(fd, request, strlen(request), 0) == (ssize_t) strlen(request);
	free(request);
	while (sent && (n = recv(fd, chunk, sizeof(chunk), 0)) > 0) {
		if (append(&buf, &len, &cap, chunk, (size_t) n) != 0) {
			break;
		}
	}
	close(fd);
	for (head_len = 0; head_len + 4 <= len; head_len++) {
		if (memcmp(buf + head_len, "\r\n\r\n", 4) == 0) {
			body = buf + head_len + 4;
			break;
		}
	}
	if (body == NULL || sscanf((char *) buf, "HTTP/1.%*d %d", &status) != 1 || status != 200
			|| append(&buf, &len, &cap, (const unsigned char *) "", 1) != 0) {
		free(buf);
		return -1;
	}
	body = buf + head_len + 4; /* the buffer may have moved */
	{
		char *line = (char *) buf;
		buf[head_len] = 0;
		while ((line = strstr(line, "\r\n")) != NULL) {
			line += 2;
			if (strncasecmp(line, "Content-Length:", 15) == 0) {
				content_length = atoll(line + 15);
			}
		}
	}
	len -= (size_t) (body - buf) + 1;
	if (content_length >= 0 && (size_t) content_length < len) {
		len = (size_t) content_length;
	}
	memmove(buf, body, len);
	buf[len] = 0;
	*out = buf;
	*out_len = len;
	return 0;
}

#endif
