/*
 * Response to the multi-id registration: an error code at tag 0 and a map from key string to
 * DMRegistResultInfo at tag 1. readFrom requires the error code but accepts a missing map, which
 * matches writeTo leaving tag 1 out when stMap is null.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class DMRegistTargetIdMoreResponse extends JceStruct {
    static Map<String, DMRegistResultInfo> cache_stMap;
    public int errCode;
    public Map<String, DMRegistResultInfo> stMap;

    public DMRegistTargetIdMoreResponse() {
        this.errCode = 0;
        this.stMap = null;
    }

    public DMRegistTargetIdMoreResponse(int errCode, Map<String, DMRegistResultInfo> stMap) {
        this.errCode = 0;
        this.stMap = null;
        this.errCode = errCode;
        this.stMap = stMap;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.errCode, 0);
        Map<String, DMRegistResultInfo> map = this.stMap;
        if (map != null) {
            jceOutputStream.write(map, 1);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.errCode = jceInputStream.read(this.errCode, 0, true);
        // The shared static map is created on the first decode. Its one entry, an empty key with a
        // default DMRegistResultInfo, only tells the decoder to read string keys and that struct
        // as values.
        if (cache_stMap == null) {
            cache_stMap = new HashMap<>();
            cache_stMap.put("", new DMRegistResultInfo());
        }
        this.stMap = (Map) jceInputStream.read(cache_stMap, 1, false);
    }
}
