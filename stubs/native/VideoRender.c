/*
 * Stand-in for libVideoRender, the closed native renderer that MovieTexture loads with
 * System.loadLibrary("VideoRender"). It is a plain CPU renderer: InitExtTexture hands out texture
 * ids, CreateFrameBufferObj keeps the frame size and the Unity texture id, RenderSceneSW converts
 * the Y/U/V planes it gets into the ARGB frame, RenderSceneHW has no pixels to read here (the
 * frame stays as it was), SetReadPixelSize/ReadPixel read back the last drawn pixel at a position
 * and QuitApplication frees the frame.
 */
#include <jni.h>
#include <stdlib.h>

static jboolean g_debug = JNI_FALSE;
static jint g_next_texture = 1;
static jint g_width = 0;
static jint g_height = 0;
static jint g_unity_texture = -1;
static jint *g_frame = NULL;
static jint g_read_x = 0;
static jint g_read_y = 0;

static int clamp(int value)
{
	return value < 0 ? 0 : (value > 255 ? 255 : value);
}

JNIEXPORT void JNICALL Java_com_tencent_vrmovie_MovieTexture_SetDebugFlag(JNIEnv *env, jobject self, jboolean on)
{
	g_debug = on;
}

JNIEXPORT jint JNICALL Java_com_tencent_vrmovie_MovieTexture_InitExtTexture(JNIEnv *env, jobject self)
{
	return g_next_texture++;
}

JNIEXPORT jint JNICALL Java_com_tencent_vrmovie_MovieTexture_CreateFrameBufferObj(JNIEnv *env, jobject self,
		jint width, jint height, jint unity_texture)
{
	jint *frame;

	if (width <= 0 || height <= 0) {
		return -1;
	}
	frame = calloc((size_t) width * height, sizeof(jint));
	if (frame == NULL) {
		return -1;
	}
	free(g_frame);
	g_frame = frame;
	g_width = width;
	g_height = height;
	g_unity_texture = unity_texture;
	return 0;
}

JNIEXPORT void JNICALL Java_com_tencent_vrmovie_MovieTexture_QuitApplication(JNIEnv *env, jobject self)
{
	free(g_frame);
	g_frame = NULL;
	g_width = g_height = 0;
	g_unity_texture = -1;
}

JNIEXPORT void JNICALL Java_com_tencent_vrmovie_MovieTexture_RenderSceneHW(JNIEnv *env, jobject self,
		jfloatArray matrix)
{
	/* The frame is in the external GL texture, which this renderer cannot read. */
}

/* I420 planes, BT.601 limited range, into g_frame as 0xAARRGGBB. */
JNIEXPORT void JNICALL Java_com_tencent_vrmovie_MovieTexture_RenderSceneSW(JNIEnv *env, jobject self,
		jfloatArray matrix, jbyteArray y_plane, jbyteArray u_plane, jbyteArray v_plane)
{
	jint chroma_width = (g_width + 1) / 2;
	jint chroma_height = (g_height + 1) / 2;
	jbyte *y, *u, *v;
	int row, col;

	if (g_frame == NULL || y_plane == NULL || u_plane == NULL || v_plane == NULL
			|| (*env)->GetArrayLength(env, y_plane) < g_width * g_height
			|| (*env)->GetArrayLength(env, u_plane) < chroma_width * chroma_height
			|| (*env)->GetArrayLength(env, v_plane) < chroma_width * chroma_height) {
		return;
	}
	y = (*env)->GetByteArrayElements(env, y_plane, NULL);
	u = (*env)->GetByteArrayElements(env, u_plane, NULL);
	v = (*env)->GetByteArrayElements(env, v_plane, NULL);
	for (row = 0; row < g_height; row++) {
		for (col = 0; col < g_width; col++) {
			int c = 298 * (((unsigned char) y[row * g_width + col]) - 16);
			int chroma = (row / 2) * chroma_width + col / 2;
			int d = ((unsigned char) u[chroma]) - 128;
			int e = ((unsigned char) v[chroma]) - 128;
			int r = clamp((c + 409 * e + 128) >> 8);
			int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
			int b = clamp((c + 516 * d + 128) >> 8);
			g_frame[row * g_width + col] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
		}
	}
	(*env)->ReleaseByteArrayElements(env, y_plane, y, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, u_plane, u, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, v_plane, v, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_tencent_vrmovie_MovieTexture_SetReadPixelSize(JNIEnv *env, jobject self, jint x, jint y)
{
	g_read_x = x;
	g_read_y = y;
}

JNIEXPORT jint JNICALL Java_com_tencent_vrmovie_MovieTexture_ReadPixel(JNIEnv *env, jobject self)
{
	if (g_frame == NULL || g_read_x < 0 || g_read_y < 0 || g_read_x >= g_width || g_read_y >= g_height) {
		return 0;
	}
	return g_frame[g_read_y * g_width + g_read_x];
}
