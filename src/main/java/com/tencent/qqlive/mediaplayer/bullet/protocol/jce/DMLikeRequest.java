/*
 * Like request carrying a content key and a comment id at JCE tags 0 and 1.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMLikeRequest extends JceStruct
{
    public String DMContentKey = "";
    public long ddwCommentId = 0;

    public DMLikeRequest()
    {
    }

    public DMLikeRequest(String DMContentKey, long ddwCommentId)
    {
        this.DMContentKey = DMContentKey;
        this.ddwCommentId = ddwCommentId;
    }

    public void writeTo(JceOutputStream _os)
    {
        // The key is written unconditionally, unlike DMComment's null-checked strings.
        _os.write(this.DMContentKey, 0);
        _os.write(this.ddwCommentId, 1);
    }

    public void readFrom(JceInputStream _is)
    {
        // Both tags are required when decoding.
        this.DMContentKey = _is.readString(0, true);
        this.ddwCommentId = _is.read(this.ddwCommentId, 1, true);
    }
}
