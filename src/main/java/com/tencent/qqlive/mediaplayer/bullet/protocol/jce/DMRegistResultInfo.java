/*
 * Carries one registration result: a string key and two integer fields, encoded as a JCE struct at
 * tags 0, 1 and 2. writeTo and readFrom use the same tag for each field, so each side can decode
 * what the other wrote.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMRegistResultInfo extends JceStruct {
    public String strDanMuKey = "";
    public int wDisplay;
    public int wOpened;

    public DMRegistResultInfo() {
        this.wOpened = 0;
        this.wDisplay = 0;
    }

    public DMRegistResultInfo(String strDanMuKey, int wOpened, int wDisplay) {
        this.wOpened = 0;
        this.wDisplay = 0;
        this.strDanMuKey = strDanMuKey;
        this.wOpened = wOpened;
        this.wDisplay = wDisplay;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        // The key at tag 0 is written only when it is non-null, and readFrom reads it as optional,
        // so leaving it null just drops the tag from the encoding.
        String key = this.strDanMuKey;
        if (key != null) {
            jceOutputStream.write(key, 0);
        }
        jceOutputStream.write(this.wOpened, 1);
        jceOutputStream.write(this.wDisplay, 2);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.strDanMuKey = jceInputStream.readString(0, false);
        this.wOpened = jceInputStream.read(this.wOpened, 1, false);
        this.wDisplay = jceInputStream.read(this.wDisplay, 2, false);
    }
}
