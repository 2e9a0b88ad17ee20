/*
 * Comment-list request serialized as a JCE struct with tags 0 to 4: content key, start time,
 * first-request flag and two row counts.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMCommentListRequest extends JceStruct
{
    public String DMContentKey = "";
    public long dwStartTime = 0;
    public int dwFirstReq = 0;
    public int dwDMRowOfNormal = 0;
    public int dwDWRowOfSpacer = 0;

    public DMCommentListRequest()
    {
    }

    public DMCommentListRequest(String DMContentKey, long dwStartTime, int dwFirstReq, int dwDMRowOfNormal, int dwDWRowOfSpacer)
    {
        this.DMContentKey = DMContentKey;
        this.dwStartTime = dwStartTime;
        this.dwFirstReq = dwFirstReq;
        this.dwDMRowOfNormal = dwDMRowOfNormal;
        this.dwDWRowOfSpacer = dwDWRowOfSpacer;
    }

    public void writeTo(JceOutputStream _os)
    {
        // All five fields are written unconditionally, including the key string at tag 0.
        _os.write(this.DMContentKey, 0);
        _os.write(this.dwStartTime, 1);
        _os.write(this.dwFirstReq, 2);
        _os.write(this.dwDMRowOfNormal, 3);
        _os.write(this.dwDWRowOfSpacer, 4);
    }

    public void readFrom(JceInputStream _is)
    {
        // The content key and start time are required when decoding. The other three fields are
        // optional and keep their current values if absent.
        this.DMContentKey = _is.readString(0, true);
        this.dwStartTime = _is.read(this.dwStartTime, 1, true);
        this.dwFirstReq = _is.read(this.dwFirstReq, 2, false);
        this.dwDMRowOfNormal = _is.read(this.dwDMRowOfNormal, 3, false);
        this.dwDWRowOfSpacer = _is.read(this.dwDWRowOfSpacer, 4, false);
    }
}
