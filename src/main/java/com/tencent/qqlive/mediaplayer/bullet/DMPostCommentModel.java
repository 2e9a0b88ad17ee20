/*
 * Sends like and new-comment requests for one content key through ProtocolManager without waiting
 * for a result. Each call takes a fresh request id that is not stored. If the key is null, a call
 * sends nothing; a null comment text does the same.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.protocol.IProtocolListener;
import com.tencent.qqlive.mediaplayer.bullet.protocol.ProtocolManager;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMLikeRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMPostCommentRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMPostCommentResponse;

public class DMPostCommentModel implements IProtocolListener {
    private String mDMContentKey = null;

    public DMPostCommentModel(String dmContentKey) {
        mDMContentKey = dmContentKey;
    }

    public void postLike(long ddwCommentId) { // 发送点赞
        if (mDMContentKey != null) {
            DMLikeRequest protocolRequest = new DMLikeRequest();
            protocolRequest.ddwCommentId = ddwCommentId;
            protocolRequest.DMContentKey = mDMContentKey;

            // The id is local, so a reply cannot be matched back to this particular like.
            int taskId = ProtocolManager.createRequestId();
            ProtocolManager.getInstance().sendRequest(taskId, protocolRequest, this);
        }
    }

    /**
     * dwTimePoint is sent unchanged as the comment's position; nothing is sent unless both the key
     * and the text are non-null.
     */
    public void postComment(String sContent, long dwTimePoint) {
        if (mDMContentKey != null && sContent != null) {
            DMPostCommentRequest protocolRequest = new DMPostCommentRequest();
            protocolRequest.sContent = sContent;
            protocolRequest.dwTimePoint = dwTimePoint;
            protocolRequest.DMContentKey = mDMContentKey;

            int taskId = ProtocolManager.createRequestId();
            ProtocolManager.getInstance().sendRequest(taskId, protocolRequest, this);
        }
    }

    @Override
    public void onProtocoRequestFinish(int taskId, int errorCode, JceStruct request, JceStruct response) {
        // Replies are told apart only by their response type, not by task id.
        if (response != null) {
            if (response instanceof DMPostCommentResponse) { // 发送评论返回
            }
        }
    }
}
