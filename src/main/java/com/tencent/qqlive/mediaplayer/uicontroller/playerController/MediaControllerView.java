package com.tencent.qqlive.mediaplayer.uicontroller.playerController;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.DefnInfoUI;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.VideoInfoUI;
import com.tencent.qqlive.mediaplayer.uicontroller.apiInner.IMediaControllerView;

import java.io.File;
import java.util.Locale;

/**
 * The controller bar over the video, built in code: at the top back, title, danmaku on/off,
 * screenshot, casting and episodes; at the bottom the position, the seek bar and the duration,
 * below them play/pause, the definition, zoom and full screen. Definitions, episodes and the casting controls
 * open in a panel on the right. Each control calls its UIControllerListener handler; while
 * casting the listener is the casting one, so play, pause and seek go to the renderer.
 * UIconfig.mCurrentConfig turns the optional buttons on.
 */
public class MediaControllerView extends FrameLayout implements IMediaControllerView {
	private static final int TICK_MS = 1000;
	private static final int ACTIVE = Color.rgb(255, 112, 0);
	private static final int VOLUME_STEP = 10;

	private UIControllerListener mListener;
	private final boolean mIsLimitView;
	private final LinearLayout mPanel;
	private final TextView mTitle, mDanmu, mShot, mDlna, mEpisode, mPlay, mPosition, mDuration, mDefn, mZoom, mFull;
	private final SeekBar mSeekBar;
	private boolean mIsPlaying = true;
	private boolean mIsDanmuOn = true;
	private boolean mIsCasting = false;
	private boolean mIsFullScreen = false;
	private boolean mIsTracking = false;
	private int mXYaxis = 0;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			updateTime();
			updateButtons();
			postDelayed(this, TICK_MS);
		}
	};

	public MediaControllerView(Context context, UIControllerListener listener, Boolean isLimitView) {
		super(context);
		mListener = listener;
		mIsLimitView = isLimitView != null && isLimitView;
		UIconfig.CONFIG config = UIconfig.mCurrentConfig;

		LinearLayout top = bar(Gravity.TOP);
		ImageView back = new ImageView(context);
		back.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_back_bg_player.png", Utils.DIRECTORY.COMMON, context,
				Utils.sDensity / 2));
		back.setContentDescription("返回");
		back.setVisibility(config.mHaveBackBtn ? VISIBLE : GONE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsFullScreen) {
					exitFullScreen();
				} else {
					mListener.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
				}
			}
		});
		top.addView(back, wrap(0));
		mTitle = text("", 0);
		top.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDanmu = button(top, "弹幕", config.mHaveDanmu, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDanmu(!mIsDanmuOn);
			}
		});
		setDanmu(true);
		mShot = button(top, "截图", config.mHaveScreenShot, new OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				mListener.CaptureImage(dir.getAbsolutePath(), "screenshot_" + System.currentTimeMillis() + ".png");
			}
		});
		mDlna = button(top, "投屏", config.mHaveDlna, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsCasting) {
					showDlnaPanel();
				} else if (mListener.isHaveDlnaDecive()) {
					mListener.prepareDlnaOnClick();
					preparedDlna(true);
				}
			}
		});
		mEpisode = button(top, "剧集", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEpisodes();
			}
		});

		LinearLayout bottom = bar(Gravity.BOTTOM);
		LinearLayout seek = bar(Gravity.BOTTOM);
		((LayoutParams) seek.getLayoutParams()).bottomMargin = seek.getLayoutParams().height;
		mPlay = button(bottom, "暂停", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsPlaying = !mIsPlaying;
				mListener.startPlayOnClick(mIsPlaying);
				mPlay.setText(mIsPlaying ? "暂停" : "播放");
			}
		});
		mPosition = text("00:00", 0);
		seek.addView(mPosition, wrap(4));
		mSeekBar = new SeekBar(context);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					mPosition.setText(time(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mIsTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsTracking = false;
				mListener.seekPlayOnClick(seekBar.getProgress());
			}
		});
		seek.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDuration = text("00:00", 0);
		seek.addView(mDuration, wrap(4));
		bottom.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
		mDefn = button(bottom, "清晰度", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDefinitions();
			}
		});
		mZoom = button(bottom, "画面", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mXYaxis = (mXYaxis + 1) % 3;
				mListener.setXYaxis(mXYaxis);
			}
		});
		mFull = button(bottom, "全屏", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsFullScreen) {
					exitFullScreen();
				} else {
					mIsFullScreen = true;
					mFull.setText("退出全屏");
					mListener.fullScreenOnClick();
				}
			}
		});

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setBackgroundColor(Color.argb(200, 0, 0, 0));
		mPanel.setVisibility(GONE);
		LayoutParams panel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(mPanel, panel);
	}

	@Override
	public void startInit(Context context) {
		mIsPlaying = true;
		mPlay.setText("暂停");
		updateButtons();
		updateTime();
	}

	@Override
	public void addViewTo(ViewGroup ctrView) {
		if (getParent() != ctrView) {
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
			ctrView.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void playTimer() {
		removeCallbacks(mTick);
		post(mTick);
	}

	@Override
	public void stopTimer() {
		removeCallbacks(mTick);
	}

	@Override
	public void setViewVisibility(int visibility) {
		setVisibility(visibility);
	}

	@Override
	public void setListener(UIControllerListener listener) {
		mListener = listener;
	}

	@Override
	public void addTheView(View view) {
		addView(view);
	}

	@Override
	public void Adcomplete() {
		updateButtons();
	}

	/**
	 * true while the video is cast: the panel shows the renderer and its controls; false when the
	 * cast has ended.
	 */
	@Override
	public void preparedDlna(boolean isCasting) {
		mIsCasting = isCasting;
		mDlna.setTextColor(isCasting ? ACTIVE : Color.WHITE);
		if (isCasting) {
			showDlnaPanel();
		} else {
			mPanel.setVisibility(GONE);
		}
	}

	@Override
	public void preparedDanmu(boolean canUseDanmu) {
		mDanmu.setVisibility(canUseDanmu && UIconfig.mCurrentConfig.mHaveDanmu ? VISIBLE : GONE);
	}

	private void exitFullScreen() {
		mIsFullScreen = false;
		mFull.setText("全屏");
		mListener.exitFullScreen();
	}

	private void setDanmu(boolean on) {
		mIsDanmuOn = on;
		mDanmu.setTextColor(on ? ACTIVE : Color.WHITE);
		mDanmu.setBackgroundDrawable(Utils.DRAWABLEFROMASSETS(on ? "bullet_on.png" : "bullet_off.png",
				Utils.DIRECTORY.COMMON, getContext(), Utils.sDensity * 4 / 5));
		if (mListener != null && mDanmu.getParent() != null) {
			if (on) {
				mListener.startDanmu();
			} else {
				mListener.stopDanmu();
			}
		}
	}

	private void updateTime() {
		long duration = mListener.getTotlePlayTime();
		long position = mListener.getPlayPostion();
		mDuration.setText(time(duration));
		if (!mIsTracking) {
			mSeekBar.setMax((int) Math.max(0, duration));
			mSeekBar.setProgress((int) position);
			mPosition.setText(time(position));
		}
	}

	/** Title, definition and episodes come with the video's information, which may come late. */
	private void updateButtons() {
		VideoInfoUI info = mListener.getVideoInfoUI();
		mTitle.setText(info == null || info.getmTitle() == null ? "" : info.getmTitle());
		DefnInfoUI defn = info == null ? null : info.getmCurDefn();
		mDefn.setVisibility(UIconfig.mCurrentConfig.mHaveDefn && defn != null ? VISIBLE : GONE);
		if (defn != null) {
			mDefn.setText(TextUtils.isEmpty(defn.getmDefnShowName()) ? defn.getmDefn() : defn.getmDefnShowName());
		}
		boolean hasEpisodes = UIconfig.mCurrentConfig.mHaveEspi && !mIsLimitView && episodeCount() > 0;
		mEpisode.setVisibility(hasEpisodes ? VISIBLE : GONE);
		if (hasEpisodes && info != null && info.getVideoItemType() != null) {
			mEpisode.setText(info.getVideoItemType());
		}
	}

	private int episodeCount() {
		EpisodeInfo episodes = mListener.getEpisodeInfo();
		int count = 0;
		if (episodes != null) {
			for (EpisodeInfo.VideoDataItem item : episodes.getVideoDataItemList()) {
				count += TextUtils.isEmpty(item.getVid()) ? 0 : 1;
			}
		}
		return count;
	}

	private void showDefinitions() {
		mPanel.removeAllViews();
		VideoInfoUI info = mListener.getVideoInfoUI();
		if (info != null && info.getmDefnList() != null) {
			for (final DefnInfoUI defn : info.getmDefnList()) {
				if (defn == null) {
					continue;
				}
				String name = TextUtils.isEmpty(defn.getmDefnShowName()) ? defn.getmDefn() : defn.getmDefnShowName();
				TextView item = panelItem(name, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPanel.setVisibility(GONE);
						mListener.reOpen((int) mListener.getPlayPostion(), null, defn.getmDefn(), null);
					}
				});
				item.setTextColor(defn == info.getmCurDefn() ? ACTIVE : Color.WHITE);
			}
		}
		togglePanel();
	}

	private void showEpisodes() {
		mPanel.removeAllViews();
		EpisodeInfo episodes = mListener.getEpisodeInfo();
		VideoInfoUI info = mListener.getVideoInfoUI();
		if (episodes != null) {
			for (final EpisodeInfo.VideoDataItem item : episodes.getVideoDataItemList()) {
				if (TextUtils.isEmpty(item.getVid())) {
					continue;
				}
				TextView view = panelItem(item.getTitle(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPanel.setVisibility(GONE);
						mListener.reOpen(0, item.getVid(), null, null);
					}
				});
				view.setTextColor(info != null && item.getVid().equals(info.getmVid()) ? ACTIVE : Color.WHITE);
			}
		}
		togglePanel();
	}

	private void showDlnaPanel() {
		mPanel.removeAllViews();
		TextView device = panelItem(mListener.getDlnaDeviceName(), null);
		device.setTextColor(ACTIVE);
		panelItem("音量+", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setDlnaVolume(mListener.getDlnaVolume() + VOLUME_STEP);
			}
		});
		panelItem("音量-", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setDlnaVolume(mListener.getDlnaVolume() - VOLUME_STEP);
			}
		});
		panelItem("退出投屏", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.stopDlnaByCancel();
			}
		});
		mPanel.setVisibility(VISIBLE);
	}

	private void togglePanel() {
		mPanel.setVisibility(mPanel.getVisibility() != VISIBLE && mPanel.getChildCount() > 0 ? VISIBLE : GONE);
	}

	private TextView panelItem(String label, OnClickListener listener) {
		TextView item = text(label, 8);
		if (listener != null) {
			item.setOnClickListener(listener);
		}
		mPanel.addView(item, wrap(8));
		return item;
	}

	private LinearLayout bar(int gravity) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.argb(160, 0, 0, 0));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * Math.max(1f, Utils.sDensity)), gravity));
		return bar;
	}

	private TextView button(LinearLayout bar, String label, boolean shown, OnClickListener listener) {
		TextView button = text(label, 6);
		button.setOnClickListener(listener);
		button.setVisibility(shown ? VISIBLE : GONE);
		bar.addView(button, wrap(4));
		return button;
	}

	private TextView text(String label, int paddingDp) {
		TextView view = new TextView(getContext());
		int padding = (int) (paddingDp * Math.max(1f, Utils.sDensity));
		view.setPadding(padding, padding / 2, padding, padding / 2);
		view.setText(label);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		view.setSingleLine(true);
		view.setGravity(Gravity.CENTER_VERTICAL);
		return view;
	}

	private LinearLayout.LayoutParams wrap(int marginDp) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = (int) (marginDp * Math.max(1f, Utils.sDensity));
		return lp;
	}

	private static String time(long ms) {
		long s = Math.max(0, ms) / 1000;
		return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
