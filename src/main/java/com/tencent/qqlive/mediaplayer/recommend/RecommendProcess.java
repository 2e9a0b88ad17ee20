/*
 * Runs one recommendation request for a RecommendRequestParas and routes the outcome to an
 * optional RecommendCallBack, using FsCache as a handoff between calls. With no callback, execute
 * posts the query and the shared response handler stores the parsed RecommendInfo under the
 * request id. A later execute with a callback first looks for that entry: on a hit it delivers it
 * and removes it. On a miss it posts the query, or, when the network is down, falls back to the
 * last successful result. Successful responses also overwrite a default cache entry, which is what
 * that offline fallback reads.
 */
package com.tencent.qqlive.mediaplayer.recommend;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import org.apache.http.Header;

public class RecommendProcess {
	private final static String TAG = "Recommend";

	private final static String FILE_NAME = "RecommendProcess.java";

	private final static String RECOMMEND_URL = "http://like.video.example/fcgi-bin/like";
	
	/**
	 * Cache key holding the most recent RecommendInfo with code 0; it is read only when there is
	 * no per-id entry and no network.
	 */
	private final static String DEFAULT_RECOMMEND_CACHE = "default_recommend_cache";
	
	/**
	 * These three fixed values are what getQueryParams sends for msgtype, tablist and playright.
	 */
	private final static int DEFAULT_MSGTYPE = 171;

	private final static int DEFAULT_TABLIST =9;
	
	private final static int DEFAULT_PLAYRIGHT=8;

	private RecommendRequestParas mRecommendRequestParas;

	private RecommendCallBack mRecommendCallBack;

    
    /**
     * One handler serves both the prefetch and the callback paths; it decides the behaviour by
     * checking whether mRecommendCallBack is null.
     */
    private AsyncHttpResponseHandler mRecommendResponseHandler=new TextHttpResponseHandler("UTF-8"){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtil.printTag(FILE_NAME, 679, 40, TAG, "[recommend]return = "+responseString);	

			RecommendInfo recommendInfo=new RecommendInfo(responseString);	
			
			recommendInfo.setRequestVid(mRecommendRequestParas.getId());   

			// The result is cached under the id before delivery, even when parsing failed. A
			// prefetch with no callback therefore leaves it for the next execute call with the
			// same id.
			FsCache.getInstance().put(mRecommendRequestParas.getId(), recommendInfo);
			
			if(recommendInfo.getCgiCode()==0)
			{
				FsCache.getInstance().put(DEFAULT_RECOMMEND_CACHE, recommendInfo);
			}
					
			if (mRecommendCallBack == null) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "recommend callback is null");
			} else {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "recommend callback canceled: "
						+ mRecommendCallBack.isCancelled());
				if (!mRecommendCallBack.isCancelled()) {
					// Same rule as the cache-hit branch of execute: code 0 goes to onSuccess,
					// anything else goes to onFailure.
					if (recommendInfo.getCgiCode() == 0) {
						mRecommendCallBack.onSuccess(recommendInfo);
					} else {
						mRecommendCallBack.onFailure(recommendInfo);
					}
				}
				// Runs even when the callback was cancelled, so a response meant for a callback is
				// consumed and is not reused by a later request.
				FsCache.getInstance().remove(mRecommendRequestParas.getId());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Transport failures are never cached, so a failed prefetch leaves execute to request
			// again later.
			if (mRecommendCallBack == null) {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "recommend callback is null");
			} else {
				LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] callback canceled: "
						+ mRecommendCallBack.isCancelled());
				if (!mRecommendCallBack.isCancelled()) {
					
					String throwableStr = "";
					if(throwable != null)
					{
						throwableStr = throwable.toString();
					}
					LogUtil.printTag(FILE_NAME, 679, 20, TAG, "[recommend] return = statusCode" + statusCode
							+ "; responseString " + responseString + "; throwable" + throwableStr);
		
					// throwable may be null; the code comes from ErrorCodeUtil and the message
					// stays "" in that case.
					int errno = ErrorCodeUtil.getErrCodeByThrowable(throwable);
					String errStr = "";
					if(throwable != null)
					{
						errStr = throwable.toString();
					}
					
					RecommendInfo recommendInfo = new RecommendInfo();
					recommendInfo.setCgiCode(errno);
					recommendInfo.setErrMsg(errStr);

					mRecommendCallBack.onFailure(recommendInfo);
				}
			}
		}
	};


	public RecommendProcess(RecommendRequestParas reParas, RecommendCallBack callback) {
		this.mRecommendRequestParas = reParas;
		this.mRecommendCallBack = callback;
	}
	

	/**
	 * Invalid parameters report -10007 through the callback, if there is one. A cache hit is
	 * delivered synchronously, while a request reports later through mRecommendResponseHandler.
	 */
	public void execute()  {
		if (!isValidate(mRecommendRequestParas)) {
			if(mRecommendCallBack != null)
			{
				RecommendInfo recommendInfo = new RecommendInfo();
				recommendInfo.setCgiCode(-10007);
				recommendInfo.setErrMsg("recommendRequestParas is illegal");
				mRecommendCallBack.onFailure(recommendInfo);
			}
			return;
		}
		
		// Pre-fetch: no callback, just request and let the response fill the cache
		if(mRecommendCallBack==null)
		{
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getRequestUrl = " + getRequestUrl());
			LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getQueryParams = " + getQueryParams());
			// The prefetch posts without checking the network, unlike the callback path below.
			HttpUtils.post(getRequestUrl(), getQueryParams(), mRecommendResponseHandler);
			return;
		}
			
		// A hit here is usually what an earlier prefetch stored; it is delivered once and then
		// removed at the end of this branch.
		RecommendInfo recommendInfo=(RecommendInfo)FsCache.getInstance().getDataObj(mRecommendRequestParas.getId());
		
		if(recommendInfo==null)
		{
			 if(VcSystemInfo.isNetworkAvailable(TencentVideo.getApplicationContext())){
			     LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getRequestUrl = " + getRequestUrl());
			     LogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getQueryParams = " + getQueryParams());
			     HttpUtils.post(getRequestUrl(), getQueryParams(), mRecommendResponseHandler);
			 }
			 else{
				 	// Offline with no per-id entry: serve the last successful result as a success,
				 	// or report -10011 if none is cached yet.
				 	RecommendInfo defaultRecInfo=(RecommendInfo)FsCache.getInstance().getDataObj(DEFAULT_RECOMMEND_CACHE);
				 	if(defaultRecInfo!=null) mRecommendCallBack.onSuccess(defaultRecInfo);
				 	else{
						RecommendInfo neRecommendInfo=new RecommendInfo();
						neRecommendInfo.setCgiCode(-10011);
						neRecommendInfo.setErrMsg("network is uncavailable"); 
						mRecommendCallBack.onFailure(neRecommendInfo);
				 	}				 	
			 }
		}
		else{
			if(recommendInfo.getCgiCode()==0)
			{
				mRecommendCallBack.onSuccess(recommendInfo);
			}
			else {
				mRecommendCallBack.onFailure(recommendInfo);
			}
			FsCache.getInstance().remove(mRecommendRequestParas.getId());
		}	
	}

	/**
	 * Only null parameters and an empty id are rejected; the other fields are sent as they are.
	 */
	private boolean isValidate(RecommendRequestParas recommendRequestParas) {

		if (recommendRequestParas == null) {
			LogUtil.printTag(FILE_NAME, 522, 10, TAG, "[recommend] RecommendRequestParas is null");
			return false;
		}

		if (TextUtils.isEmpty(recommendRequestParas.getId())) {
			LogUtil.printTag(FILE_NAME, 522, 10, TAG, "[recommend] RecommendRequestParas's id is empty");
			return false;
		}

		return true;
	}


	private String getRequestUrl() {
		return RECOMMEND_URL;
	}

	private RequestParams getQueryParams() {
		// The extra map is copied in first, so the fixed keys put below replace any same-named
		// entries from it.
		RequestParams queryParas = new RequestParams(mRecommendRequestParas.getExtraParamsMap());

		queryParas.put("id", mRecommendRequestParas.getId());
		queryParas.put("msgtype", DEFAULT_MSGTYPE);
		queryParas.put("tablist", DEFAULT_TABLIST);
		queryParas.put("playright", DEFAULT_PLAYRIGHT);
		queryParas.put("uin", mRecommendRequestParas.getUin());
		queryParas.put("size", mRecommendRequestParas.getSize());
		queryParas.put("otype", "json");
		
       queryParas.put("mta",VcSystemInfo.getDeviceID(TencentVideo.getApplicationContext()));
       queryParas.put("defn", mRecommendRequestParas.getDefn());
       queryParas.put("srcid", PlayerStrategy.getPlayerChannelId());	
       
       queryParas.put("guid", TencentVideo.getStaGuid());	
       queryParas.put("playerver", PlayerStrategy.getPlayerVersion());
       queryParas.put("playerchannelid", PlayerStrategy.getPlayerChannelId());
       queryParas.put("thirdappver", VcSystemInfo.getAppVersionCode(TencentVideo.getApplicationContext(), TencentVideo.getApplicationContext().getPackageName()));
       // A fresh random number makes each request's query differ.
       queryParas.put("random", Double.valueOf(Math.random()));
       String configid =PlayerStrategy.getAdChId();
       queryParas.put("configid", configid);
		return queryParas;
	}
}
