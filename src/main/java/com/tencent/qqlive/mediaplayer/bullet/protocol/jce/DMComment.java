/*
 * Holds one bullet comment as a JCE struct, with writeTo and readFrom mapping each field to a
 * fixed tag from 0 to 14. Both directions use the same tag numbers, so a field's tag must stay in
 * step with the peer's definition of the struct.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMComment extends JceStruct
{
    public long ddwCommentId = 0;
    public long ddwTargetId = 0;
    public String sContent = "";
    public long ddwUin = 0;
    public int dwIsFriend = 0;
    public int dwIsOp = 0;
    public int dwIsSelf = 0;
    public int dwTimePoint = 0;
    public int dwUpCount = 0;
    public long ddwPostTime = 0;
    public String strNickName = "";
    public String strHeadUrl = "";
    public String strQQHeadUrl = "";
    public String strGiftUrl = "";
    public int dwFirstTag = 0;

    public DMComment()
    {
    }

    /**
     * Assigns every field as given, so null strings are kept and later left out by writeTo.
     */
    public DMComment(long ddwCommentId, long ddwTargetId, String sContent, long ddwUin, int dwIsFriend, int dwIsOp, int dwIsSelf, int dwTimePoint, int dwUpCount, long ddwPostTime, String strNickName, String strHeadUrl, String strQQHeadUrl, String strGiftUrl, int dwFirstTag)
    {
        this.ddwCommentId = ddwCommentId;
        this.ddwTargetId = ddwTargetId;
        this.sContent = sContent;
        this.ddwUin = ddwUin;
        this.dwIsFriend = dwIsFriend;
        this.dwIsOp = dwIsOp;
        this.dwIsSelf = dwIsSelf;
        this.dwTimePoint = dwTimePoint;
        this.dwUpCount = dwUpCount;
        this.ddwPostTime = ddwPostTime;
        this.strNickName = strNickName;
        this.strHeadUrl = strHeadUrl;
        this.strQQHeadUrl = strQQHeadUrl;
        this.strGiftUrl = strGiftUrl;
        this.dwFirstTag = dwFirstTag;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.ddwCommentId, 0);
        _os.write(this.ddwTargetId, 1);
        // String fields are written only when non-null, so a null content, nickname or URL leaves
        // its tag out of the stream. Numeric fields are always written.
        if (null != this.sContent) {
            _os.write(this.sContent, 2);
        }
        _os.write(this.ddwUin, 3);
        _os.write(this.dwIsFriend, 4);
        _os.write(this.dwIsOp, 5);
        _os.write(this.dwIsSelf, 6);
        _os.write(this.dwTimePoint, 7);
        _os.write(this.dwUpCount, 8);
        _os.write(this.ddwPostTime, 9);
        if (null != this.strNickName) {
            _os.write(this.strNickName, 10);
        }
        if (null != this.strHeadUrl) {
            _os.write(this.strHeadUrl, 11);
        }
        if (null != this.strQQHeadUrl) {
            _os.write(this.strQQHeadUrl, 12);
        }
        if (null != this.strGiftUrl) {
            _os.write(this.strGiftUrl, 13);
        }
        _os.write(this.dwFirstTag, 14);
    }

    public void readFrom(JceInputStream _is)
    {
        // Every tag is read as optional. A numeric field missing from the stream keeps the value
        // passed as default, which is the field's current value (0 on a new instance).
        this.ddwCommentId = _is.read(this.ddwCommentId, 0, false);
        this.ddwTargetId = _is.read(this.ddwTargetId, 1, false);
        // Strings are read without a default argument, so their value for a missing tag comes from
        // JceInputStream rather than from the field initializer.
        this.sContent = _is.readString(2, false);
        this.ddwUin = _is.read(this.ddwUin, 3, false);
        this.dwIsFriend = _is.read(this.dwIsFriend, 4, false);
        this.dwIsOp = _is.read(this.dwIsOp, 5, false);
        this.dwIsSelf = _is.read(this.dwIsSelf, 6, false);
        this.dwTimePoint = _is.read(this.dwTimePoint, 7, false);
        this.dwUpCount = _is.read(this.dwUpCount, 8, false);
        this.ddwPostTime = _is.read(this.ddwPostTime, 9, false);
        this.strNickName = _is.readString(10, false);
        this.strHeadUrl = _is.readString(11, false);
        this.strQQHeadUrl = _is.readString(12, false);
        this.strGiftUrl = _is.readString(13, false);
        this.dwFirstTag = _is.read(this.dwFirstTag, 14, false);
    }
}
