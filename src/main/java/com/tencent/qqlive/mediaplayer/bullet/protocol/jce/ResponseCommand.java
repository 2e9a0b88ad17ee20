/*
 * Envelope for an incoming reply, with the same layout as RequestCommand: a ResponseHead at tag 0,
 * which must be present when decoding, and an optional byte array body at tag 1, which writeTo
 * omits when it is null.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ResponseCommand extends JceStruct {
    static byte[] cache_body;
    static ResponseHead cache_head;
    public byte[] body;
    public ResponseHead head;

    public ResponseCommand() {
        this.head = null;
        this.body = null;
    }

    public ResponseCommand(ResponseHead responseHead, byte[] body) {
        this.head = null;
        this.body = null;
        this.head = responseHead;
        this.body = body;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.head, 0);
        byte[] data = this.body;
        if (data != null) {
            jceOutputStream.write(data, 1);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        // The static head and body templates are allocated lazily on the first decode and then
        // reused. The decoder uses them only to learn the types at tags 0 and 1.
        if (cache_head == null) {
            cache_head = new ResponseHead();
        }
        this.head = (ResponseHead) jceInputStream.read(cache_head, 0, true);
        if (cache_body == null) {
            cache_body = new byte[1];
            cache_body[0] = 0;
        }
        this.body = jceInputStream.read(cache_body, 1, false);
    }
}
