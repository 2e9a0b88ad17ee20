/*
 * Post request carrying a content key, comment text and a time point at JCE tags 0 to 2.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMPostCommentRequest extends JceStruct
{
    public String DMContentKey = "";
    public String sContent = "";
    public long dwTimePoint = 0;

    public DMPostCommentRequest()
    {
    }

    public DMPostCommentRequest(String DMContentKey, String sContent, long dwTimePoint)
    {
        this.DMContentKey = DMContentKey;
        this.sContent = sContent;
        this.dwTimePoint = dwTimePoint;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.DMContentKey, 0);
        // A null text is left out of the stream. Decoding treats tag 1 as optional, so such a
        // request still parses.
        if (null != this.sContent) {
            _os.write(this.sContent, 1);
        }
        _os.write(this.dwTimePoint, 2);
    }

    public void readFrom(JceInputStream _is)
    {
        // Only the content key is required. The time point keeps its current value when absent.
        this.DMContentKey = _is.readString(0, true);
        this.sContent = _is.readString(1, false);
        this.dwTimePoint = _is.read(this.dwTimePoint, 2, false);
    }
}
