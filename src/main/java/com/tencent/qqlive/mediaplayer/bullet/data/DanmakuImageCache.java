/*
 * Caches avatar drawables for danmaku in a memory-bounded LRU keyed by URL plus shape. checkCache
 * looks up the cache first and, on a miss, asks ImageCacheManager for a thumbnail and passes
 * itself as the listener. A returned bitmap is wrapped as a plain BitmapDrawable for shape 0 or a
 * circular ShapedDrawable otherwise, then stored. Completed thumbnail requests are also stored as
 * circular drawables. ShapedDrawable scales its bitmap to its bounds through a shader matrix and
 * clips it to a circle or an ellipse.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageCacheManager;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageCacheRequest;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageCacheRequestListener;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

@SuppressWarnings("deprecation")
public class DanmakuImageCache implements ImageCacheRequestListener {

	/**
	 * The cache gets one eighth of the maximum heap. With a 256 MB heap that is 262144 KB / 8 =
	 * 32768 KB.
	 */
	private final int SLICE_COUNT = 8;
	private final LruCache<String, Drawable> cache;
	public enum TXImageShape {
		Default(0),
		Circle(1),
		Ellipse(2);

		private final int value;
		private TXImageShape(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		@SuppressWarnings("unused")
		private static TXImageShape valueOf(int value) {
			TXImageShape[] shapes = values();
			for (TXImageShape shape : shapes) {
				if (shape.getValue() == value) {
					return shape;
				}
			}
			return Default;
		}
	}

	public DanmakuImageCache() {
		// The limit is in KB and sizeOf returns KB to match.
		cache = new LruCache<String, Drawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / SLICE_COUNT)) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				int size = 0;
				if (value != null) {
					if (value instanceof BitmapDrawable) {
						if (((BitmapDrawable)value).getBitmap() != null) {
							size = ((BitmapDrawable)value).getBitmap().getByteCount();
						}
					} else if (value instanceof ShapedDrawable) {
						if (((ShapedDrawable)value).getBitmap() != null) {
							size = ((ShapedDrawable)value).getBitmap().getByteCount();
						}
					}
				}
				// Integer division rounds down, so a bitmap under 1024 bytes counts as 0 KB.
				// Drawables of any other type also count as 0 and never use up the limit.
				return size / 1024;
			}
		};
	}

	public Drawable checkCache(String url, int shape) {
		// The key is the URL with the shape number appended, so URL "a" with shape 1 is stored as
		// "a1" and each shape of one image is cached separately.
		Drawable drawable = cache.get(url + shape);
		if (drawable == null) {
			Bitmap bitmap = ImageCacheManager.getInstance().getThumbnail(url, 0, this);
			if (bitmap != null) {
				// Only shape 0 stays rectangular. Any other value, including 2, is drawn as
				// Circle, so Ellipse is never picked here.
				if (shape == 0) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(TencentVideo.getApplicationContext().getResources(), bitmap);
					cache.put(url + shape, bitmapDrawable);
					drawable = bitmapDrawable;
				} else {
					ShapedDrawable shapedDrawable = new ShapedDrawable(bitmap, TXImageShape.Circle);
					cache.put(url + shape, shapedDrawable);
					drawable = shapedDrawable;
				}
			} else {
				// A null bitmap from the thumbnail call leaves the result null; nothing is cached
				// on this path.
				drawable = null;
			}
		}
		return drawable;
	}

	@Override
	public void thumbnailRequestStarted(ImageCacheRequest.Request request) {}

	@Override
	public void thumbnailRequestCompleted(ImageCacheRequest.Request request) {
		// Ignores a null request or a missing bitmap. Otherwise the bitmap is stored as a circular
		// drawable under the request's URL.
		if (request != null && request.mBitmap != null) {
			cache.put(request.getUrl(), new ShapedDrawable(request.mBitmap, TXImageShape.Circle));
		}
	}

	@Override
	public void thumbnailRequestCancelled(ImageCacheRequest.Request request) {}

	@Override
	public void thumbnailRequestFailed(ImageCacheRequest.Request request) {}

	/**
	 * Draws a bitmap through a clamped BitmapShader so that only the rounded rect drawn in draw
	 * shows pixels. The result depends on onBoundsChange having set the matrix and rect first.
	 */
	public static class ShapedDrawable extends Drawable {
		private final Bitmap mBitmap;
		private final BitmapShader mBitmapShader;
		private final int mBitmapWidth;
		private final int mBitmapHeight;
		private final Paint mPaint;
		private final RectF mRect;
		private final Matrix mMirrorMatrix;

		private final TXImageShape mImageShape;

		private int mRadius;
		private int mBoundWidth;
		private int mBoundHeight;

		public ShapedDrawable(Bitmap bitmap, TXImageShape shape) {
			mBitmap = bitmap;
			mBitmapShader = new BitmapShader(
					mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mImageShape = shape;

			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setShader(mBitmapShader);
			mMirrorMatrix = new Matrix();
			mRect = new RectF();
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			mBoundWidth = bounds.width();
			mBoundHeight = bounds.height();

			//缩放支持
			mMirrorMatrix.reset();
			// Maps the bitmap onto the bounds. A 100x50 bitmap in 40x40 bounds scales by 0.4 and
			// 0.8, then shifts to the bounds' top-left corner so the shader lines up with the
			// drawn rect.
			mMirrorMatrix.postScale((float) mBoundWidth / mBitmapWidth, (float) mBoundHeight / mBitmapHeight);
			mMirrorMatrix.postTranslate(bounds.left, bounds.top);
			mPaint.getShader().setLocalMatrix(mMirrorMatrix);

			switch (mImageShape) {
				case Ellipse:
					mRect.set(bounds.left, bounds.top, bounds.left + mBoundWidth, bounds.top + mBoundHeight);
					break;
				default:
					// mRadius holds the shorter side, so the rect is a centred square. For bounds
					// (0,0,60,40) it is 40 and the rect is (10,0,50,40).
					mRadius = Math.min(mBoundWidth, mBoundHeight);
					mRect.set(bounds.left + (mBoundWidth - mRadius) / 2,
							bounds.top + (mBoundHeight - mRadius) / 2,
							bounds.left + (mBoundWidth + mRadius) / 2,
							bounds.top + (mBoundHeight + mRadius) / 2);
					break;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			switch (mImageShape) {
				case Ellipse:
					canvas.drawRoundRect(mRect, (float) mBoundWidth,
							(float) mBoundHeight, mPaint);
					break;
				default:
					// The corner radii equal the square's full side, which rounds the square into
					// a circle.
					canvas.drawRoundRect(mRect, (float) mRadius,
							(float) mRadius, mPaint);
					break;
			}
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Rounded clipping leaves transparent corners, so the drawable is reported as
			// translucent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public int getIntrinsicWidth() {
			// Intrinsic size is the bitmap's own pixel size; the size it is drawn at comes only
			// from its bounds.
			return mBitmapWidth;
		}

		@Override
		public int getIntrinsicHeight() {
			return mBitmapHeight;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}
}
