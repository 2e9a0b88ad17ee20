package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

/**
 * Besides the pre-roll itself, its listener delivers the mid-roll and IVB break point lists, so
 * those breaks arrive through this interface.
 */
public interface IVideoPreAdBase {
	
	/**
	 * Same 999 value as in the other ad interfaces.
	 */
	public final static int AD_UNPACK_ERR = 999;// 代表解压错误
	
	/**
	 * 视频前贴广告事件回调接口。
	 */
	public interface VideoPreAdListener{
		
		/**
		 * No unit is documented here, while the post-roll counterpart states milliseconds.
		 */
		public void onAdPrepared(long videoTotalLength);
		
		public void onContinuePrepareing();
		
		/**
		 * action is the position to jump to, as documented on the post-roll and mid-roll
		 * listeners.
		 */
		public void onAdCompletion(int action);
		
		/**
		 * Only the pre-roll listener has this callback.
		 */
		public void onAdDownloadDone();
		
		public void onPlayAdError(int action, int what);
		
		/**
		 * 在此回调中开始消隐正片
		 * @param isInPrepareStage 
		 * 			true:在prepare阶段返回。
		 * 			false:在start阶段返回。
		 */
		public void onGetAdError(int action, boolean isInPrepareStage);
		
		/**
		 * 广告落地页关闭回调。
		 */
		public void onLandingViewClosed();
		
		/**
		 * 缓冲请求广告存在，即打底，表示可以使用此接口加载广告。</br>
		 * 注意！！！</br>
		 * 需要在广告数据加载完成后，调用doAdReport(TVK_PlayerAdInfo.CUSTOMER_REPORT_ADBREAK)方法上报打底。</br>
		 * @param urlList   广告地址列表
		 * @param adTotalLength 广告的时长
		 */
		public void onReceivedAd(List<String> urlList, long adTotalLength) ;
		
		public void onClickDetail();
		
		public void onClickSkip(int action, boolean peActive, boolean pauseBtn);
		
		public void onWarnerTipClick();
		
		public void onReturnClick(int action);
		
		public void onFullScreenClick();
		
		public void onExitFullScreenClick();
		
		/**
		 * 截图功能，回调截图
		 * @param captureRequestId 截图请求id，业务层确定，回调中带上
		 * @param snaphostTime 截图时间点
		 * @param requestWidth  请求截图宽
		 * @param requestHeight 请求截图高
		 * @param retBitmap     实际截图
		 * @param realWidth     实际截图宽*/
		public void onCaptureSucceed(int captureRequestId, long snaphostTime, int requestWidth, int requestHeight, Bitmap retBitmap, int realWidth);
		
		public void onCaptureFailed(int captureRequestId, int errorCode);
		
		
		/**
		 * 返回中插广告的break点列表，供控制器调用使用。
		 */
		public void onReceivedMidAdBreakTime(List<Integer> breaks);
		
		/**
		 * Counterpart of onReceivedMidAdBreakTime for IVB ads. The unit of the break values is not
		 * given.
		 */
		public void onReceivedIVBAdBreakTime(List<Integer> breaks);
		
		/**
		 * Answered by the listener. The pause listener declares the same query.
		 */
		public boolean isNeedPlayAd();
	}
	
	/**
	 * 加载广告。
	 * @param dataSource 视频信息.videoInfo数据类型的{@see TVK_PlayerVideoInfo}
	 * @param requestId  请求广告时使用的gdtadrequestid。
	 */
	public void loadAd(TVK_PlayerVideoInfo dataSource, String requestId, TVK_UserInfo userInfo);
        
        /**
         * 预下载广告。
         * @param dataSource 视频信息.videoInfo数据类型的{@see TVK_PlayerVideoInfo}
         * @param requestId  请求广告时使用的gdtadrequestid。
         */
	public void preLoadNextAd(TVK_PlayerVideoInfo dataSource, String requestId, TVK_UserInfo userInfo);
	
	/**
	 * 设置广告监听器。
	 * @param listener 参见{@link VideoPreAdListener}接口。
	 */
	public void setVideoAdListener(VideoPreAdListener listener);
	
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
	 * 返回请求广告的requestid
	 */	
	public String getRequestID();

	/**
	 * 设置用户信息
	 * @param userInfo 用户信息
	 */
	public void updateUserInfo(TVK_UserInfo userInfo);
	
	/**
	 * 当广告被返回键或者home键打断的时候需要调用此方法
	 */
	public void closeAdVideoBySurfaceDestroy();

	public boolean isAdMidPagePresent();
	
	public void removeAdMidPage();
    
    /**
	 * 点击前贴广告重新播放时,设置当前播放广告状态为false
	 */
	public void onClickReturn();
    
	/**
	 * 播放前获取前贴广告剩余时长
	 * @return 前贴广告剩余时长
	 */
	public long getRemainTime();
}
