// Stand-in for the outside ad SDK (com.tencent.ads): the ad view. loadAd asks the ad server (AppAdConfig's domain) for the request's ads and answers the listener on the main thread; attachTo lays the view over the player's view while the ad shows. An in-video ad (type 5) shows for its clip's length with the film paused.
package com.tencent.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdView extends FrameLayout {
	private static final String TAG = "AdView";
	private static final int AD_TYPE_IVB = 5;
	/** onFailed code when the ad server gave no answer. */
	private static final int ERR_NO_ANSWER = -1;

	public enum SkipCause {
		USER_RETURN, USER_SKIP, PLAY_FAILED, OTHER_REASON, REQUEST_TIMEOUT, PLAY_STUCK
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile AdListener mListener;
	/** The request being answered; an answer to an earlier one is dropped. */
	private volatile AdRequest mRequest;
	private AdVideoItem[] mItems;
	private boolean mFinished;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void setAdServieHandler(AdServiceHandler handler) {
	}

	public void setMiniView(boolean isMini) {
	}

	public void loadAd(final AdRequest request) {
		mRequest = request;
		mItems = null;
		mFinished = false;
		final String domain = AppAdConfig.getInstance().getDomain();
		final int timeoutMs = AppAdConfig.getInstance().getAdRequestTimeout() * 1000;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ask(request, domain, timeoutMs);
			}
		}, "AdView.loadAd").start();
	}

	private void ask(final AdRequest request, String domain, int timeoutMs) {
		AdVideoItem[] items = null;
		final List<Integer> ivbBreaks = new ArrayList<Integer>();
		ErrorCode error = null;
		try {
			URL url = new URL("http://" + domain + "/getad?vid=" + encode(request.getVid()) + "&cid="
					+ encode(request.getCid()) + "&type=" + request.getAdType() + "&fmt=" + encode(request.getFmt())
					+ "&playmode=" + request.getPlayMode() + "&live=" + request.getLive() + "&index="
					+ request.getZCIndex());
			log("request " + url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = new ErrorCode(connection.getResponseCode(), connection.getResponseMessage());
			} else {
				String body;
				try (InputStream in = connection.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				log("answer " + body);
				JSONObject answer = new JSONObject(body);
				JSONArray list = answer.optJSONArray("items");
				if (answer.optInt("ret", ERR_NO_ANSWER) != 0) {
					error = new ErrorCode(answer.optInt("ret", ERR_NO_ANSWER), answer.optString("msg"));
				} else if (list != null && list.length() > 0) {
					items = new AdVideoItem[list.length()];
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						items[i] = new AdVideoItem(Collections.singletonList(item.getString("url")),
								item.getInt("duration"), item.optString("vid"), item.optString("definition"));
					}
				}
				JSONArray breaks = answer.optJSONArray("ivbbreaks");
				for (int i = 0; breaks != null && i < breaks.length(); i++) {
					ivbBreaks.add(breaks.getInt(i));
				}
			}
		} catch (IOException | JSONException e) {
			error = new ErrorCode(ERR_NO_ANSWER, e.toString());
		}
		final AdVideoItem[] answered = items;
		final ErrorCode failed = error;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = mListener;
				if (request != mRequest || listener == null) {
					return;
				}
				if (failed != null) {
					log("failed " + failed.getCode() + " " + failed.getMsg());
					listener.onFailed(failed);
					return;
				}
				mItems = answered;
				if (!ivbBreaks.isEmpty()) {
					listener.onGetIvbBreaktime(ivbBreaks);
				}
				listener.onReceiveAd(answered, request.getAdType());
			}
		});
	}

	/** Lays this view over the player's view while the ad shows; an in-video ad pauses the film for its length. */
	public void attachTo(ViewGroup view) {
		if (mItems == null) {
			return;
		}
		detach();
		view.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final AdListener listener = mListener;
		if (mRequest != null && mRequest.getAdType() == AD_TYPE_IVB && listener != null) {
			listener.onPauseAdApplied();
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					detach();
					listener.onResumeAdApplied();
					listener.onIvbDestoryed();
				}
			}, getVideoDuration());
		}
	}

	private void detach() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void close() {
		mRequest = null;
		mMainHandler.removeCallbacksAndMessages(null);
		detach();
	}

	public boolean hasLandingView() {
		return false;
	}

	public void closeLandingView() {
	}

	public void informAdPrepared() {
	}

	public void informAdFinished() {
		mFinished = true;
		detach();
	}

	public void informAdSkipped(SkipCause cause) {
		log("skipped: " + cause);
		detach();
	}

	public void informVideoPlayed() {
	}

	public void informVideoFinished() {
	}

	/** In ms: the whole ad once finished, else the position the listener reports. */
	public int getAdPlayedDuration() {
		AdListener listener = mListener;
		return mFinished ? getVideoDuration() : listener != null ? listener.reportPlayPosition() : 0;
	}

	/** The length of the ad's clips in ms. */
	public int getVideoDuration() {
		int duration = 0;
		for (int i = 0; mItems != null && i < mItems.length; i++) {
			duration += mItems[i].getDuration() * 1000;
		}
		return duration;
	}

	public boolean isWarnerVideo() {
		return false;
	}

	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static void log(String message) {
		if (AdSetting.isAdLogEnabled()) {
			Log.i(TAG, message);
		}
	}
}
