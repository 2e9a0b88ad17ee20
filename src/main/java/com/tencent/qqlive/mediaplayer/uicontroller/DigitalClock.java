package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

/**
 * The time of day (hours and minutes) in the title bar, updated every minute while shown.
 */
public class DigitalClock extends TextView {
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
			// Waits only until the next whole minute, so the text turns over on the minute. For
			// example, 45000 ms into a minute gives a delay of 15000 ms.
			postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
		}
	};

	public DigitalClock(Context context) {
		super(context);
		setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTick.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting chain; onAttachedToWindow starts it again.
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
