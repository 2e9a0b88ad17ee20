/*
 * Comment-list reply as a JCE struct with tags 0 to 5: error code, next duration, the list of
 * DMComment entries, last stamp, loop interval and a continuation flag.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DMCommentListResponse extends JceStruct
{
    public int errCode = 0;
    public int dwNextTimeDur = 0;
    public ArrayList<DMComment> commentList = null;
    public long ddwLastStamp = 0;
    public int dwLoopInterval = 0;
    public int bContinued = 0;

    public DMCommentListResponse()
    {
    }

    public DMCommentListResponse(int errCode, int dwNextTimeDur, ArrayList<DMComment> commentList, long ddwLastStamp, int dwLoopInterval, int bContinued)
    {
        this.errCode = errCode;
        this.dwNextTimeDur = dwNextTimeDur;
        this.commentList = commentList;
        this.ddwLastStamp = ddwLastStamp;
        this.dwLoopInterval = dwLoopInterval;
        this.bContinued = bContinued;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.errCode, 0);
        _os.write(this.dwNextTimeDur, 1);
        // A null list is left out of the stream, which matches the optional read of tag 2.
        if (null != this.commentList) {
            _os.write(this.commentList, 2);
        }
        _os.write(this.ddwLastStamp, 3);
        _os.write(this.dwLoopInterval, 4);
        _os.write(this.bContinued, 5);
    }

    /**
     * Shared prototype list whose single default DMComment tells JceInputStream which element type
     * to decode. It is built on the first readFrom and reused by every instance.
     */
    static ArrayList<DMComment> cache_commentList = null;

    public void readFrom(JceInputStream _is)
    {
        // Error code and next duration are required. The remaining tags are optional and fall back
        // to the current field values.
        this.errCode = _is.read(this.errCode, 0, true);
        this.dwNextTimeDur = _is.read(this.dwNextTimeDur, 1, true);
        if (null == cache_commentList)
        {
            cache_commentList = new ArrayList<DMComment>();
            DMComment defaultComment = new DMComment();
            cache_commentList.add(defaultComment);
        }
        this.commentList = (ArrayList<DMComment>)_is.read(cache_commentList, 2, false);
        this.ddwLastStamp = _is.read(this.ddwLastStamp, 3, false);
        this.dwLoopInterval = _is.read(this.dwLoopInterval, 4, false);
        this.bContinued = _is.read(this.bContinued, 5, false);
    }
}
