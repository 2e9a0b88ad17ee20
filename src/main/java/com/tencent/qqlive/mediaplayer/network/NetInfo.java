package com.tencent.qqlive.mediaplayer.network;

/**
 * The network the device is on, as NetworkUtil reads it.
 */
public class NetInfo {
	/**
	 * These defaults mean no network and no operator until NetworkUtil.getNetInfo fills them in.
	 */
	public APN apn = APN.NO_NETWORK;
	/** MCC and MNC of the mobile operator, "" when there is none. */
	public String networkOperator = "";
}
