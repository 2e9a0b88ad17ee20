/*
 * One server entry: an address string at tag 0, required when decoding, and an integer network
 * mode at tag 1. The mode is optional and keeps its current value, 0 by default, when the tag is
 * absent.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ServerInfo extends JceStruct {
    public String ip = "";
    public int netMode;

    public ServerInfo() {
        this.netMode = 0;
    }

    public ServerInfo(String ip, int netMode) {
        this.netMode = 0;
        this.ip = ip;
        this.netMode = netMode;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ip, 0);
        jceOutputStream.write(this.netMode, 1);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.ip = jceInputStream.readString(0, true);
        this.netMode = jceInputStream.read(this.netMode, 1, false);
    }
}
