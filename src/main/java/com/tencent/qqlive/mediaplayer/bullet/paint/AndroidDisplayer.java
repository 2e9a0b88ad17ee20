package com.tencent.qqlive.mediaplayer.bullet.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tencent.qqlive.mediaplayer.bullet.data.BaseConfig;
import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;

/**
 * Draws comments on a canvas: the text in its colour, outlined in black, and a frame in the
 * border colour (own comments) with the configured border width.
 */
public class AndroidDisplayer implements IDisplayer {
	private final Paint mText = new Paint();
	private final Paint mStroke = new Paint();
	private final Paint mBorder = new Paint();
	private Canvas mCanvas;
	private int mWidth;
	private int mHeight;

	public AndroidDisplayer() {
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setColor(Color.BLACK);
		mBorder.setStyle(Paint.Style.STROKE);
	}

	/** The height of a row: the text and the row space around it. */
	public static float getLineHeight() {
		BaseConfig config = Config.getBaseConfig();
		return config.getTextSize() + config.getRowSpace();
	}

	public void update(Canvas canvas, int width, int height) {
		mCanvas = canvas;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	private static String text(BaseDanmaku danmaku) {
		return danmaku.text == null ? "" : danmaku.text;
	}

	@Override
	public void measure(BaseDanmaku danmaku) {
		BaseConfig config = Config.getConfig(danmaku.getType());
		mText.setTextSize(danmaku.textSize);
		// Adds the border width on each side, so 120 px of text with border 4 gives 128.
		danmaku.paintWidth = mText.measureText(text(danmaku)) + 2 * config.getBorderWidth();
		// Every row has the same height, whatever the text size.
		danmaku.paintHeight = getLineHeight();
	}

	@Override
	public void draw(BaseDanmaku danmaku) {
		BaseConfig config = Config.getConfig(danmaku.getType());
		mText.setAntiAlias(config.isHasAntiAlias());
		mText.setTextSize(danmaku.textSize);
		mText.setColor(danmaku.textColor);
		// Set after setColor, which also sets alpha from the colour.
		mText.setAlpha(config.getAlpha());
		float left = danmaku.getLeft() + config.getBorderWidth();
		// ascent() is negative, so the baseline sits that far below the top plus row space.
		float baseline = danmaku.getTop() + config.getDanmukuRowSpace() - mText.ascent();
		if (config.isHasStroke()) {
			mStroke.setTextSize(danmaku.textSize);
			mStroke.setStrokeWidth(config.getDensity());
			// The outline is drawn first, so the filled text covers its inner half.
			mCanvas.drawText(text(danmaku), left, baseline, mStroke);
		}
		mCanvas.drawText(text(danmaku), left, baseline, mText);
		// A colour of 0 means no frame. The rectangle is inset by half the row space at top and
		// bottom.
		if (danmaku.borderColor != 0) {
			mBorder.setColor(danmaku.borderColor);
			mBorder.setStrokeWidth(config.getBorderWidth() / 2f);
			mCanvas.drawRect(danmaku.getLeft(), danmaku.getTop() + config.getDanmukuRowSpace() / 2f,
					danmaku.getRight(), danmaku.getBottom() - config.getDanmukuRowSpace() / 2f, mBorder);
		}
	}
}
