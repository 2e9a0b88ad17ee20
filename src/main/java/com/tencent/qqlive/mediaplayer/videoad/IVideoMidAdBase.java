package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

/**
 * 点中广告接口。
 */
public interface IVideoMidAdBase {
	
	/**
	 * Same value 999 as in the other ad interfaces.
	 */
	public final static int AD_UNPACK_ERR = 999;// 代表解压错误

	/**
	 * 视频点中广告事件回调接口。
	 */
	public interface VideoMidAdListener{
		public void onClickSkip(int action, boolean isAdShowing, boolean isFollow);
		
		public void onClickDetail();
		
		public void onWarnerTipClick();
		
		/**
		 * 统一返回。
		 */
		public void onReturnClick(int action);
		
		/**
		 * 广告类型播放完成的回调。
		 * 播放器收到点中广告打底之后，请求和控制点中广告的起播，播放过程中若遇到各种错误请求起播失败后，就按照该回调往下走。
		* @param action 播放失败之后需要跳到的位置。
		 */
		public void onAdCompletion(int action);
		
		/**
		 * Separate from onAdCompletion(int), which carries the position to jump to after a
		 * failure.
		 */
		public void onAdCountDownCompletion();
		
		/**
		 * 当广告准备完成可以开始播放时，回调该方法。
		 * @param videoTotalLength 正片的总时长，包括广告时长 单位ms
		 * @param adTotalLength 广告的总时长 单位s
		 */
		public void onAdPrepared(long videoTotalLength, long adTotalLength);
		
		/**
		 * Carries an action as well as an error code, unlike onGetAdError.
		 */
		public void onPlayAdError(int action, int errorCode);
		
		/**
		 * isInPrepareStage has the meaning documented on VideoPreAdListener.onGetAdError: true in
		 * the prepare stage, false in the start stage.
		 */
		public void onGetAdError(int errorCode, boolean isInPrepareStage);
		
		/**
		 * 落地页即将关闭时回调
		 */
		public void onLandingViewClosed();
		
		/**
		 * 点击全屏按钮返回
		 */
		public void onFullScreenClick();
		/**
		 * 点击退出全屏按钮返回 
		 */
		public void onExitFullScreenClick();
		
		/**
		 * 缓冲请求广告存在，即打底，表示可以使用此接口加载点中广告。</br>
		 * 注意！！！</br>
		 * 需要在广告数据加载完成后，调用doAdReport(TVK_PlayerAdInfo.CUSTOMER_REPORT_ADBREAK)方法上报打底。</br>
		 * @param urlList   广告地址列表
		 * @param videoTotalLength 正片的时长  单位ms
		 * 
		 */
		public void onReceivedAd(List<String> urlList, long videoTotalLength) ;
		
		/**
		 * 截图功能，回调截图
		 * @param captureRequestId 截图请求id，业务层确定，回调中带上
		 * @param snaphostTime 截图时间点
		 * @param requestWidth  请求截图宽
		 * @param requestHeight 请求截图高
		 * @param retBitmap     实际截图
		 * @param realWidth     实际截图宽*/
		public void onCaptureSucceed(int captureRequestId, long snaphostTime, int requestWidth, int requestHeight, Bitmap retBitmap, int realWidth);
		
		/**
		 * Pairs with onCaptureSucceed, and captureRequestId identifies which capture request
		 * failed.
		 */
		public void onCaptureFailed(int captureRequestId, int errorCode);
	}
	
	/**
	 * 加载广告。
	 * @param adReqType AD_STRATEGY_REALTIME请求实时广告
	 * @param playerInfo 视频信息.videoInfo数据类型的{@see TVK_PlayerVideoInfo}
	 * @param requestId  请求广告时使用的gdtadrequestid。
	 * @param userInfo 用户信息.
	 */
	public void loadAd(int adReqType, TVK_PlayerVideoInfo playerInfo, String requestId, TVK_UserInfo userInfo);

	/**
	 * 设置广告监听器。
	 * @param listener 参见{@link VideoMidAdListener}接口。
	 */
	public void setVideoAdListener(VideoMidAdListener listener);
	
	/**
	 * 展示广告页。
	 */
	public void startAd();
	
	/**
	 * 暂停广告。
	 */
	public void pauseAd();
	
	/**
	 * 跳过广告。
	 */
	public void skipAd();
	
	/**
	 * 关闭落地页
	 */
	public void closeAd();		

	/**
	 * 在播放中间的广告时候请求预览图<br>
	 * 当前正在加载的Ad类型是否是普通广告类型（前贴，中贴，后贴），<br>
	 * 如果是则是接收这个广告的用户，反之如果是打底广告则没有权限接收，<br>
	 * 返回无权限错误
	 * @param requestWidth  请求截图宽
	 * @param requestHeight 请求截图高
	 * @return 返回当前截图的请求请求ID,如果小于0则请求出错(无权限或则当前播放非普通广告类型)
	 */
	int captureImageInTime(int requestWidth,int requestHeight) throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	public void setAdUiMin(boolean min);
	
	/**
	 * 获取广告当前播放时间
	 * @return 广告当前播放时间
	 */
	public long getAdCurrentPosition();
	
	/**
	 * 释放广告sdk占用的资源<br>
	 * 注意！！！<br>
	 * 此方法应在必要的地方调用，不然会有内存泄露情况！<br>
	 * 如，在MediaPlayerMgr和MediaPlayerProxy里面的release()方法中调用。
	 */
	public void release();
	
	/**
	 * 当surface创建的时候需要通过此方法设置影片的Surface，否则可能对播放广告视频造成影响.
	 */
	public void onSurfaceCreate();
	
	/**
	 * 继续广告播放
	 */
	public void onClickPlay();
	
	/**
	 * 返回广告播放状态 
	 */	
	public boolean isPauseState();
	
	/**
	 * 返回广告播放状态 
	 */	
	public boolean isPlayState();
	
	/**
	 * 返回广告是否第一次播放
	 */	
	public boolean isFirstPlaying();

	/**
	 * 返回是否是继续播放
	 */	
	public boolean isContinuePlaying();
	
	/**
	 * 设置用户信息
	 * @param userInfo 用户信息
	 */
	public void updateUserInfo(TVK_UserInfo userInfo);
	
	/**
	 * 当广告被返回键或者home键打断的时候需要调用此方法
	 */
	public void closeAdVideoBySurfaceDestroy();

	/**
	* 点击点中广告重新播放时,设置当前播放广告状态为false
	*/
	public void onClickReturn();
	
	/**
	 * 获取请求广告返回的RequestId
	 * @return 请求广告的返回RequestId
	 */
	public String getRequestID();
	
	public boolean isAdMidPagePresent();
	
	public void removeAdMidPage();
	
	/**
	 * 广告是否可以开始播放
	 */
	public boolean isReadyToStart();
	
	/**
	 * 暂停倒计时
	 */
	public void pauseCountdown();
	
	/**
	 * Counterpart of pauseCountdown.
	 */
	public void resumeCountdown();
	
	/**
	 * No unit is given. onAdPrepared reports ad length in seconds but video length in
	 * milliseconds, so check before mixing this with getAdCurrentPosition.
	 */
	public long getDuration();
}
