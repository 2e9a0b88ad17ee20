package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The client's device and build; every tag is optional. Null strings are left out.
 */
public final class QUA extends JceStruct
{
    public String platformVersion = "";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int versionCode = 0;
    public String versionName = "";
    public int platform = 0;
    public int markerId = 0;
    public int networkMode = 0;
    public String imei = "";
    public String imsi = "";
    public int densityDpi = 0;

    public QUA()
    {
    }

    public void writeTo(JceOutputStream _os)
    {
        // Strings are left out when null; ints are always written, as 0 when unset.
        if (null != this.platformVersion) {
            _os.write(this.platformVersion, 0);
        }
        _os.write(this.screenWidth, 1);
        _os.write(this.screenHeight, 2);
        _os.write(this.versionCode, 3);
        if (null != this.versionName) {
            _os.write(this.versionName, 4);
        }
        _os.write(this.platform, 5);
        _os.write(this.markerId, 6);
        _os.write(this.networkMode, 7);
        if (null != this.imei) {
            _os.write(this.imei, 8);
        }
        if (null != this.imsi) {
            _os.write(this.imsi, 9);
        }
        _os.write(this.densityDpi, 10);
    }

    /**
     * Tags must match writeTo and the server. All are optional, so data missing some of them still
     * reads.
     */
    public void readFrom(JceInputStream _is)
    {
        this.platformVersion = _is.readString(0, false);
        this.screenWidth = _is.read(this.screenWidth, 1, false);
        this.screenHeight = _is.read(this.screenHeight, 2, false);
        this.versionCode = _is.read(this.versionCode, 3, false);
        this.versionName = _is.readString(4, false);
        this.platform = _is.read(this.platform, 5, false);
        this.markerId = _is.read(this.markerId, 6, false);
        this.networkMode = _is.read(this.networkMode, 7, false);
        this.imei = _is.readString(8, false);
        this.imsi = _is.readString(9, false);
        this.densityDpi = _is.read(this.densityDpi, 10, false);
    }
}
