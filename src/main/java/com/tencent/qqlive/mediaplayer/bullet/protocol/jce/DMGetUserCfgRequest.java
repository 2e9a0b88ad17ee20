/*
 * User-setting request carrying a content key, an option type and a status under JCE tags 0 to 2.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DMGetUserCfgRequest extends JceStruct
{
    public String DMContentKey = "";
    public int optionType = 0;
    public int userStaus = 0;

    public DMGetUserCfgRequest()
    {
    }

    public DMGetUserCfgRequest(String DMContentKey, int optionType, int userStaus)
    {
        this.DMContentKey = DMContentKey;
        this.optionType = optionType;
        this.userStaus = userStaus;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.DMContentKey, 0);
        _os.write(this.optionType, 1);
        _os.write(this.userStaus, 2);
    }

    public void readFrom(JceInputStream _is)
    {
        // All three tags are read as required, unlike most fields of the reply structs.
        this.DMContentKey = _is.readString(0, true);
        this.optionType = _is.read(this.optionType, 1, true);
        this.userStaus = _is.read(this.userStaus, 2, true);
    }
}
