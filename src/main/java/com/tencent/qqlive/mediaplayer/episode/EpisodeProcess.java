/*
 * Runs one episode request. execute checks the parameters, the callback and the network, and
 * reports any failure at once through onFailure with a local code. Otherwise it sends an
 * asynchronous GET to the shared handler field, which parses the body into EpisodeInfo, caches it
 * under the vid and passes it on unless the callback was cancelled. The cancel flag is read only
 * when a response arrives, so cancelling does not stop a request already sent. The handler reads
 * the same parameter and callback fields that the constructor received.
 */
package com.tencent.qqlive.mediaplayer.episode;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import org.apache.http.Header;

public class EpisodeProcess {

	private static final String FILE_NAME = "EpisodeProcess.java";
	private static final String TAG = "Episode";

	private static final String EPISODE_URL = "http://episode.video.example/getfullscreen";
	private EpisodeRequestParas mEpisodeRequestParas;
	private EpisodeCallBack mEpisodeCallBack;

	public EpisodeProcess(EpisodeRequestParas episodeRequestParas,
			EpisodeCallBack episodeCallBack) {
		mEpisodeRequestParas = episodeRequestParas;
		mEpisodeCallBack = episodeCallBack;
	}

	/**
	 * Parameters are valid only when they exist and have a non-empty vid; cid, lid and pid are not
	 * checked.
	 */
	private boolean isValidate(final EpisodeRequestParas episodeRequestParas) {
		if (episodeRequestParas == null) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"[episode] EpisodeRequestParas is null");
			return false;
		} else {
			if (TextUtils.isEmpty(episodeRequestParas.getVid())) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG,
						"[episode] EpisodeRequestParas's vid is empty");
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Decodes the response body as UTF-8 text before onSuccess receives it.
	 */
	private AsyncHttpResponseHandler mEpisodeResponseHandler = new TextHttpResponseHandler(
			"UTF-8") {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"[episode]return = " + responseString);

			final EpisodeInfo episodeInfo = new EpisodeInfo(responseString);
			// set vid
			episodeInfo.setRequestVid(mEpisodeRequestParas.getVid());
			// The entry is cached before the callback runs and is removed only after a delivered
			// callback, so a cancelled callback leaves it cached.
			FsCache.getInstance().put(mEpisodeRequestParas.getVid(), episodeInfo);

			if (mEpisodeCallBack == null){
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "episode callback is null");
			}else {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "episode callback is canceled: " + mEpisodeCallBack.isCancelled());
				if (mEpisodeCallBack.isCancelled()) {
					return;
				} else {
					// A transport success can still fail: a nonzero server errCode or a parse
					// error gives a nonzero code, which goes to onFailure.
					if(episodeInfo.getCgiCode() == 0){
						//成功回调 
						mEpisodeCallBack.onSuccess(episodeInfo);
					}else{
						//失败回调
						mEpisodeCallBack.onFailure(episodeInfo);
					}
					FsCache.getInstance().remove(
							mEpisodeRequestParas.getVid());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			if (mEpisodeCallBack == null){
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "episode callback is null");
			}else{
				LogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"[episode] callback canceled: " + mEpisodeCallBack.isCancelled());

				if(mEpisodeCallBack.isCancelled())
				{
					return;
				}else {
				
					LogUtil.printTag(
							FILE_NAME,
							0,
							20,
							TAG,
							"[episode] return = statusCode" + statusCode
									+ "; responseString " + responseString
									+ "; throwable"
									+ ((throwable == null ? "" : throwable.toString())));

					// HTTP-layer failures get a code derived from the throwable; nothing is
					// parsed, and the request vid is not set on this result.
					int errorCode = ErrorCodeUtil.getErrCodeByThrowable(throwable);
					String errMsg = throwable == null ? "" : throwable
							.toString();
					EpisodeInfo epiInfo = new EpisodeInfo();
					epiInfo.setCgiCode(errorCode);
					epiInfo.setErrMsg(errMsg);
					mEpisodeCallBack.onFailure(epiInfo);
				}
			}	
		}
	};

	public void execute() {
		// Invalid parameters fail synchronously with -10007 before the callback-null check, so a
		// null callback only suppresses the report.
		if (!isValidate(mEpisodeRequestParas)) {
			
			if(null != mEpisodeCallBack){
				EpisodeInfo epiInfo = new EpisodeInfo();
				epiInfo.setCgiCode(-10007);
				epiInfo.setErrMsg("episodeRequestParas is illegal");
				mEpisodeCallBack.onFailure(epiInfo);
			}
			
			return;
		}

		// Without a callback no request is sent at all.
		if (mEpisodeCallBack != null) {
			if (VcSystemInfo.isNetworkAvailable(TencentVideo
					.getApplicationContext())) {
				LogUtil.printTag(FILE_NAME, 0,
						40, TAG,
						"[episode] getRequestUrl = " + getRequestUrl());
				LogUtil.printTag(FILE_NAME, 0,
						40, TAG,
						"[episode] getQueryParams = " + getQueryParams());

				HttpUtils.get(getRequestUrl(), getQueryParams(),
						mEpisodeResponseHandler);
			}else{
				EpisodeInfo epiInfo = new EpisodeInfo();
				// No network gives -10011 through onFailure on the calling thread, with no HTTP
				// attempt.
				epiInfo.setCgiCode(-10011);
				epiInfo.setErrMsg("network is uncavailable");
				mEpisodeCallBack.onFailure(epiInfo);
			}
		} else {
			LogUtil.printTag(FILE_NAME, 0, 40,
					TAG, "[episode] mEpisodeCallBack is null ");
		}
	}

	public static String getRequestUrl() {
		return EPISODE_URL;
	}

	/**
	 * Sends vid, the data selector as a string, and cid, lid and pid exactly as the parameter
	 * object returns them.
	 */
	private RequestParams getQueryParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("vid", mEpisodeRequestParas.getVid());
		// 请求剧集类型
		requestParams.put("dataSelector", mEpisodeRequestParas.getDataSelectorInString());
		requestParams.put("cid", mEpisodeRequestParas.getCid());
		requestParams.put("lid", mEpisodeRequestParas.getLid());
		requestParams.put("pid", mEpisodeRequestParas.getPid());
		return requestParams;
	}
}
