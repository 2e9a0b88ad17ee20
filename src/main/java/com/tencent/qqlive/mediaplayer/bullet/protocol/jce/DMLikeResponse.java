/*
 * Like reply: an error code at tag 0 and a nested DMComment at tag 1, both required when decoding.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMLikeResponse extends JceStruct
{
    public int errCode = 0;
    public DMComment stComment = null;

    public DMLikeResponse()
    {
    }

    public DMLikeResponse(int errCode, DMComment stComment)
    {
        this.errCode = errCode;
        this.stComment = stComment;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.errCode, 0);
        _os.write(this.stComment, 1);
    }

    /**
     * Prototype DMComment that tells JceInputStream which struct to decode at tag 1. It is created
     * on the first readFrom and shared by all instances.
     */
    static DMComment cache_stComment = null;

    public void readFrom(JceInputStream _is)
    {
        this.errCode = _is.read(this.errCode, 0, true);
        if (null == cache_stComment) {
            cache_stComment = new DMComment();
        }
        this.stComment = (DMComment)_is.read(cache_stComment, 1, true);
    }
}
