/*
 * Fetches bullet comment pages and the user's bullet setting from the server through
 * ProtocolManager, keeps the latest results, and notifies a listener on the main thread.
 * refreshData throttles list requests using the interval that came back with the previous reply,
 * while refreshUserConfig and setUserConfig read or write the setting through sendUserCfgRequest.
 * Both kinds of reply arrive in onProtocoRequestFinish, which tells them apart by the stored task
 * ids. It updates the shared fields while holding this object's lock and then posts the callback
 * to the main looper.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.protocol.IProtocolListener;
import com.tencent.qqlive.mediaplayer.bullet.protocol.ProtocolManager;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMComment;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMCommentListRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMCommentListResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMGetUserCfgRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMGetUserCfgResponse;

import java.util.ArrayList;

public class DMCommentModel implements IProtocolListener {
    private ArrayList<DMComment> commentList = new ArrayList<DMComment>();
    /**
     * Minimum gap before the next list request, in the units of the refresh clock: seconds for
     * live, dwTimeStamp units otherwise; 0 means no limit yet, so the first refresh always sends.
     */
    private int mNextTimerDur = 0;
    private int mUserStatus = 0;
    /**
     * Updated only from live list replies; stays at its initial value of 1 until the first
     * successful live response.
     */
    private long mLastStamp = 1;
    private int continueFlag;

    public static final int CAN_CONTINUE = 0; // 可以继续加载
    public static final int HIDE_BULLET = 1; // 隐藏弹幕
    public static final int CLOSE_BULLET = 2; // 关闭弹幕功能

    public interface IDMCommentModelListener { // 回调接口
        void onLoadCommentListFinish(); // 载入飘屏评论数据完成

        void onGetUserCfgFinish(int status); // 取得用户配置信息完成
    }

    /**
     * Holds -1 while no list request is pending; any other value blocks refreshData until the
     * matching reply clears it.
     */
    private int mCommentListRequest = -1; // 装载评论列表任务ID
    private int mUserCfgRequest = -1; // 用户设置请求任务ID
    private long mLastRefreshDataTime = 0;

    private final String mDMContentKey;// 弹幕内容KEY
    private final boolean isLive;// 是否为直播弹幕
    private IDMCommentModelListener mListener = null; // 回调对象
    private Handler mUIHandler;

    public DMCommentModel(String dmContentKey, Boolean isLiveRequest) {
        // Bound to the main looper, so listener callbacks reach the UI thread whichever thread
        // built the model or delivers replies.
        mUIHandler = new Handler(Looper.getMainLooper());
        mDMContentKey = dmContentKey;
        isLive = isLiveRequest;
    }

    /**
     * Sends at most one list request at a time, and only after the previous reply's interval has
     * passed. Example with mLastRefreshDataTime 100 and mNextTimerDur 30: a now of 120 gives a gap
     * of 20, so nothing is sent; 131 sends; 90 gives -10, and a clock that moved backwards also
     * sends.
     */
    public void refreshData(long dwTimeStamp) {
        synchronized (this) {
            if (mDMContentKey != null) {
                if (mCommentListRequest == -1) { // 没有正在装载的请求
                    long now = dwTimeStamp;
                    if (isLive) {// 直播使用当前系统时间
                        // Live throttling uses wall-clock seconds, although dwStartTime below
                        // still carries the caller's dwTimeStamp.
                        now = System.currentTimeMillis() / 1000;
                    }

                    if (now - mLastRefreshDataTime > mNextTimerDur || now - mLastRefreshDataTime < 0 || mNextTimerDur==0) { // 后台合理间隔
                        // 发协议
                        DMCommentListRequest protocolRequest = new DMCommentListRequest();
                        protocolRequest.DMContentKey = mDMContentKey;
                        protocolRequest.dwStartTime = dwTimeStamp;

                        // The id is stored before sending, so the reply can be matched and a
                        // second call in the meantime is held off by the -1 check.
                        mCommentListRequest = ProtocolManager.createRequestId();
                        if (isLive) {
                            ProtocolManager.getInstance().sendRequest(mCommentListRequest,
                                    59645, protocolRequest, this);

                            // The stored refresh time uses the same clock as the throttle check
                            // above, so the subtraction compares like units.
                            mLastRefreshDataTime = System.currentTimeMillis() / 1000;
                        } else {
                            ProtocolManager.getInstance().sendRequest(mCommentListRequest,
                                    59560, protocolRequest, this);
                            mLastRefreshDataTime = dwTimeStamp;
                        }
                    }
                }
            }
        }
    }

    /**
     * 取得用户配置信息
     */
    public void refreshUserConfig() {
        synchronized (this) {
            // Option type 0 asks the server for the current setting; the status argument is
            // ignored for this type.
            sendUserCfgRequest(0, 0);
        }
    }

    /**
     * 设置用户配置信息
     */
    public void setUserConfig(int bUserStaus) {
        synchronized (this) {
            // Option type 1 writes bUserStaus; the server's reply then updates mUserStatus and
            // fires onGetUserCfgFinish.
            sendUserCfgRequest(1, bUserStaus);
        }
    }

    /**
     * 取得评论列表
     */
    public ArrayList<DMComment> getCommentList() {
        synchronized (this) {
            // Returns the model's own list, not a copy; each successful list reply clears and
            // refills this same object.
            return commentList;
        }
    }

    /**
     * 取得用户配置的状态
     */
    public int getUserStatus() {
        return mUserStatus;
    }

    public long getLastStamp() {
        return mLastStamp;
    }

    public int getContinueFlag() {
        return continueFlag;
    }

    /**
     * 设置回调
     */
    public void setListener(IDMCommentModelListener listener) {
        mListener = listener;
    }

    /**
     * private inner function
     *
     * @param type 0==取得配置， 1==设置配置
     * @param bUserStaus 设置的用户状态的值，当type == 1 时参数有效
     */

    private void sendUserCfgRequest(int type, int bUserStaus) {
        // A null content key makes this a silent no-op, and no callback follows.
        if (mDMContentKey != null) {
            DMGetUserCfgRequest protocolRequest = new DMGetUserCfgRequest();
            protocolRequest.DMContentKey = mDMContentKey;
            protocolRequest.optionType = type;
            protocolRequest.userStaus = bUserStaus;

            // Overwrites any earlier pending id, so only the latest config request's reply is
            // handled; replies to older ids match neither field and are ignored.
            mUserCfgRequest = ProtocolManager.createRequestId();
            ProtocolManager.getInstance().sendRequest(mUserCfgRequest, protocolRequest, this);
        }
    }

    @Override
    public void onProtocoRequestFinish(int taskId, final int errorCode, final JceStruct request,
            final JceStruct response) {
        synchronized (this) {
            if (mUserCfgRequest == taskId) { // 拿到用户配置
                // The id is cleared before the result is checked, so a failed reply still allows a
                // new request.
                mUserCfgRequest = -1;
                if (errorCode == 0 && response != null) {
                    DMGetUserCfgResponse userCfgResponse = (DMGetUserCfgResponse) response;
                    if (userCfgResponse.errCode == 0) {
                        mUserStatus = userCfgResponse.wUserStaus;
                        // The Runnable reads mListener and mUserStatus when it runs on the main
                        // thread, not when it is posted.
                        mUIHandler.post(new Runnable() {
                            public void run() {
                                if (null != mListener) {
                                    mListener.onGetUserCfgFinish(mUserStatus);
                                }
                            }
                        });
                    }
                }
            } else if (mCommentListRequest == taskId) { // 请求评论列表
                // Clearing first lets refreshData send again even after an error; without it, one
                // failed reply would block all later list requests.
                mCommentListRequest = -1;

                if (errorCode == 0 && response != null) {
                    DMCommentListResponse protocolResponse = (DMCommentListResponse) response;
                    int errorCode_Result = protocolResponse.errCode;
                    // A non-zero server errCode leaves the previous list, interval and flags
                    // unchanged, and no listener call is made.
                    if (protocolResponse.errCode == 0) {
                        continueFlag = protocolResponse.bContinued;
                        if(isLive) {
                            // Live replies set the interval from dwLoopInterval and also record
                            // ddwLastStamp; other replies only set dwNextTimeDur and leave
                            // mLastStamp unchanged.
                            mNextTimerDur = protocolResponse.dwLoopInterval;
                            mLastStamp = protocolResponse.ddwLastStamp;
                        } else {
                            mNextTimerDur = protocolResponse.dwNextTimeDur;
                        }
                        // The list is replaced, not appended; a null commentList in the reply
                        // leaves it empty.
                        commentList.clear();
                        if (protocolResponse.commentList != null) {
                            commentList.addAll(protocolResponse.commentList);
                        }
                        mUIHandler.post(new Runnable() {
                            public void run() {
                                if (null != mListener) {
                                    mListener.onLoadCommentListFinish();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

}
