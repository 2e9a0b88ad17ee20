package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Where in the app a request comes from (CriticalPathLog); every tag is optional, null strings
 * are left out.
 */
public final class LogReport extends JceStruct
{
    public String callType = "";
    public String from = "";
    public String pageId = "";
    public String refPageId = "";
    public int pageStep = 0;
    public String vid = "";
    public String pid = "";
    public int isAuto = 0;
    public String mid = "";

    public LogReport()
    {
    }

    public void writeTo(JceOutputStream _os)
    {
        // The array index is the tag, so this order must stay tags 0 to 3.
        String[] texts = { callType, from, pageId, refPageId };
        for (int i = 0; i < texts.length; i++) {
            if (null != texts[i]) {
                _os.write(texts[i], i);
            }
        }
        // Ints are always written; only null strings are left out.
        _os.write(this.pageStep, 4);
        if (null != this.vid) {
            _os.write(this.vid, 5);
        }
        if (null != this.pid) {
            _os.write(this.pid, 6);
        }
        _os.write(this.isAuto, 7);
        if (null != this.mid) {
            _os.write(this.mid, 8);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        // Every tag is optional on read, so a missing one does not fail the read.
        this.callType = _is.readString(0, false);
        this.from = _is.readString(1, false);
        this.pageId = _is.readString(2, false);
        this.refPageId = _is.readString(3, false);
        this.pageStep = _is.read(this.pageStep, 4, false);
        this.vid = _is.readString(5, false);
        this.pid = _is.readString(6, false);
        this.isAuto = _is.read(this.isAuto, 7, false);
        this.mid = _is.readString(8, false);
    }
}
