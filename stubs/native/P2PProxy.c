/*
 * Stand-in for libp2pproxy, the closed download proxy library that FacadeFactory loads through
 * UpdateLibHelper for com.tencent.p2pproxy.DownloadFacade. It is a plain stand-in, not a proxy:
 * it downloads no media and plays nothing locally. startPlay/startPlayEx hand out a play id and ask
 * the video-info CGI (ConfigUrl.vinfo_cgi_host, then vinfo_cgi_host_bk; "?vid=ID&defn=DEFN", plain
 * HTTP/1.0, host names resolved through the JVM) on a thread of their own, read the answer with
 * the SDK's VideoInfo parser and hand it back through DownloadFacade.pushCallerMessage: 204 with
 * the answer, or 203 with the answer's error code (-1 when no host answered). The play URLs are
 * the answer's media URL. Only the natives the SDK calls on its play path are here; download
 * records, offline storage and ad multi-play answer "none".
 */
#include <jni.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#include "HttpGet.h"

#define VERSION "1.0.0.110"
#define MAX_PLAYS 64
#define ERROR_GETVINFO_FAILED -1
#define MSG_PLAY_INFO_ERROR 203
#define MSG_PLAY_INFO_DATA 204

struct play {
	int id;
	int error;
	jobject info; /* global ref of the VideoInfo, NULL until answered */
	char *vid;
	char *defn;
};

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static struct play g_plays[MAX_PLAYS];
static int g_next_id = 1;
static jclass g_facade, g_video_info, g_config_url, g_integer;
static char g_cookie[4096];
static char g_last_url[2048];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static jclass global_class(JNIEnv *env, const char *name)
{
	jclass local = (*env)->FindClass(env, name);
	jclass global = local ? (*env)->NewGlobalRef(env, local) : NULL;
	if (local) {
		(*env)->DeleteLocalRef(env, local);
	}
	return global;
}

/* Classes are found on a thread that came from Java, whose class loader knows the SDK's classes. */
static int find_classes(JNIEnv *env)
{
	pthread_mutex_lock(&g_lock);
	if (!g_facade) {
		g_video_info = global_class(env, "com/tencent/qqlive/mediaplayer/vodcgi/VideoInfo");
		g_config_url = global_class(env, "com/tencent/qqlive/mediaplayer/config/ConfigUrl");
		g_integer = global_class(env, "java/lang/Integer");
		g_facade = global_class(env, "com/tencent/p2pproxy/DownloadFacade");
	}
	pthread_mutex_unlock(&g_lock);
	return g_facade && g_video_info && g_config_url && g_integer;
}

/* The play of id, or NULL; call with g_lock held. */
static struct play *find_play(int id)
{
	int i;
	for (i = 0; i < MAX_PLAYS; i++) {
		if (g_plays[i].id == id && id > 0) {
			return &g_plays[i];
		}
	}
	return NULL;
}

static void free_play(JNIEnv *env, struct play *p)
{
	if (p->info) {
		(*env)->DeleteGlobalRef(env, p->info);
	}
	free(p->vid);
	free(p->defn);
	memset(p, 0, sizeof(*p));
}

static char *java_string(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;
	if (!s) {
		return strdup("");
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars ? chars : "");
	if (chars) {
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return copy;
}

static char *static_string(JNIEnv *env, jclass cls, const char *field)
{
	jfieldID id = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
	jstring value = id ? (*env)->GetStaticObjectField(env, cls, id) : NULL;
	char *copy = java_string(env, value);
	if (value) {
		(*env)->DeleteLocalRef(env, value);
	}
	return copy;
}

static void url_encode(const char *in, char *out, size_t size)
{
	static const char hex[] = "0123456789ABCDEF";
	size_t n = 0;
	for (; *in && n + 4 < size; in++) {
		unsigned char c = (unsigned char) *in;
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c)) {
			out[n++] = c;
		} else {
			out[n++] = '%';
			out[n++] = hex[c >> 4];
			out[n++] = hex[c & 15];
		}
	}
	out[n] = 0;
}

/* GET url + query, with the cookie set; the body of a 200 answer (malloc'd) or NULL. */
static char *get_text(JNIEnv *env, const char *url, const char *query)
{
	char *full = malloc(strlen(url) + strlen(query) + 1), headers[sizeof(g_cookie) + 16];
	unsigned char *body = NULL;
	size_t len;

	if (full == NULL) {
		return NULL;
	}
	sprintf(full, "%s%s", url, query);
	pthread_mutex_lock(&g_lock);
	snprintf(headers, sizeof(headers), "%s%s%s", g_cookie[0] ? "Cookie: " : "", g_cookie, g_cookie[0] ? "\r\n" : "");
	pthread_mutex_unlock(&g_lock);
	if (http_get(env, full, headers, &body, &len) != 0) {
		body = NULL;
	}
	free(full);
	return (char *) body;
}

/* Asks the CGI for the play and hands the answer to Java, unless the play was stopped meanwhile. */
static void *request_video_info(void *arg)
{
	int id = (int) (long) arg, error = ERROR_GETVINFO_FAILED, message;
	JNIEnv *env;
	char *vid, *defn, *host, *host_bk, query[1024], evid[400], edefn[100], *xml;
	jobject info = NULL, boxed;
	jstring text;
	struct play *p;

	if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) {
		return NULL;
	}
	pthread_mutex_lock(&g_lock);
	p = find_play(id);
	vid = strdup(p ? p->vid : "");
	defn = strdup(p ? p->defn : "");
	pthread_mutex_unlock(&g_lock);
	url_encode(vid, evid, sizeof(evid));
	url_encode(defn, edefn, sizeof(edefn));
	snprintf(query, sizeof(query), "?vid=%s&defn=%s", evid, edefn);
	host = static_string(env, g_config_url, "vinfo_cgi_host");
	host_bk = static_string(env, g_config_url, "vinfo_cgi_host_bk");
	xml = get_text(env, host, query);
	if (!xml) {
		xml = get_text(env, host_bk, query);
	}
	if (xml) {
		jmethodID parse = (*env)->GetStaticMethodID(env, g_video_info, "parse",
				"(Ljava/lang/String;)Lcom/tencent/qqlive/mediaplayer/vodcgi/VideoInfo;");
		text = (*env)->NewStringUTF(env, xml);
		info = (*env)->CallStaticObjectMethod(env, g_video_info, parse, text);
		if ((*env)->ExceptionCheck(env) || !info) {
			(*env)->ExceptionClear(env);
			info = NULL;
		} else {
			error = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, g_video_info, "getErrorCode", "()I"));
		}
		free(xml);
	}

	pthread_mutex_lock(&g_lock);
	p = find_play(id);
	if (p) {
		p->error = error;
		if (info && error == 0) {
			p->info = (*env)->NewGlobalRef(env, info);
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (p) {
		jmethodID push = (*env)->GetStaticMethodID(env, g_facade, "pushCallerMessage", "(ILjava/lang/Object;Ljava/lang/Object;)V");
		jmethodID value_of = (*env)->GetStaticMethodID(env, g_integer, "valueOf", "(I)Ljava/lang/Integer;");
		jobject boxed_id = (*env)->CallStaticObjectMethod(env, g_integer, value_of, id);
		message = error == 0 ? MSG_PLAY_INFO_DATA : MSG_PLAY_INFO_ERROR;
		boxed = error == 0 ? info : (*env)->CallStaticObjectMethod(env, g_integer, value_of, error);
		(*env)->CallStaticVoidMethod(env, g_facade, push, message, boxed_id, boxed);
		(*env)->ExceptionClear(env);
	}
	free(vid);
	free(defn);
	free(host);
	free(host_bk);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static jint start_play(JNIEnv *env, jstring vid, jstring fmt)
{
	int i, id = 0;
	pthread_t thread;
	if (!find_classes(env)) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_PLAYS; i++) {
		if (g_plays[i].id == 0) {
			id = g_next_id++;
			g_plays[i].id = id;
			g_plays[i].vid = java_string(env, vid);
			g_plays[i].defn = java_string(env, fmt);
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (id > 0 && pthread_create(&thread, NULL, request_video_info, (void *) (long) id) == 0) {
		pthread_detach(thread);
	}
	return id;
}

JNIEXPORT jint JNICALL Java_com_tencent_p2pproxy_DownloadFacade_startPlay(JNIEnv *env, jobject self, jint importance, jstring vid, jstring fmt)
{
	return start_play(env, vid, fmt);
}

JNIEXPORT jint JNICALL Java_com_tencent_p2pproxy_DownloadFacade_startPlayEx(JNIEnv *env, jobject self, jint importance, jstring vid,
		jstring fmt, jboolean speed_rate)
{
	return start_play(env, vid, fmt);
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_stopPlay(JNIEnv *env, jobject self, jint id)
{
	struct play *p;
	pthread_mutex_lock(&g_lock);
	p = find_play(id);
	if (p) {
		free_play(env, p);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jobject JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getVideoInfo(JNIEnv *env, jobject self, jint id)
{
	jobject info = NULL;
	struct play *p;
	pthread_mutex_lock(&g_lock);
	p = find_play(id);
	if (p && p->info) {
		info = (*env)->NewLocalRef(env, p->info);
	}
	pthread_mutex_unlock(&g_lock);
	return info;
}

/* The answer's media URL, or NULL while there is none; the proxy downloads nothing, so it is the CDN URL. */
static jstring play_url(JNIEnv *env, jint id)
{
	jobject info = Java_com_tencent_p2pproxy_DownloadFacade_getVideoInfo(env, NULL, id);
	jstring url = NULL;
	if (info) {
		url = (*env)->CallObjectMethod(env, info, (*env)->GetMethodID(env, g_video_info, "getPlayURL", "()Ljava/lang/String;"));
		if (url) {
			char *text = java_string(env, url);
			pthread_mutex_lock(&g_lock);
			snprintf(g_last_url, sizeof(g_last_url), "%s", text);
			pthread_mutex_unlock(&g_lock);
			free(text);
		}
	}
	return url;
}

JNIEXPORT jstring JNICALL Java_com_tencent_p2pproxy_DownloadFacade_buildPlayURLMP4(JNIEnv *env, jobject self, jint id, jboolean clip)
{
	return play_url(env, id);
}

JNIEXPORT jstring JNICALL Java_com_tencent_p2pproxy_DownloadFacade_buildPlayURLHLS(JNIEnv *env, jobject self, jint id)
{
	return play_url(env, id);
}

JNIEXPORT jstring JNICALL Java_com_tencent_p2pproxy_DownloadFacade_buildCaptureImageURLMP4(JNIEnv *env, jobject self, jint id, jboolean clip)
{
	return play_url(env, id);
}

JNIEXPORT jstring JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getCurrentPlayCDNURL(JNIEnv *env, jobject self)
{
	jstring url;
	pthread_mutex_lock(&g_lock);
	url = (*env)->NewStringUTF(env, g_last_url);
	pthread_mutex_unlock(&g_lock);
	return url;
}

JNIEXPORT jint JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getErrorCode(JNIEnv *env, jobject self, jint id)
{
	struct play *p;
	jint error;
	pthread_mutex_lock(&g_lock);
	p = find_play(id);
	error = p ? p->error : 0;
	pthread_mutex_unlock(&g_lock);
	return error;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_p2pproxy_DownloadFacade_hasPlayId(JNIEnv *env, jobject self, jint id)
{
	jboolean has;
	pthread_mutex_lock(&g_lock);
	has = find_play(id) != NULL;
	pthread_mutex_unlock(&g_lock);
	return has;
}

JNIEXPORT jlong JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getCurrentOffset(JNIEnv *env, jobject self, jint id)
{
	return 0; /* nothing is downloaded through the stand-in */
}

JNIEXPORT jlong JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getTotalOffset(JNIEnv *env, jobject self, jint id)
{
	jobject info = Java_com_tencent_p2pproxy_DownloadFacade_getVideoInfo(env, self, id);
	return info ? (*env)->CallLongMethod(env, info, (*env)->GetMethodID(env, g_video_info, "getFileSize", "()J")) : 0;
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_prepareMP4(JNIEnv *env, jobject self, jint id)
{
	/* the player reads the media URL itself: nothing to prepare */
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_prepareHLS(JNIEnv *env, jobject self, jint id)
{
}

JNIEXPORT jboolean JNICALL Java_com_tencent_p2pproxy_DownloadFacade_isLocalVideo(JNIEnv *env, jobject self, jint id)
{
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT jint JNICALL Java_com_tencent_p2pproxy_DownloadFacade_initNative(JNIEnv *env, jobject self, jstring root, jstring storage, jstring so_path)
{
	return find_classes(env) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_deinit(JNIEnv *env, jobject self)
{
	int i;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_PLAYS; i++) {
		if (g_plays[i].id) {
			free_play(env, &g_plays[i]);
		}
	}
	pthread_mutex_unlock(&g_lock);
}

/* User data, events and the play capacity steer the closed proxy's downloads; the stand-in downloads nothing. */
JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_clearUserData(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_setUserDataInt(JNIEnv *env, jobject self, jstring key, jint value)
{
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_setUserDataString(JNIEnv *env, jobject self, jstring key, jstring value)
{
}

/* The cookie goes with each video-info request. */
JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_setCookie(JNIEnv *env, jobject self, jstring cookie)
{
	char *text = java_string(env, cookie);
	pthread_mutex_lock(&g_lock);
	snprintf(g_cookie, sizeof(g_cookie), "%s", strpbrk(text, "\r\n") ? "" : text);
	pthread_mutex_unlock(&g_lock);
	free(text);
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_pushEvent(JNIEnv *env, jobject self, jint event)
{
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_setPlayCapacity(JNIEnv *env, jobject self, jint capacity)
{
}

/* No download records, offline storage, ad multi-play or reports in the stand-in. */
JNIEXPORT jobject JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getDownloadRecord(JNIEnv *env, jobject self, jstring id)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getDownloadRecords(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_tencent_p2pproxy_DownloadFacade_loadOfflineDownloads(JNIEnv *env, jobject self, jboolean load_temp)
{
}

JNIEXPORT jboolean JNICALL Java_com_tencent_p2pproxy_DownloadFacade_currentProxySupportOfflineDownload(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_tencent_p2pproxy_DownloadFacade_startPlayMutliPlay(JNIEnv *env, jobject self, jstring params)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jobject JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getTimecostReport(JNIEnv *env, jobject self, jint id)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_tencent_p2pproxy_DownloadFacade_getQualityReport(JNIEnv *env, jobject self, jint id)
{
	return NULL;
}
