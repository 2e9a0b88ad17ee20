/*
 * Holds danmaku layout and drawing settings, built from defaults and the device's density and
 * screen size. The constructor reads density and screen size first, raises the frame cap on newer
 * platforms, then calls init, which pushes each default through its setter. Setters for margin,
 * row space, comment space and text size convert from dp to pixels as they store, so their getters
 * return pixels. Other setters store the value unchanged.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import android.graphics.Color;

import com.tencent.qqlive.mediaplayer.bullet.utils;

public class BaseConfig {
	public int DEFAULT_MARGIN_TOP_HAS = 50;
	public int DEFAULT_MARGIN_TOP = 12;
	protected int DEFAULT_ROWS = 3;
	protected  int DEFAULT_ROW_SPACE = 12;
	protected int DEFAULT_COMMENT_SPACE = 5;
	protected int DEFAULT_MOVE_TIME = 8;
	protected int DEFAULT_ALPHA = 255;
	protected int DEFAULT_TEXT_SIZE = 18;
	protected boolean DEFAULT_PRAISE_ENABLE = true;
	protected int DEFAULT_PRAISED_COLOR = Color.rgb(255, 139, 0);
	protected int DEFAULT_BORDER_WIDTH = 4;
	protected int DEFAULT_UNDER_LINE_HEIGHT = 4;
	protected boolean DEFAULT_HAS_SHADOW = false;
	protected boolean DEFAULT_HAS_STROKE = true;
	protected boolean DEFAULT_HAS_ANTI_ALIAS = false;
	
	protected int DEFAULT_MAX_FRAME = 40;
	
	private final float density;
	private final int screenWidth;
	private final int screenHeight;
	
	
	protected int rowCount;
	protected int marginTop;
	protected int rowSpace;
	protected int commentSpace;
	protected int moveTime;
	protected float mTextSize;
	protected boolean praiseEnable;
	protected int maxFrame;
	protected int alpha;
	protected int praisedColor;		//已经点击过的赞的字体颜色
	protected int borderWidth;
	protected int underLineHeight;
	protected boolean hasShadow = false;
	protected boolean hasStroke = true;
	protected boolean hasAntiAlias = false;
	
	
	public BaseConfig() {
		density = utils.currentDensity;
		// The longer side is taken as width and the shorter as height, so a 1080x1920 device
		// reports 1920 wide and 1080 high whichever way it is held.
		screenWidth = Math.max(utils.currentDeviceWidth, utils.currentDeviceHeight);
		screenHeight = Math.min(utils.currentDeviceWidth, utils.currentDeviceHeight);
		
		// This must run before init, because init copies DEFAULT_MAX_FRAME into maxFrame; on these
		// platforms the cap becomes 60 instead of 40.
		if (utils.hasJellyBean()) {
			DEFAULT_MAX_FRAME = 60;
		}
		
		// init is overridable and runs inside this constructor, so a subclass override runs before
		// that subclass's own field initializers. density is final and already assigned here,
		// which the converting setters depend on.
		init();
	}
	
	protected void init() {
		setRowCount(DEFAULT_ROWS);
		setMoveTime(DEFAULT_MOVE_TIME);
		setPraiseEnable(DEFAULT_PRAISE_ENABLE);
		setAlpha(DEFAULT_ALPHA);
		setTextSize(DEFAULT_TEXT_SIZE);
		setMarginTop(DEFAULT_MARGIN_TOP);
		setRowSpace(DEFAULT_ROW_SPACE);
		setCommentSpace(DEFAULT_COMMENT_SPACE);
		setMaxFrame(DEFAULT_MAX_FRAME);
		setPraisedColor(DEFAULT_PRAISED_COLOR);
		setBorderWidth(DEFAULT_BORDER_WIDTH);
		setUnderLineHeight(DEFAULT_UNDER_LINE_HEIGHT);
		setHasShadow(DEFAULT_HAS_SHADOW);
		setHasStroke(DEFAULT_HAS_STROKE);
		setHasAntiAlias(DEFAULT_HAS_ANTI_ALIAS);
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getMarginTop() {
		return marginTop;
	}

	/**
	 * Takes dp and stores pixels. Passing a value from getMarginTop back in would convert it
	 * twice.
	 */
	public void setMarginTop(int marginTop) {
		this.marginTop = utils.dip2px(density, marginTop);
	}

	public int getRowSpace() {
		return rowSpace;
	}

	public void setRowSpace(int rowSpace) {
		this.rowSpace = utils.dip2px(density, rowSpace);
	}

	public void setCommentSpace(int commentSpace) {
		this.commentSpace = utils.dip2px(density, commentSpace);
	}

	public int getMoveTime() {
		return moveTime;
	}

	public void setMoveTime(int moveTime) {
		this.moveTime = moveTime;
	}

	public float getTextSize() {
		return mTextSize;
	}

	/**
	 * Stores the converted pixel size, so getTextSize returns pixels rather than dp.
	 */
	public void setTextSize(float textSize) {
		this.mTextSize = utils.dip2px(density, textSize);
	}

	/**
	 * Half of the pixel row space, with integer division: a stored 25 px gives 12.
	 */
	public int getDanmukuRowSpace() {
		return rowSpace / 2;
	}

	public int getDanmukuCommentSpace() {
		return commentSpace / 2;
	}

	public boolean isPraiseEnable() {
		return praiseEnable;
	}

	public void setPraiseEnable(boolean praiseEnable) {
		this.praiseEnable = praiseEnable;
	}

	public int getMaxFrame() {
		return maxFrame;
	}

	public void setMaxFrame(int maxFrame) {
		this.maxFrame = maxFrame;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getPraisedColor() {
		return praisedColor;
	}

	public void setPraisedColor(int praisedColor) {
		this.praisedColor = praisedColor;
	}

	public float getDensity() {
		return density;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getUnderLineHeight() {
		return underLineHeight;
	}

	/**
	 * Stored as given with no dp conversion, unlike the spacing setters; setBorderWidth below
	 * works the same way.
	 */
	public void setUnderLineHeight(int underLineHeight) {
		this.underLineHeight = underLineHeight;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public boolean isHasShadow() {
		return hasShadow;
	}

	public void setHasShadow(boolean hasShadow) {
		this.hasShadow = hasShadow;
	}

	public boolean isHasStroke() {
		return hasStroke;
	}

	public void setHasStroke(boolean hasStroke) {
		this.hasStroke = hasStroke;
	}

	public boolean isHasAntiAlias() {
		return hasAntiAlias;
	}

	public void setHasAntiAlias(boolean hasAntiAlias) {
		this.hasAntiAlias = hasAntiAlias;
	}
}
