package com.tencent.qqlive.mediaplayer.bullet.data;

/**
 * The scene comments: one row, under the rows of the moving comments.
 */
public class SceneConfig extends BaseConfig {
	@Override
	protected void init() {
		super.init();
		setRowCount(1);
		// Leaves DEFAULT_ROWS rows above the scene row, each one text size plus row space high.
		setMarginTop(DEFAULT_MARGIN_TOP + DEFAULT_ROWS * (DEFAULT_TEXT_SIZE + DEFAULT_ROW_SPACE));
	}
}
