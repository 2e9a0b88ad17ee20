/*
 * A read-only view of a video-info lookup: success flag and error code, play URL, format, size,
 * duration, download type and several XML forms. PlayManager reads getDownloadType to choose MP4
 * or HLS handling.
 */
package com.tencent.httpproxy.api;

import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;

public interface IGetvinfoResult {
	boolean isSuccess();
	String  getPlayURL();
	int 	getVideoFormat();
	long    getFileSize();
    int     getPaych();
    String  getCDNID();
    int     getDownloadType();
    int     getDuration();
    int     getErrorCode();
    int     getFragmentCount();
	
	ArrayList<VideoInfo.ReferFormat> getFormatList();
	VideoInfo.logoInfo getLogoInfo();
	String getXml();
	String getClipMp4Xml();
	
	String getPlayClipXml();
	String getPlayClipXmlOnline();
	
	int     getProgType();
}
