package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

public interface IVideoPostrollAdBase {
/**
 * Same 999 value as in the other ad interfaces.
 */
public final static int AD_UNPACK_ERR = 999;// 代表解压错误
	
	/**
	 * 视频后贴广告事件回调接口。
	 */
	public interface VideoPostrollAdListener{
		
		/**
		 * 广告预加载完毕
		 * @param videoTotalLength 正片的原始时长， 单位ms
		 */
		public void onAdPrepared(long videoTotalLength);
		
		public void onContinuePrepareing();
		
		/**
		 * 广告类型播放完成的回调。
		 *  播放器收到广告打底之后，请求和控制广告的起播，播放过程中若遇到各种错误请求起播失败后，就按照该回调往下走。
		 * @param action 播放失败之后需要跳到的位置。
		 */
		public void onAdCompletion(int action);
		
		public void onPlayAdError(int action, int what);
		
		/**
		 * Carries only an action, without the error code or stage flag that the pre-roll and
		 * mid-roll listeners pass.
		 */
		public void onGetAdError(int action);
		
		/**
		 * 广告落地页关闭回调。
		 */
		public void onLandingViewClosed();
		
		/**
		 * 缓冲请求广告存在，即打底，表示可以使用此接口加载广告。</br>
		 * 注意！！！</br>
		 * 需要在广告数据加载完成后，调用doAdReport(TVK_PlayerAdInfo.CUSTOMER_REPORT_ADBREAK)方法上报打底。</br>
		 * @param urlList   广告地址列表
		 * @param videoTotalLength 正片的时长
		 */
		public void onReceivedAd(List<String> urlList, int videoTotalLength) ;
		
		public void onClickDetail();
		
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
		
		public void onClickSkip(int action, boolean peActive, boolean pauseBtn);
		
		public void onWarnerTipClick();
		
		public void onReturnClick(int action);
		
		public void onFullScreenClick();
		
		public void onExitFullScreenClick();
		
	}      
	      
	/**
	 * Unlike the mid-roll and IVB loadAd, there is no adReqType parameter.
	 */
	public void loadAd(TVK_PlayerVideoInfo dataSource, String requestId, TVK_UserInfo userInfo);
	      
	/**
	 * 设置广告监听器。
	 * @param listener 参见{@link VideoPostrollAdListener}接口。
	 */
	public void setVideoAdListener(VideoPostrollAdListener listener);
	
	/**
	 * 某些时候后贴请求要延迟一段时间才能正常播出，这个时候调用此方法马上请求一次后贴
	 */
	public void preparedAd();
	
	/**
	 * 展示广告页。
	 */
	public void startAd();
	
	/**
	 * 是否后贴打底，如果打底，就需要后贴先请求，最后才播正片
	 * 接口返回false情况：
	 * 1.后贴没打底
	 * 2.正片时长小于0
	 * @return
	 */
	public boolean havePostrollAd();
	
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
	 * 后贴播放完成，通知后贴需要缓存的角标
	 */
	public void informVideoFinish();
	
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
	 * As documented on the pre-roll and mid-roll interfaces, call this when the surface is
	 * created, or ad video playback may be affected.
	 */
	public void onSurfaceCreate();
	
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

	
	public boolean isAdMidPagePresent();
	
	public void removeAdMidPage();
	
	/**
	 * 获取广告总时长
	 * @return 广告总时长 
	 */
	public long getAdDuration();

	/**
	* 设置用户信息
	* @param userInfo 用户信息
	*/
	public void updateUserInfo(TVK_UserInfo userInfo);

	/**
	 * Separate from closeAd, which closes the landing page, and from skipAd.
	 */
	public void cancelAd();

	/**
	 * 当广告被返回键或者home键打断的时候需要调用此方法
	 */
	public void closeAdVideoBySurfaceDestroy();

	/**
	 * On the pre-roll and mid-roll interfaces this is documented as clearing the playing-ad state
	 * when the ad is replayed.
	 */
	public void onClickReturn();
}
