/*
 * User-setting reply: a required error code at tag 0 and a 16-bit status at tag 1.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMGetUserCfgResponse extends JceStruct
{
    public int errCode = 0;
    public short wUserStaus = 0;

    public DMGetUserCfgResponse()
    {
    }

    public DMGetUserCfgResponse(int errCode, short wUserStaus)
    {
        this.errCode = errCode;
        this.wUserStaus = wUserStaus;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.errCode, 0);
        _os.write(this.wUserStaus, 1);
    }

    public void readFrom(JceInputStream _is)
    {
        this.errCode = _is.read(this.errCode, 0, true);
        // The status is optional. If tag 1 is absent, the field keeps its current value, 0 on a
        // new instance.
        this.wUserStaus = _is.read(this.wUserStaus, 1, false);
    }
}
