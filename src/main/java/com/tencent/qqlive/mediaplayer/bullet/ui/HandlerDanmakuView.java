package com.tencent.qqlive.mediaplayer.bullet.ui;

import android.view.View;

import com.tencent.qqlive.mediaplayer.bullet.data.BaseDanmakuParser;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawHandler;

/**
 * What the two overlay views (DanmakuSurfaceView, DanmakuTextureView) share: a view whose
 * comments are kept, timed and drawn by its DrawHandler, shown and hidden with its visibility.
 */
interface HandlerDanmakuView extends IDanmakuView {

	/** What draws the comments, and what it drew last. */
	DrawHandler getDrawHandler();

	// the View's own
	int getVisibility();

	/**
	 * The View's own methods, declared here so the default methods below can call them.
	 */
	void setVisibility(int visibility);

	boolean isShown();

	@Override
	default void prepare() {
		getDrawHandler().prepare();
	}

	@Override
	default void start() {
		// start() always plays from position 0.
		start(0);
	}

	@Override
	default void start(long postion) {
		getDrawHandler().start(postion);
	}

	@Override
	default void pause() {
		getDrawHandler().pause();
	}

	@Override
	default void resume() {
		getDrawHandler().resume();
	}

	@Override
	default void seekTo(Long msec) {
		getDrawHandler().seekTo(msec);
	}

	@Override
	default void release() {
		getDrawHandler().release();
		// Called on the class, not on this view's handler.
		DanmakusRetainer.release();
	}

	@Override
	default boolean isPrepared() {
		return getDrawHandler().isPrepared();
	}

	@Override
	default void stop() {
		// stop only pauses; the comments stay until release or clear.
		getDrawHandler().pause();
	}

	@Override
	default void requestlayout() {
		// The comments are cleared but kept in the cache, so they are laid out again.
		getDrawHandler().clear(false);
	}

	@Override
	default void clear(boolean removeFromCache) {
		getDrawHandler().clear(removeFromCache);
	}

	@Override
	default void setCallback(DrawHandler.Callback callback) {
		getDrawHandler().setCallback(callback);
	}

	@Override
	default int getVisible() {
		return getVisibility();
	}

	@Override
	default void setVisible(int visibility) {
		setVisibility(visibility);
	}

	@Override
	default void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	default void hide() {
		setVisibility(View.GONE);
	}

	@Override
	default void addDanmaku(BaseDanmaku danmaku) {
		// Adding is always immediate.
		addDanmakuNow(danmaku);
	}

	@Override
	default void addDanmakuNow(BaseDanmaku danmaku) {
		getDrawHandler().addDanmakuNow(danmaku);
	}

	@Override
	default void setParser(BaseDanmakuParser parser) {
		getDrawHandler().setParser(parser);
	}

	@Override
	default void toggle() {
		// isShown is also false while an ancestor is hidden; this view is then set VISIBLE.
		if (isShown()) {
			hide();
		} else {
			show();
		}
	}

	@Override
	default long hideAndPauseDrawTask() {
		hide();
		getDrawHandler().pause();
		// Read after the pause, so the time is where drawing stopped; showAndResumeDrawTask takes
		// it back.
		return getDrawHandler().getTimer().currMillisecond;
	}

	@Override
	default void showAndResumeDrawTask(Long fromTime) {
		show();
		// start, not resume, so drawing goes on from the given time.
		getDrawHandler().start(fromTime);
	}
}
