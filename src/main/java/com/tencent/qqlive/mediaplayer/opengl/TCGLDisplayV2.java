package com.tencent.qqlive.mediaplayer.opengl;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws YUV420P frames with OpenGL ES 2.0: the three planes go into luminance textures and a
 * fragment shader turns them into RGB (BT.601, video range). GL objects are made on the first
 * draw, on the thread whose context is current.
 */
public class TCGLDisplayV2 {

	private static final String FILE_NAME = "TCGLDisplayV2.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Positions arrive already in clip coordinates, as setVertices computes them.
	 */
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	/**
	 * Y is stretched from video range to 0..1: byte 16 gives (0.0627 - 0.0625) * 1.164 ≈ 0 and
	 * byte 235 gives (0.9216 - 0.0625) * 1.164 ≈ 1.0. U and V are centred on 0.5.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D yTexture;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "uniform sampler2D vTexture;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(yTexture, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
			+ "}\n";

	/** 0 not built yet, -1 building failed. */
	private int mProgram = 0;
	/**
	 * Valid only after buildProgram has succeeded.
	 */
	private int mPositionHandle;
	private int mTexCoordHandle;
	/**
	 * Units 0, 1 and 2 hold Y, U and V, matching the sampler uniforms set in buildProgram.
	 */
	private int[] mTextures = new int[3];
	/**
	 * The size the textures were last allocated at; 0 makes the next draw allocate them with
	 * glTexImage2D.
	 */
	private int mTexWidth = 0;
	private int mTexHeight = 0;
	/**
	 * Volatile because the view size may be set from a thread other than the GL one; draw reads
	 * each value once per frame.
	 */
	private volatile int mViewWidth = 0;
	private volatile int mViewHeight = 0;
	private float[] mVertices = new float[8];
	private float[] mTexCoords = new float[8];
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;

	public TCGLDisplayV2() {
		// GL reads client vertex arrays only from direct buffers in native order. 8 floats are 4
		// corners of x, y.
		mVertexBuffer = ByteBuffer.allocateDirect(8 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexCoordBuffer = ByteBuffer.allocateDirect(8 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Makes the next frame allocate its textures afresh. No GL call, so any thread may call it.
	 */
	public void reset() {
		mTexWidth = 0;
		mTexHeight = 0;
	}

	public void SetViewWidthAndHeight(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	/**
	 * The planes are srcWidth x srcHeight (Y) and half that, rounded up (U, V). The picture is
	 * dstWidth x dstHeight; a smaller dst crops the padding on the right and bottom. degree turns
	 * the picture clockwise. isFull (or xy_axis 1) stretches it over the view; otherwise xy_axis 0
	 * fits it inside, 2 fills the view cropping, 3 fits the width and 4 the height. Then scaleX,
	 * scaleY enlarge it and offetX, offetY (view pixels, right and down) move it.
	 */
	public void draw(GL10 gl, byte[] ydatas, byte[] udatas, byte[] vdatas,
			int srcWidth, int srcHeight, int dstWidth, int dstHeight, float degree,
			boolean isFull, int offetX, int offetY, float scaleX, float scaleY,
			int xy_axis) {
		int viewWidth = mViewWidth;
		int viewHeight = mViewHeight;
		// An odd size rounds up, e.g. a 641 x 361 frame has 321 x 181 chroma planes.
		int chromaWidth = (srcWidth + 1) / 2;
		int chromaHeight = (srcHeight + 1) / 2;
		// A short or missing plane, or a view of no size, skips the frame before any GL call is
		// made.
		if (ydatas == null || udatas == null || vdatas == null
				|| srcWidth <= 0 || srcHeight <= 0 || viewWidth <= 0 || viewHeight <= 0
				|| ydatas.length < srcWidth * srcHeight
				|| udatas.length < chromaWidth * chromaHeight
				|| vdatas.length < chromaWidth * chromaHeight) {
			return;
		}
		// Built on the first valid frame, when this thread's context is current; -1 stops a failed
		// build from being retried every frame.
		if (mProgram == 0) {
			mProgram = buildProgram();
		}
		if (mProgram < 0) {
			return;
		}

		// Set on every frame because the view size may change between frames.
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(mProgram);

		// glTexSubImage2D cannot change a texture's size, so a new frame size must allocate again.
		boolean realloc = (srcWidth != mTexWidth || srcHeight != mTexHeight);
		// Odd plane widths give rows that are not multiples of 4 bytes; the default alignment of 4
		// would skew them.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		loadPlane(0, ydatas, srcWidth, srcHeight, realloc);
		loadPlane(1, udatas, chromaWidth, chromaHeight, realloc);
		loadPlane(2, vdatas, chromaWidth, chromaHeight, realloc);
		mTexWidth = srcWidth;
		mTexHeight = srcHeight;

		// A dst of 0 or less means the whole source is shown.
		int picWidth = (dstWidth > 0) ? dstWidth : srcWidth;
		int picHeight = (dstHeight > 0) ? dstHeight : srcHeight;
		setVertices(picWidth, picHeight, viewWidth, viewHeight, degree, isFull,
				offetX, offetY, scaleX, scaleY, xy_axis);
		// A cropped side ends on the middle of the last whole chroma texel, so no padding bleeds in.
		float maxS = (picWidth < srcWidth) ? (picWidth - 1.0f) / srcWidth : 1.0f;
		// E.g. picHeight 1080 of srcHeight 1088 gives maxT = 1079 / 1088 ≈ 0.9917, the centre of
		// chroma row 539 of 544.
		float maxT = (picHeight < srcHeight) ? (picHeight - 1.0f) / srcHeight : 1.0f;
		setTexCoords(maxS, maxT);

		// Stride 0 means the x, y pairs are tightly packed.
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordHandle);
	}

	/**
	 * index is both the texture unit and the slot in mTextures. glActiveTexture must come before
	 * the bind, because the bind goes to the active unit.
	 */
	private void loadPlane(int index, byte[] data, int width, int height, boolean realloc) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
		if (realloc) {
			// One byte per texel. ByteBuffer.wrap starts at position 0, and only width x height
			// bytes are read even when data is longer.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
		} else {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
		}
	}

	/**
	 * Quad corners in strip order top-left, bottom-left, top-right, bottom-right, worked out in
	 * view pixels around the view centre (y up) and then turned into clip coordinates.
	 */
	private void setVertices(int picWidth, int picHeight, int viewWidth, int viewHeight,
			float degree, boolean isFull, int offetX, int offetY, float scaleX, float scaleY,
			int xy_axis) {
		// A corner (x, y) maps to (x cos + y sin, -x sin + y cos) with y up, so a positive degree
		// turns the picture clockwise: at 90 degrees the right edge goes to the bottom.
		double rad = Math.toRadians(degree);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// Size of the turned picture's bounding box.
		float boxWidth = Math.abs(picWidth * cos) + Math.abs(picHeight * sin);
		float boxHeight = Math.abs(picWidth * sin) + Math.abs(picHeight * cos);
		// The box sides are always positive, because the picture sizes are and cos and sin are
		// never both 0. E.g. a 1440 x 1080 picture in a 1920 x 1080 view gives fitX 1.333 and fitY
		// 1.0: mode 0 uses 1.0 with bars at the sides, mode 2 uses 1.333 and crops the top and
		// bottom.
		float fitX = viewWidth / boxWidth;
		float fitY = viewHeight / boxHeight;
		float kx;
		float ky;
		if (isFull || xy_axis == 1) {
			kx = fitX;
			ky = fitY;
		} else if (xy_axis == 2) {
			kx = ky = Math.max(fitX, fitY);
		} else if (xy_axis == 3) {
			kx = ky = fitX;
		} else if (xy_axis == 4) {
			kx = ky = fitY;
		} else {
			kx = ky = Math.min(fitX, fitY);
		}
		// A scale of 0 or less keeps the fitted size.
		if (scaleX > 0) {
			kx *= scaleX;
		}
		if (scaleY > 0) {
			ky *= scaleY;
		}

		float halfWidth = picWidth / 2.0f;
		float halfHeight = picHeight / 2.0f;
		float[] corners = { -halfWidth, halfHeight, -halfWidth, -halfHeight,
				halfWidth, halfHeight, halfWidth, -halfHeight };
		for (int i = 0; i < 8; i += 2) {
			float x = corners[i] * cos + corners[i + 1] * sin;
			float y = -corners[i] * sin + corners[i + 1] * cos;
			// Pixels become clip units as p * 2 / view, e.g. offetX 96 in a 1920-wide view shifts
			// the picture by 0.1.
			mVertices[i] = (x * kx + offetX) * 2.0f / viewWidth;
			// Y points up here, so offetY is subtracted to move the picture down.
			mVertices[i + 1] = (y * ky - offetY) * 2.0f / viewHeight;
		}
		// clear, put, then position(0), so GL reads from the first float.
		mVertexBuffer.clear();
		mVertexBuffer.put(mVertices).position(0);
	}

	/**
	 * Row 0 of each plane is the top of the picture and sits at t = 0.
	 */
	private void setTexCoords(float maxS, float maxT) {
		// t = 0 is the first uploaded row, the top of the picture. The order matches the strip:
		// top-left, bottom-left, top-right, bottom-right.
		mTexCoords[0] = 0;
		mTexCoords[1] = 0;
		mTexCoords[2] = 0;
		mTexCoords[3] = maxT;
		mTexCoords[4] = maxS;
		mTexCoords[5] = 0;
		mTexCoords[6] = maxS;
		mTexCoords[7] = maxT;
		mTexCoordBuffer.clear();
		mTexCoordBuffer.put(mTexCoords).position(0);
	}

	/**
	 * Returns the linked program with its textures set up, or -1 (logged) on failure.
	 */
	private int buildProgram() {
		// Returns -1 rather than 0 on failure, because a program of 0 means "not built yet".
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		if (vertexShader == 0 || fragmentShader == 0) {
			// glDeleteShader ignores 0, so both can be deleted when only one failed.
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);
			return -1;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// The shaders are only flagged for deletion here and stay in use by the linked program.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// Both a program that could not be created and one that failed to link give -1.
		if (program == 0 || status[0] != GLES20.GL_TRUE) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "buildProgram, link failed: "
					+ GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return -1;
		}

		mPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		mTexCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		// glUniform1i sets the program in use, so glUseProgram must come before the three sampler
		// bindings.
		GLES20.glUseProgram(program);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "yTexture"), 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 1);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "vTexture"), 2);

		// Plane sizes are rarely powers of two, which ES 2.0 allows only with clamping and no mipmaps.
		GLES20.glGenTextures(3, mTextures, 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// New textures have no storage, so the next draw must allocate them rather than update
		// them.
		mTexWidth = 0;
		mTexHeight = 0;
		LogUtil.printTag(FILE_NAME, 0, 40, TAG, "buildProgram, done");
		return program;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "loadShader, compile failed: "
					+ GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
