package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One login credential: app id, key type (1 skey, 7 lskey, 9 circle, 100 WeChat), account and key.
 */
public final class LoginToken extends JceStruct
{
    public String TokenAppID = "";
    public byte TokenKeyType = 0;
    public String TokenUin = "";
    public byte[] TokenValue = null;
    public boolean IsMainLogin = false;

    static byte[] cache_TokenValue = new byte[1];

    public LoginToken()
    {
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.TokenAppID, 0);
        _os.write(this.TokenKeyType, 1);
        // A null account is written as empty, since tag 2 is required on read.
        _os.write(this.TokenUin == null ? "" : this.TokenUin, 2);
        _os.write(this.TokenValue, 3);
        _os.write(this.IsMainLogin, 4);
    }

    public void readFrom(JceInputStream _is)
    {
        this.TokenAppID = _is.readString(0, true);
        this.TokenKeyType = _is.read(this.TokenKeyType, 1, true);
        this.TokenUin = _is.readString(2, true);
        // cache_TokenValue only tells the read that this field is a byte array.
        this.TokenValue = _is.read(cache_TokenValue, 3, true);
        // The only optional tag.
        this.IsMainLogin = _is.read(this.IsMainLogin, 4, false);
    }
}
