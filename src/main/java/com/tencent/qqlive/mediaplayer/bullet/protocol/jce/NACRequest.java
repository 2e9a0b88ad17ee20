/*
 * Request holding one page context string at JCE tag 0. The field is optional in both directions:
 * a null context is left out of the encoding, and readFrom does not demand it.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NACRequest extends JceStruct {
    public String pageContext = "";

    public NACRequest() {
    }

    public NACRequest(String pageContext) {
        this.pageContext = pageContext;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        String context = this.pageContext;
        if (context != null) {
            jceOutputStream.write(context, 0);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.pageContext = jceInputStream.readString(0, false);
    }
}
