/*
 * Envelope for an outgoing call: a RequestHead struct at tag 0 and an opaque byte array body at
 * tag 1. writeTo always writes the head but writes the body only when it is non-null. readFrom
 * requires the head and treats the body as optional.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RequestCommand extends JceStruct {
    static byte[] cache_body;
    static RequestHead cache_head;
    public byte[] body;
    public RequestHead head;

    public RequestCommand() {
        this.head = null;
        this.body = null;
    }

    public RequestCommand(RequestHead requestHead, byte[] body) {
        this.head = null;
        this.body = null;
        this.head = requestHead;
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
        // The head and body prototypes are created once and shared by every instance. They only
        // tell the decoder which types to read; the one-byte array marks tag 1 as a byte-array
        // field.
        if (cache_head == null) {
            cache_head = new RequestHead();
        }
        this.head = (RequestHead) jceInputStream.read(cache_head, 0, true);
        if (cache_body == null) {
            cache_body = new byte[1];
            cache_body[0] = 0;
        }
        this.body = jceInputStream.read(cache_body, 1, false);
    }
}
