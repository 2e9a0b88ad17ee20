/*
 * Response carrying an error code at tag 0 and a list of ServerInfo entries at tag 1. writeTo
 * skips the list when it is null, and readFrom requires only the error code, so a reply with no
 * servers still decodes.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NACResponse extends JceStruct {
    static ArrayList<ServerInfo> cache_serverList;
    public int errCode;
    public ArrayList<ServerInfo> serverList;

    public NACResponse() {
        this.errCode = 0;
        this.serverList = null;
    }

    public NACResponse(int errCode, ArrayList<ServerInfo> serverList) {
        this.errCode = 0;
        this.serverList = null;
        this.errCode = errCode;
        this.serverList = serverList;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.errCode, 0);
        ArrayList<ServerInfo> list = this.serverList;
        if (list != null) {
            jceOutputStream.write(list, 1);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.errCode = jceInputStream.read(this.errCode, 0, true);
        // A static one-element list holding a default ServerInfo is built on the first decode and
        // reused by all instances. It tells the decoder that each element is a ServerInfo struct.
        if (cache_serverList == null) {
            cache_serverList = new ArrayList<>();
            cache_serverList.add(new ServerInfo());
        }
        this.serverList = (ArrayList) jceInputStream.read(cache_serverList, 1, false);
    }
}
