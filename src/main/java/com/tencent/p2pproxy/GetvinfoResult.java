package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;

/**
 * Video-info result of the p2p proxy, made from the object the library passes with its play-info
 * callback.
 */
public class GetvinfoResult implements IGetvinfoResult {
	/**
	 * Every getter forwards here. This is never null, because fromRefObject wraps only an object
	 * that passed instanceof, and null never passes.
	 */
	private final IGetvinfoResult mInfo;

	private GetvinfoResult(IGetvinfoResult info) {
		mInfo = info;
	}

	/**
	 * @return the result for refObject, or null when it is not a video-info result
	 */
	public static GetvinfoResult fromRefObject(Object refObject) {
		// An existing wrapper is returned as it is. Wrapping it again would add one more
		// forwarding layer each time it passes through.
		if (refObject instanceof GetvinfoResult) {
			return (GetvinfoResult) refObject;
		}
		// A null refObject fails both instanceof tests and gives null.
		if (refObject instanceof IGetvinfoResult) {
			return new GetvinfoResult((IGetvinfoResult) refObject);
		}
		return null;
	}

	public boolean isSuccess() {
		return mInfo.isSuccess();
	}

	public String getPlayURL() {
		return mInfo.getPlayURL();
	}

	public int getVideoFormat() {
		return mInfo.getVideoFormat();
	}

	public long getFileSize() {
		return mInfo.getFileSize();
	}

	public int getPaych() {
		return mInfo.getPaych();
	}

	public String getCDNID() {
		return mInfo.getCDNID();
	}

	public int getDownloadType() {
		return mInfo.getDownloadType();
	}

	public int getDuration() {
		return mInfo.getDuration();
	}

	public int getErrorCode() {
		return mInfo.getErrorCode();
	}

	public int getFragmentCount() {
		return mInfo.getFragmentCount();
	}

	public ArrayList<VideoInfo.ReferFormat> getFormatList() {
		return mInfo.getFormatList();
	}

	public VideoInfo.logoInfo getLogoInfo() {
		return mInfo.getLogoInfo();
	}

	public String getXml() {
		return mInfo.getXml();
	}

	public String getClipMp4Xml() {
		return mInfo.getClipMp4Xml();
	}

	public String getPlayClipXml() {
		return mInfo.getPlayClipXml();
	}

	public String getPlayClipXmlOnline() {
		return mInfo.getPlayClipXmlOnline();
	}

	public int getProgType() {
		return mInfo.getProgType();
	}
}
