/*
 * Request that lists several target ids to register under one integer type, encoded as a JCE
 * struct with the type at tag 0 and the id list at tag 1. readFrom requires both tags.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DMRegistTargetIdMoreRequest extends JceStruct {
    static ArrayList<String> cache_vecIdList;
    public int wRegistType = 0;
    public ArrayList<String> vecIdList = null;

    public DMRegistTargetIdMoreRequest() {
    }

    public DMRegistTargetIdMoreRequest(int wRegistType, ArrayList<String> vecIdList) {
        this.wRegistType = wRegistType;
        this.vecIdList = vecIdList;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.wRegistType, 0);
        jceOutputStream.write(this.vecIdList, 1);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.wRegistType = jceInputStream.read(this.wRegistType, 0, true);
        // The static list is built once, on the first decode, and is shared by every instance. Its
        // single empty-string element only tells the decoder that the list holds strings.
        if (cache_vecIdList == null) {
            cache_vecIdList = new ArrayList<>();
            cache_vecIdList.add("");
        }
        this.vecIdList = (ArrayList) jceInputStream.read(cache_vecIdList, 1, true);
    }
}
