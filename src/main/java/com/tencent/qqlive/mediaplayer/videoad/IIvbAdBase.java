package com.tencent.qqlive.mediaplayer.videoad;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

/**
 * IVB广告接口。ivb广告指播放过程中广告位遮罩广告以及落地页广告。
 */
public interface IIvbAdBase {

	/**
	 * This is the same value as AD_UNPACK_ERR in the other ad interfaces of this package, so the
	 * code compares equal whichever one is used.
	 */
	public final static int AD_UNPACK_ERR = 999;// 代表解压错误

	/**
	 * Every callback here takes no arguments except onGetAdError.
	 */
	public interface VideoIvbAdListener{

		/**
		 * 缓冲请求广告存在，表示可以使用此接口加载Ivb广告。
		 * {@link IIvbAdBase#loadAd(int, TVK_PlayerVideoInfo, String, TVK_UserInfo)}<br>
		 * 注意！！！<br>
		 * 需要在广告load成功后调用doAdReport(TVK_PlayerAdInfo.CUSTOMER_REPORT_ADBREAK)方法上报打底
		 */
		public void onReceivedAd();

		/**
		 * 播放ivb页面时调用暂停之后的回调
		 */
		public void onPauseAdApplied();
		
		/**
		 * 媒体播放恢复,由ivb页返回被调用
		 */
		public void onResumeAdApplied();
		
		/**
		 * ivb广告完成
		 */
		public void onAdCompletion();
		/**
		 * 落地页即将打开的回调
		 */
		public void onLandingViewWillPresent();
		/**
		 * 落地页即将关闭的回调
		 */
		public void onLandingViewClosed();

		/**
		 * 加载广告失败
		 * @param errorCode 错误码
		 * @param isReportInBackground 如果有广告数据，返回true。如果没有广告数据返回false
		 */
		public void onGetAdError(int errorCode, boolean isReportInBackground);
	}

	/**
	 * 设置广告监听器。
	 * 
	 * @param listener
	 *            　参见{@link VideoIvbAdListener}接口。
	 */
	public void setVideoIvbAdLisntener(VideoIvbAdListener listener);

	/**
	 * 外部广告加载接口.
	 * @param adReqType AD_STRATEGY_REALTIME请求实时广告
	 * @param playerInfo 视频信息.videoInfo数据类型的{@see TVK_PlayerVideoInfo}
	 * @param requestId  请求广告时使用的gdtadrequestid。
	 * @param userInfo 用户信息.
	 */
	public void loadAd(int adReqType, TVK_PlayerVideoInfo playerInfo, String requestId, TVK_UserInfo userInfo);

	/**
	 * Every ad interface in this package declares setAdUiMin, so one flag change can be forwarded
	 * to all of them.
	 */
	public void setAdUiMin(boolean isUiMin);
	
	/**
	 * 释放广告sdk占用的资源<br>
	 * 注意！！！<br>
	 * 此方法应在必要的地方调用，不然会有内存泄露情况！<br>
	 * 如，在MediaPlayerMgr和MediaPlayerProxy里面的release()方法中调用。
	 */
	public void release();

	/**
	 * 控制器浮层事件回调，若部件处在浮层上方，必须回调此方法，否则会影响广告样式。
	 */
	public boolean onTouchEvent(View view, MotionEvent event);

	/**
	 * 广告关闭，业务检测到时应调用次接口，以便广告重置。
	 */
	public void closeAd();

	/**
	 * 广告sdk界面是否显示
	 * @return true 广告界面正在显示，false 广告界面没有显示
	 */
	public boolean isAdMidPagePresent();
	
	/**
	 * Paired with isAdMidPagePresent, which every ad interface here also declares.
	 */
	public void removeAdMidPage();
}
