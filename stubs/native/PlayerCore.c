/*
 * Stand-in for the closed native player core that PlayerNative loads (libTxCodec and libPlayerCore,
 * by CPU also _neon, _x86, _mips). It is a plain player of one format that needs no codec:
 * YUV4MPEG2 (.y4m, 4:2:0 frames after a text header), read from a local path or over plain
 * HTTP/1.x (host names resolved by the JVM it runs in, so its hosts file applies). Anything else is
 * a file it cannot decode: prepareAsync reports EV_PLAYER_OPEN_FAILED (53), and a source it cannot
 * read EV_PLAYER_URL_ERROR (51). prepareAsync reads the file on a thread of its own and reports
 * EV_PLAYER_PREPARED (width, height); after start that thread hands each frame to onVideoData at the
 * file's rate, and reports EV_PLAYER_SEEK_COMPLETED after a seek and EV_PLAYER_COMPLETED at the end; with a
 * permission duration (parameter 5, seconds) playback stops when it reaches it, with EV_PLAYER_PERISSION_TIMEOUT.
 * Duration and position come from the frame count and rate. Only software decoding (decoder mode 0)
 * is there; audio, subtitles, audio tracks and the metadata retriever answer none. captureImage
 * decodes the frame at a time from the capture's URL, scales it to the asked size and hands it
 * back as RGB 565 through onCaptureSucceed (onCaptureFailed when it cannot).
 * One source gives both files: built with -DTX_CODEC it is libTxCodec, which has nothing to do here
 * but load.
 */
#ifdef TX_CODEC
const char tx_codec_stand_in[] = "TxCodec stand-in: decoding is in libPlayerCore";
#else
#include <jni.h>
#include <errno.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#include "HttpGet.h"

#define CORE_VERSION "V4.2.0.1"
#define MAX_PLAYERS 64
#define MAX_CAPTURES 64

#define EV_PREPARED 0
#define EV_COMPLETED 1
#define EV_SEEK_COMPLETED 2
#define EV_PERMISSION_TIMEOUT 10
#define EV_URL_ERROR 51
#define EV_OPEN_FAILED 53

#define ERR_URL 51
#define ERR_DECODE 53

enum { P_IDLE, P_PREPARING, P_PREPARED, P_PLAYING, P_PAUSED, P_STOPPED };

struct media {
	unsigned char *data;
	size_t size;
	int width, height, rate_num, rate_den, frames;
	size_t *offsets;
};

struct player {
	int id, used, running, state, loop, last_error;
	char *url;
	long long start_ms, permission_ms;
	int frame, seek_frame;
	struct media m;
	jobject owner;
};

struct capture {
	int id, used, cancelled;
	char *url;
	long long time_ms;
	int width, height;
	jobject owner;
};

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static struct player g_players[MAX_PLAYERS];
static struct capture g_captures[MAX_CAPTURES];
static int g_next_id = 1;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

/* ---- reading the media ---- */

static char *copy_string(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL) {
		return NULL;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static int read_file(const char *path, unsigned char **out, size_t *out_len)
{
	FILE *f = fopen(path, "rb");
	unsigned char chunk[65536], *buf = NULL;
	size_t len = 0, cap = 0, n;

	if (f == NULL) {
		return -1;
	}
	while ((n = fread(chunk, 1, sizeof(chunk), f)) > 0) {
		if (append(&buf, &len, &cap, chunk, n) != 0) {
			break;
		}
	}
	fclose(f);
	*out = buf;
	*out_len = len;
	return 0;
}

/* The bytes at url: http://, file:// or a local path. */
static int fetch(JNIEnv *env, const char *url, unsigned char **out, size_t *out_len)
{
	if (url == NULL) {
		return -1;
	}
	if (strncmp(url, "http://", 7) == 0) {
		return http_get(env, url, "", out, out_len);
	}
	return read_file(strncmp(url, "file://", 7) == 0 ? url + 7 : url, out, out_len);
}

static size_t frame_bytes(const struct media *m)
{
	size_t chroma = (size_t) ((m->width + 1) / 2) * ((m->height + 1) / 2);
	return (size_t) m->width * m->height + 2 * chroma;
}

/* The YUV4MPEG2 header (W, H, F; C must be a 4:2:0 one) and where each whole frame starts. */
static int parse_y4m(struct media *m)
{
	size_t pos = 0, end, cap = 0, size;
	char header[512], *token;

	for (end = 0; end < m->size && m->data[end] != '\n'; end++) {
	}
	if (end >= m->size || end >= sizeof(header) || m->size < 10 || memcmp(m->data, "YUV4MPEG2 ", 10) != 0) {
		return -1;
	}
	memcpy(header, m->data, end);
	header[end] = 0;
	m->width = m->height = 0;
	m->rate_num = 25;
	m->rate_den = 1;
	for (token = strtok(header + 10, " "); token; token = strtok(NULL, " ")) {
		if (token[0] == 'W') {
			m->width = atoi(token + 1);
		} else if (token[0] == 'H') {
			m->height = atoi(token + 1);
		} else if (token[0] == 'F') {
			sscanf(token + 1, "%d:%d", &m->rate_num, &m->rate_den);
		} else if (token[0] == 'C' && strncmp(token + 1, "420", 3) != 0) {
			return -1;
		}
	}
	if (m->width <= 0 || m->height <= 0 || m->rate_num <= 0 || m->rate_den <= 0) {
		return -1;
	}
	size = frame_bytes(m);
	m->frames = 0;
	pos = end + 1;
	while (pos + 5 <= m->size && memcmp(m->data + pos, "FRAME", 5) == 0) {
		while (pos < m->size && m->data[pos] != '\n') {
			pos++;
		}
		if (pos + 1 + size > m->size) {
			break;
		}
		if (m->frames == (int) cap) {
			size_t *grown;
			cap = cap ? cap * 2 : 64;
			grown = realloc(m->offsets, cap * sizeof(size_t));
			if (grown == NULL) {
				return -1;
			}
			m->offsets = grown;
		}
		m->offsets[m->frames++] = pos + 1;
		pos += 1 + size;
	}
	return m->frames > 0 ? 0 : -1;
}

/* 0, ERR_URL when the source cannot be read, ERR_DECODE when it is not a 4:2:0 YUV4MPEG2 file. */
static int load(JNIEnv *env, const char *url, struct media *m)
{
	memset(m, 0, sizeof(*m));
	if (fetch(env, url, &m->data, &m->size) != 0) {
		return ERR_URL;
	}
	return parse_y4m(m) == 0 ? 0 : ERR_DECODE;
}

static void unload(struct media *m)
{
	free(m->data);
	free(m->offsets);
	m->data = NULL;
	m->offsets = NULL;
}

static long long frame_ms(const struct media *m, int frame)
{
	return m->rate_num > 0 ? (long long) frame * 1000 * m->rate_den / m->rate_num : 0;
}

static int frame_at(const struct media *m, long long ms)
{
	long long frame = ms * m->rate_num / (1000LL * m->rate_den);
	return frame < 0 ? 0 : (frame > m->frames ? m->frames : (int) frame);
}

/* ---- players ---- */

static struct player *find_player(int id)
{
	int i;
	for (i = 0; i < MAX_PLAYERS; i++) {
		if (g_players[i].used && g_players[i].id == id) {
			return &g_players[i];
		}
	}
	return NULL;
}

static void call_event(JNIEnv *env, struct player *p, int event, long long ext1, long long ext2)
{
	jclass cls = (*env)->GetObjectClass(env, p->owner);
	jmethodID on_event = (*env)->GetMethodID(env, cls, "onEvent", "(II[BJJ)V");
	(*env)->CallVoidMethod(env, p->owner, on_event, p->id, event, NULL, (jlong) ext1, (jlong) ext2);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
	}
	(*env)->DeleteLocalRef(env, cls);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, size_t n)
{
	jbyteArray array = (*env)->NewByteArray(env, (jsize) n);
	(*env)->SetByteArrayRegion(env, array, 0, (jsize) n, (const jbyte *) data);
	return array;
}

static void call_video(JNIEnv *env, struct player *p, int frame)
{
	const struct media *m = &p->m;
	const unsigned char *y = m->data + m->offsets[frame];
	size_t luma = (size_t) m->width * m->height, chroma = (size_t) ((m->width + 1) / 2) * ((m->height + 1) / 2);
	jclass cls = (*env)->GetObjectClass(env, p->owner);
	jmethodID on_video = (*env)->GetMethodID(env, cls, "onVideoData", "(I[B[B[BIIII)V");
	jbyteArray ya = bytes(env, y, luma), ua = bytes(env, y + luma, chroma), va = bytes(env, y + luma + chroma, chroma);

	(*env)->CallVoidMethod(env, p->owner, on_video, p->id, ya, ua, va, m->width, m->height, m->width, m->height);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
	}
	(*env)->DeleteLocalRef(env, ya);
	(*env)->DeleteLocalRef(env, ua);
	(*env)->DeleteLocalRef(env, va);
	(*env)->DeleteLocalRef(env, cls);
}

static long long now_ms(void)
{
	struct timeval now;
	gettimeofday(&now, NULL);
	return (long long) now.tv_sec * 1000 + now.tv_usec / 1000;
}

static void wait_until(long long ms)
{
	struct timespec until;
	until.tv_sec = (time_t) (ms / 1000);
	until.tv_nsec = (long) (ms % 1000) * 1000000L;
	pthread_cond_timedwait(&g_cond, &g_lock, &until);
}

/* The player's thread: reads and prepares, then plays while started. */
static void *play_main(void *arg)
{
	struct player *p = arg;
	JNIEnv *env;
	struct media m;
	char *url;
	int err;
	long long due = 0;

	(*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
	pthread_mutex_lock(&g_lock);
	url = strdup(p->url ? p->url : "");
	pthread_mutex_unlock(&g_lock);
	err = load(env, url, &m);
	free(url);

	pthread_mutex_lock(&g_lock);
	p->m = m;
	if (err != 0 || p->state != P_PREPARING) {
		p->last_error = err;
		p->state = P_STOPPED;
		pthread_mutex_unlock(&g_lock);
		if (err != 0) {
			call_event(env, p, err == ERR_URL ? EV_URL_ERROR : EV_OPEN_FAILED, 0, 0);
		}
	} else {
		p->state = P_PREPARED;
		p->frame = frame_at(&p->m, p->start_ms);
		pthread_mutex_unlock(&g_lock);
		call_event(env, p, EV_PREPARED, m.width, m.height);
		pthread_mutex_lock(&g_lock);
		for (;;) {
			int frame;
			if (p->state == P_STOPPED) {
				break;
			}
			if (p->seek_frame >= 0) {
				p->frame = p->seek_frame;
				p->seek_frame = -1;
				pthread_mutex_unlock(&g_lock);
				call_event(env, p, EV_SEEK_COMPLETED, 0, 0);
				pthread_mutex_lock(&g_lock);
				continue;
			}
			if (p->state != P_PLAYING) {
				pthread_cond_wait(&g_cond, &g_lock);
				continue;
			}
			if (now_ms() < due) {
				wait_until(due);
				continue;
			}
			if (p->permission_ms > 0 && frame_ms(&p->m, p->frame) >= p->permission_ms) {
				p->state = P_STOPPED;
				pthread_mutex_unlock(&g_lock);
				call_event(env, p, EV_PERMISSION_TIMEOUT, 0, 0);
				pthread_mutex_lock(&g_lock);
				break;
			}
			if (p->frame >= p->m.frames) {
				if (!p->loop) {
					p->state = P_STOPPED;
					pthread_mutex_unlock(&g_lock);
					call_event(env, p, EV_COMPLETED, 0, 0);
					pthread_mutex_lock(&g_lock);
					break;
				}
				p->frame = 0;
			}
			frame = p->frame;
			pthread_mutex_unlock(&g_lock);
			call_video(env, p, frame);
			pthread_mutex_lock(&g_lock);
			if (p->frame == frame) {
				p->frame = frame + 1;
			}
			due = now_ms() + frame_ms(&p->m, 1);
		}
		pthread_mutex_unlock(&g_lock);
	}
	pthread_mutex_lock(&g_lock);
	unload(&p->m);
	p->running = 0;
	pthread_mutex_unlock(&g_lock);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_tencent_qqlive_mediaplayer_playernative_PlayerNative_##name

NATIVE(jint, applyPlayerID)(JNIEnv *env, jobject self, jint av_format, jboolean only_audio)
{
	int i, id = -1;

	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_PLAYERS; i++) {
		struct player *p = &g_players[i];
		if (!p->used || (!p->running && p->state == P_STOPPED)) {
			free(p->url);
			if (p->owner) {
				(*env)->DeleteGlobalRef(env, p->owner);
			}
			memset(p, 0, sizeof(*p));
			p->used = 1;
			p->id = id = g_next_id++;
			p->seek_frame = -1;
			p->owner = (*env)->NewGlobalRef(env, self);
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return id;
}

NATIVE(jint, setDataSource)(JNIEnv *env, jobject self, jint id, jstring url, jobjectArray headers, jint type)
{
	struct player *p;
	char *copy = copy_string(env, url);
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (p != NULL && p->state == P_IDLE) {
		free(p->url);
		p->url = copy;
		copy = NULL;
		ret = 0;
	}
	pthread_mutex_unlock(&g_lock);
	free(copy);
	return ret;
}

NATIVE(jint, setStartAndEndPosition)(JNIEnv *env, jobject self, jint id, jlong start, jlong end)
{
	struct player *p;
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (p != NULL) {
		p->start_ms = start;
		ret = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}

NATIVE(jint, prepareAsync)(JNIEnv *env, jobject self, jint id)
{
	struct player *p;
	pthread_t thread;
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (p != NULL && p->state == P_IDLE && p->url != NULL) {
		p->state = P_PREPARING;
		p->running = 1;
		if (pthread_create(&thread, NULL, play_main, p) == 0) {
			pthread_detach(thread);
			ret = 0;
		} else {
			p->state = P_STOPPED;
			p->running = 0;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}

/* Moves a player from one of the states in from (-1 ends the list) to to; 0, or -1 when it is not in one. */
static int change_state(int id, int to, const int *from)
{
	struct player *p;
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	for (; p != NULL && *from >= 0; from++) {
		if (p->state == *from) {
			p->state = to;
			ret = 0;
			pthread_cond_broadcast(&g_cond);
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}

NATIVE(jint, start)(JNIEnv *env, jobject self, jint id)
{
	static const int from[] = { P_PREPARED, P_PAUSED, P_PLAYING, -1 };
	return change_state(id, P_PLAYING, from);
}

NATIVE(jint, pause)(JNIEnv *env, jobject self, jint id)
{
	static const int from[] = { P_PLAYING, P_PAUSED, -1 };
	return change_state(id, P_PAUSED, from);
}

NATIVE(jint, resume)(JNIEnv *env, jobject self, jint id)
{
	static const int from[] = { P_PAUSED, P_PLAYING, -1 };
	return change_state(id, P_PLAYING, from);
}

NATIVE(jint, stop)(JNIEnv *env, jobject self, jint id)
{
	static const int from[] = { P_IDLE, P_PREPARING, P_PREPARED, P_PLAYING, P_PAUSED, P_STOPPED, -1 };
	return change_state(id, P_STOPPED, from);
}

/* Mode 2 (timestamp): value in ms; mode 4 (percent): 0..100. */
NATIVE(jint, seekTo)(JNIEnv *env, jobject self, jint id, jint value, jint mode)
{
	struct player *p;
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (p != NULL && (p->state == P_PLAYING || p->state == P_PAUSED) && (mode == 2 || mode == 4)) {
		long long ms = mode == 2 ? value : frame_ms(&p->m, p->m.frames) * value / 100;
		p->seek_frame = frame_at(&p->m, ms);
		pthread_cond_broadcast(&g_cond);
		ret = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}

enum { V_DURATION, V_POSITION, V_BUFFERED, V_ERROR };

/* Duration and position from the frame count and rate; the whole file is read before prepared, so
 * what is left to play is buffered. */
static long long player_value(int id, int what)
{
	struct player *p;
	long long value = 0;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (p != NULL) {
		value = what == V_DURATION ? frame_ms(&p->m, p->m.frames)
				: what == V_POSITION ? frame_ms(&p->m, p->frame)
				: what == V_BUFFERED ? frame_ms(&p->m, p->m.frames - p->frame) : p->last_error;
	}
	pthread_mutex_unlock(&g_lock);
	return value;
}

NATIVE(jlong, getDuration)(JNIEnv *env, jobject self, jint id)
{
	return player_value(id, V_DURATION);
}

NATIVE(jlong, getCurrentPosition)(JNIEnv *env, jobject self, jint id)
{
	return player_value(id, V_POSITION);
}

NATIVE(jlong, getPlayerBufferLen)(JNIEnv *env, jobject self, jint id)
{
	return player_value(id, V_BUFFERED);
}

NATIVE(jint, getLastErrNO)(JNIEnv *env, jobject self, jint id)
{
	return (jint) player_value(id, V_ERROR);
}

NATIVE(jint, getPlayingSliceNO)(JNIEnv *env, jobject self, jint id)
{
	return 0;
}

/* Only software decoding (mode 0, FFmpeg in the real core) is there. */
NATIVE(jint, setDecoderMode)(JNIEnv *env, jobject self, jint id, jobject surface, jintArray modes, jint net,
		jint decoder, jint width, jint height, jint extra, jint phone)
{
	jint mode = -1;

	if (modes != NULL && (*env)->GetArrayLength(env, modes) > 0) {
		(*env)->GetIntArrayRegion(env, modes, 0, 1, &mode);
	}
	return find_player(id) != NULL && mode == 0 ? 0 : -1;
}

/* 9 video codec: none (raw frames); 10 audio codec: none; 15/16 the frame size; others 0. */
NATIVE(jint, getIntParam)(JNIEnv *env, jobject self, jint id, jint param)
{
	struct player *p;
	int value = 0;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (param == 9 || param == 10) {
		value = -1;
	} else if (p != NULL && param == 15) {
		value = p->m.width;
	} else if (p != NULL && param == 16) {
		value = p->m.height;
	}
	pthread_mutex_unlock(&g_lock);
	return value;
}

NATIVE(jlong, getLongParam)(JNIEnv *env, jobject self, jint id, jint param)
{
	return 0;
}

/* 5 the permission duration (s); 17 loops playback; the buffering and retry settings have nothing to tune here. */
NATIVE(jint, setExtraParameters)(JNIEnv *env, jobject self, jint id, jint param, jint value1, jlong value2)
{
	struct player *p;

	pthread_mutex_lock(&g_lock);
	p = find_player(id);
	if (p != NULL && param == 17) {
		p->loop = value1 != 0;
	} else if (p != NULL && param == 5) {
		p->permission_ms = value1 * 1000LL;
	}
	pthread_mutex_unlock(&g_lock);
	return p != NULL ? 0 : -1;
}

NATIVE(jint, setExtraInfo)(JNIEnv *env, jobject self, jstring qua, jstring device, jstring imei, jstring device_id,
		jstring mac, jint phone_type, jstring os_version, jstring model, jstring device_info, jint cpu, jint cores,
		jint clock, jstring network)
{
	return 0;
}

NATIVE(jint, setUserInfo)(JNIEnv *env, jobject self, jstring mail, jstring pwd, jstring token, jstring nick)
{
	return 0;
}

NATIVE(jint, setBufferTimeout)(JNIEnv *env, jobject self, jint id, jint t1, jint t2)
{
	return 0;
}

NATIVE(jint, setTcpTimeoutAndRetry)(JNIEnv *env, jobject self, jint id, jint timeout, jint retry)
{
	return 0;
}

NATIVE(jint, setBufferSize)(JNIEnv *env, jobject self, jint id, jint size)
{
	return 0;
}

NATIVE(void, setExtraDownloadInfo)(JNIEnv *env, jobject self, jint id, jint qua, jint is_download, jint v2, jint v3,
		jint v4, jint v5)
{
}

/* Frames of a hardware decoder and audio frames: there are none; render what comes. */
NATIVE(jint, onVideoFrameOutputV2)(JNIEnv *env, jobject self, jint id, jlong addr, jint size)
{
	return 0;
}

NATIVE(jint, onAudioFrameOutput)(JNIEnv *env, jobject self, jint id, jlong addr, jint size)
{
	return 0;
}

NATIVE(jint, getAudioSampleRate)(JNIEnv *env, jobject self, jint id)
{
	return 0;
}

NATIVE(jbyteArray, getUserData)(JNIEnv *env, jobject self, jint id, jint type)
{
	return NULL;
}

static jobjectArray no_strings(JNIEnv *env)
{
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

NATIVE(jobjectArray, getAudioTrackList)(JNIEnv *env, jobject self, jint id)
{
	return no_strings(env);
}

NATIVE(jobjectArray, getSubtitleList)(JNIEnv *env, jobject self, jint id)
{
	return no_strings(env);
}

NATIVE(jboolean, setExternalSubtitlePath)(JNIEnv *env, jobject self, jint id, jstring path, jstring type)
{
	return JNI_FALSE;
}

NATIVE(jboolean, setCurrentAudioTrack)(JNIEnv *env, jobject self, jint id, jint index)
{
	return JNI_FALSE;
}

NATIVE(jboolean, setCurrentSubtitle)(JNIEnv *env, jobject self, jint id, jint index)
{
	return JNI_FALSE;
}

NATIVE(jlong, openFFmpegMetadataRetriever)(JNIEnv *env, jobject self, jstring source)
{
	return 0;
}

NATIVE(void, closeFFmpegMetadataRetriever)(JNIEnv *env, jobject self, jlong retriever)
{
}

NATIVE(jstring, extractFFmpegMetadata)(JNIEnv *env, jobject self, jlong retriever, jint key)
{
	return NULL;
}

NATIVE(jstring, getPlayerCoreVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, CORE_VERSION);
}

NATIVE(jstring, getHWDecVersion)(JNIEnv *env, jclass cls, jint os_version)
{
	return (*env)->NewStringUTF(env, CORE_VERSION);
}

/* ---- frame capture ---- */

static struct capture *find_capture(int id)
{
	int i;
	for (i = 0; i < MAX_CAPTURES; i++) {
		if (g_captures[i].used && g_captures[i].id == id) {
			return &g_captures[i];
		}
	}
	return NULL;
}

static int clamp(int value)
{
	return value < 0 ? 0 : (value > 255 ? 255 : value);
}

/* The frame scaled (nearest) to width x height as RGB 565, little-endian; BT.601 as libVideoRender. */
static unsigned char *rgb565(const struct media *m, int frame, int width, int height)
{
	const unsigned char *y = m->data + m->offsets[frame];
	const unsigned char *u = y + (size_t) m->width * m->height;
	const unsigned char *v = u + (size_t) ((m->width + 1) / 2) * ((m->height + 1) / 2);
	unsigned char *out = malloc((size_t) width * height * 2);
	int row, col, chroma_width = (m->width + 1) / 2;

	for (row = 0; out != NULL && row < height; row++) {
		int sy = row * m->height / height;
		for (col = 0; col < width; col++) {
			int sx = col * m->width / width;
			int c = 298 * (y[sy * m->width + sx] - 16);
			int d = u[(sy / 2) * chroma_width + sx / 2] - 128;
			int e = v[(sy / 2) * chroma_width + sx / 2] - 128;
			int r = clamp((c + 409 * e + 128) >> 8);
			int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
			int b = clamp((c + 516 * d + 128) >> 8);
			unsigned pixel = ((unsigned) (r >> 3) << 11) | ((unsigned) (g >> 2) << 5) | (unsigned) (b >> 3);
			out[(row * width + col) * 2] = (unsigned char) (pixel & 0xFF);
			out[(row * width + col) * 2 + 1] = (unsigned char) (pixel >> 8);
		}
	}
	return out;
}

static void *capture_main(void *arg)
{
	struct capture *c = arg;
	JNIEnv *env;
	struct media m;
	char *url;
	long long time_ms;
	int width, height, err, cancelled, frame = 0;
	unsigned char *pixels = NULL;
	struct timeval begin, end;
	jclass cls;

	gettimeofday(&begin, NULL);
	(*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
	pthread_mutex_lock(&g_lock);
	url = strdup(c->url ? c->url : "");
	time_ms = c->time_ms;
	width = c->width;
	height = c->height;
	pthread_mutex_unlock(&g_lock);

	err = load(env, url, &m);
	free(url);
	if (err == 0) {
		frame = frame_at(&m, time_ms);
		frame = frame >= m.frames ? m.frames - 1 : frame;
		width = width > 0 ? width : m.width;
		height = height > 0 ? height : m.height;
		pixels = rgb565(&m, frame, width, height);
	}
	gettimeofday(&end, NULL);

	pthread_mutex_lock(&g_lock);
	cancelled = c->cancelled;
	pthread_mutex_unlock(&g_lock);
	cls = (*env)->GetObjectClass(env, c->owner);
	if (cancelled) {
	} else if (pixels != NULL) {
		jbyteArray data = bytes(env, pixels, (size_t) width * height * 2);
		jmethodID succeed = (*env)->GetMethodID(env, cls, "onCaptureSucceed", "(IIII[BII)V");
		(*env)->CallVoidMethod(env, c->owner, succeed, c->id, (jint) frame_ms(&m, frame), width, height, data,
				width * height * 2, (jint) ((end.tv_sec - begin.tv_sec) * 1000 + (end.tv_usec - begin.tv_usec) / 1000));
	} else {
		jmethodID failed = (*env)->GetMethodID(env, cls, "onCaptureFailed", "(II)V");
		(*env)->CallVoidMethod(env, c->owner, failed, c->id, err != 0 ? err : ENOMEM);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
	}
	free(pixels);
	unload(&m);
	pthread_mutex_lock(&g_lock);
	c->used = 0;
	free(c->url);
	c->url = NULL;
	(*env)->DeleteGlobalRef(env, c->owner);
	c->owner = NULL;
	pthread_mutex_unlock(&g_lock);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

NATIVE(jint, applyCaptureImageID)(JNIEnv *env, jobject self, jstring url, jint av_format)
{
	int i, id = -1;

	pthread_mutex_lock(&g_lock);
	for (i = 0; url != NULL && i < MAX_CAPTURES; i++) {
		struct capture *c = &g_captures[i];
		if (!c->used) {
			memset(c, 0, sizeof(*c));
			c->used = 1;
			c->id = id = g_next_id++;
			c->url = copy_string(env, url);
			c->owner = (*env)->NewGlobalRef(env, self);
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return id;
}

/* time in ms (what the callers give); the result comes on a thread of its own. */
NATIVE(jint, captureImage)(JNIEnv *env, jobject self, jint id, jlong time, jint width, jint height, jstring img_url,
		jint save_type)
{
	struct capture *c;
	pthread_t thread;
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	c = find_capture(id);
	if (c != NULL) {
		c->time_ms = time;
		c->width = width;
		c->height = height;
		ret = pthread_create(&thread, NULL, capture_main, c) == 0 ? 0 : -1;
		if (ret == 0) {
			pthread_detach(thread);
		}
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}

NATIVE(jint, stopCaptureImage)(JNIEnv *env, jobject self, jint id)
{
	struct capture *c;
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	c = find_capture(id);
	if (c != NULL) {
		c->cancelled = 1;
		ret = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}
#endif
