package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Head of every request: ids, the device (QUA), the login tokens and the page log. Tags 0-3 are
 * required on read.
 */
public final class RequestHead extends JceStruct
{
    public int requestId = 0;
    public int cmdId = 0;
    public String appId = "";
    public String guid = "";
    public QUA qua = null;
    public ArrayList<LoginToken> token = null;
    public LogReport logReport = null;

    static final QUA cache_qua = new QUA();
    static final ArrayList<LoginToken> cache_token = new ArrayList<LoginToken>();
    static final LogReport cache_logReport = new LogReport();
    static {
        // The one element tells the list read that its elements are LoginToken.
        cache_token.add(new LoginToken());
    }

    public RequestHead()
    {
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.requestId, 0);
        _os.write(this.cmdId, 1);
        _os.write(this.appId, 2);
        // A null guid is sent as empty, since tag 3 is required on read.
        _os.write(this.guid == null ? "" : this.guid, 3);
        // Tags 4 to 6 are optional and left out when null.
        if (null != this.qua) {
            _os.write(this.qua, 4);
        }
        if (null != this.token) {
            _os.write(this.token, 5);
        }
        if (null != this.logReport) {
            _os.write(this.logReport, 6);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        this.requestId = _is.read(this.requestId, 0, true);
        this.cmdId = _is.read(this.cmdId, 1, true);
        this.appId = _is.readString(2, true);
        this.guid = _is.readString(3, true);
        this.qua = (QUA)_is.read(cache_qua, 4, false);
        this.token = (ArrayList<LoginToken>)_is.read(cache_token, 5, false);
        this.logReport = (LogReport)_is.read(cache_logReport, 6, false);
    }
}
