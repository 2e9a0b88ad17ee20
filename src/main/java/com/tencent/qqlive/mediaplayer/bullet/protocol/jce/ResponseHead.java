/*
 * Header of a response: request id, command id, error code and a user id string at tags 0 to 3, in
 * the same order in writeTo and readFrom. readFrom marks all four tags as required, so a stream
 * that lacks any of them fails to decode.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ResponseHead extends JceStruct {
    public int cmdId;
    public int errCode;
    public int requestId;
    public String sUserid;

    /**
     * The no-argument constructor sets the three ints to zero and the user id to an empty string;
     * a successful readFrom replaces all four.
     */
    public ResponseHead() {
        this.requestId = 0;
        this.cmdId = 0;
        this.errCode = 0;
        this.sUserid = "";
    }

    public ResponseHead(int requestId, int cmdId, int errCode, String sUserid) {
        this.requestId = 0;
        this.cmdId = 0;
        this.errCode = 0;
        this.sUserid = "";
        this.requestId = requestId;
        this.cmdId = cmdId;
        this.errCode = errCode;
        this.sUserid = sUserid;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.requestId, 0);
        jceOutputStream.write(this.cmdId, 1);
        jceOutputStream.write(this.errCode, 2);
        jceOutputStream.write(this.sUserid, 3);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.requestId = jceInputStream.read(this.requestId, 0, true);
        this.cmdId = jceInputStream.read(this.cmdId, 1, true);
        this.errCode = jceInputStream.read(this.errCode, 2, true);
        this.sUserid = jceInputStream.readString(3, true);
    }
}
