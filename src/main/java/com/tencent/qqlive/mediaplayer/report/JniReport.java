package com.tencent.qqlive.mediaplayer.report;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sender of the binary statistics report. Statistic fills the key/value fields, then
 * reportWithoutPrint sends them over TCP in the packet layout of
 * com.tencent.moduleupdate.ReportInfo: a 22-byte header (packet size, flag, cmd, seq, version,
 * data size, QQ, field count) followed by tag-length-value fields. The fields stay set until
 * clear(), so a failed send can be retried on another address with the same fields.
 */
public class JniReport {
	private static final String FILE_NAME = "JniReport.java";
	private static final String TAG = "JniReport";

	/**
	 * Only a label: Statistic.postHttpRequest ignores the host it is given and always sends to
	 * ConfigUrl.mdevstat_address (backup ConfigUrl.mdevstat_address_bk).
	 */
	public static final String REPORT_SERVER = "mdevstat";

	// reportWithoutPrint results; anything but REPORT_OK means the report was not sent.
	private static final int REPORT_OK = 0;
	/**
	 * Returned by reportWithoutPrint.
	 */
	private static final int ERR_BAD_ADDRESS = 1;
	private static final int ERR_UNKNOWN_HOST = 2;
	private static final int ERR_SEND_FAILED = 3;
	private static final int ERR_PACKET_TOO_LARGE = 4;

	// Header values as in ReportInfo.FillReportData.
	private static final int HEADER_SIZE = 22;
	/**
	 * Written as a big-endian int at offset 4 of the header.
	 */
	private static final int PACKET_FLAG = 11223344;
	private static final short PACKET_SEQ = 2;
	private static final short PACKET_VERSION = 2;
	/**
	 * A field's length is a 16-bit header value, so longer strings are cut to this many bytes.
	 */
	private static final int MAX_FIELD_LEN = 0xFFFF;
	/**
	 * Used when TencentVideo.getStaTimeout() is 0 or less, for both connecting and reading.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 3000;

	// Tags of the fields Statistic sets by name. 10 is the device id tag ReportInfo uses; the
	// others are tags no command in Statistic uses for its own keys.
	private static final short TAG_DEVICE_ID = 10;
	private static final short TAG_STA_GUID = 11;
	private static final short TAG_IMEI = 60;
	private static final short TAG_IMSI = 61;
	private static final short TAG_MAC = 62;
	private static final short TAG_MCC = 63;
	private static final short TAG_MNC = 64;
	private static final short TAG_NETWORK_TYPE = 65;
	private static final short TAG_RESOLUTION = 66;
	private static final short TAG_DEVICE_MODEL = 67;
	private static final short TAG_DEVICE_TYPE = 68;
	private static final short TAG_APP_CHANNEL_ID = 69;
	private static final short TAG_APP_VER = 70;
	private static final short TAG_OS_VERSION = 71;

	/**
	 * Time fields set through the static setTime/setTimeVal. They belong to the report being built
	 * and are cleared with the instance fields in clear().
	 */
	private static final Map<Short, byte[]> sTimeFields = new LinkedHashMap<Short, byte[]>();

	/**
	 * Insertion order is kept, so fields go out in the order they were first set; setting a tag
	 * again replaces its value in place. The static time fields are shared by every instance, and
	 * clear() on any instance drops them.
	 */
	private final Map<Short, byte[]> mFields = new LinkedHashMap<Short, byte[]>();
	private short mCommand = 0;
	private int mQQ = 0;

	private long mClickPlayButtonTime = 0;
	private long mBufferingStartTime = 0;
	private long mBufferingEndTime = 0;
	private long mDragStartTime = 0;
	private long mDragReleaseTime = 0;
	private long mDragEndTime = 0;
	private long mExitPlayerTime = 0;

	private final List<String> mBufferInfoList = new ArrayList<String>();

	/**
	 * The sender is plain Java, so reporting is always available.
	 */
	public static boolean getJniReportEnable() {
		return true;
	}

	/**
	 * Sets a time field to now.
	 */
	public static void setTime(short key) {
		long now = System.currentTimeMillis();
		// E.g. now = 5123 ms gives sec 5 and usec 123000.
		setTimeVal(key, now / 1000, (now % 1000) * 1000);
	}

	/**
	 * Sets a time field as seconds plus microseconds, sent as two 4-byte little-endian values.
	 */
	public static void setTimeVal(short key, long sec, long usec) {
		byte[] value = new byte[8];
		// Only the low 32 bits of each value are sent.
		putIntSmall(value, 0, (int) sec);
		putIntSmall(value, 4, (int) usec);
		synchronized (sTimeFields) {
			sTimeFields.put(key, value);
		}
	}

	/**
	 * Little-endian, e.g. 0x01020304 is sent as 04 03 02 01. Setting a tag again replaces the
	 * earlier value.
	 */
	public synchronized void setIntKV(short key, int value) {
		byte[] bytes = new byte[4];
		putIntSmall(bytes, 0, value);
		mFields.put(key, bytes);
	}

	/**
	 * A null value is sent as an empty string, as ReportInfo does.
	 */
	public synchronized void setStringKV(short key, String value) {
		mFields.put(key, toBytes(value));
	}

	/**
	 * Sent as 8 little-endian bytes.
	 */
	public synchronized void setLongKV(short key, long value) {
		byte[] bytes = new byte[8];
		putIntSmall(bytes, 0, (int) value);
		// Low word first, then the high word, which makes 8 little-endian bytes.
		putIntSmall(bytes, 4, (int) (value >>> 32));
		mFields.put(key, bytes);
	}

	public void setIMEI(String imei) {
		setStringKV(TAG_IMEI, imei);
	}

	public void setIMSI(String imsi) {
		setStringKV(TAG_IMSI, imsi);
	}

	public void setMAC(String mac) {
		setStringKV(TAG_MAC, mac);
	}

	public void setDeviceId(String deviceId) {
		setStringKV(TAG_DEVICE_ID, deviceId);
	}

	public void setDeviceResolution(String resolution) {
		setStringKV(TAG_RESOLUTION, resolution);
	}

	public void setDeviceModel(String model) {
		setStringKV(TAG_DEVICE_MODEL, model);
	}

	public void setStaGuid(String guid) {
		setStringKV(TAG_STA_GUID, guid);
	}

	public void setAppVer(String appVer) {
		setStringKV(TAG_APP_VER, appVer);
	}

	public void setOsVersion(String osVersion) {
		setStringKV(TAG_OS_VERSION, osVersion);
	}

	public void setMcc(int mcc) {
		setIntKV(TAG_MCC, mcc);
	}

	public void setMnc(int mnc) {
		setIntKV(TAG_MNC, mnc);
	}

	public void setNetworkType(int networkType) {
		setIntKV(TAG_NETWORK_TYPE, networkType);
	}

	public void setDeviceType(int deviceType) {
		setIntKV(TAG_DEVICE_TYPE, deviceType);
	}

	public void setAppChannelId(int channelId) {
		setIntKV(TAG_APP_CHANNEL_ID, channelId);
	}

	/**
	 * The QQ number goes into the 4-byte header field (as an unsigned 32-bit value). Anything that
	 * is not such a number is sent as 0.
	 */
	public synchronized void setQQ(String qq) {
		// Null, empty, negative, non-numeric and values above 32 bits all give 0.
		int value = 0;
		if (qq != null && qq.length() > 0) {
			try {
				long number = Long.parseLong(qq.trim());
				// E.g. "4294967295" becomes the int -1 and is sent as FF FF FF FF.
				if (number >= 0 && number <= 0xFFFFFFFFL) {
					value = (int) number;
				}
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		mQQ = value;
	}

	public synchronized void setCommand(short command) {
		mCommand = command;
	}

	public synchronized void setClickPlayButtonTime(long timeMs) {
		mClickPlayButtonTime = timeMs;
	}

	public synchronized long getClickPlayButtonTime() {
		return mClickPlayButtonTime;
	}

	public synchronized long[] getClickPlayButtonTimeVal() {
		return toTimeVal(mClickPlayButtonTime);
	}

	public synchronized void setBufferingStartTime(long timeMs) {
		mBufferingStartTime = timeMs;
	}

	public synchronized long getBufferingStartTime() {
		return mBufferingStartTime;
	}

	public synchronized long[] getBufferingStartTimeVal() {
		return toTimeVal(mBufferingStartTime);
	}

	public synchronized void setBufferingEndTime(long timeMs) {
		mBufferingEndTime = timeMs;
	}

	public synchronized long getBufferingEndTime() {
		return mBufferingEndTime;
	}

	public synchronized long[] getBufferingEndTimeVal() {
		return toTimeVal(mBufferingEndTime);
	}

	public synchronized long getDragStartTime() {
		return mDragStartTime;
	}

	public synchronized long[] getDragStartTimeVal() {
		return toTimeVal(mDragStartTime);
	}

	public synchronized long getDragReleaseTime() {
		return mDragReleaseTime;
	}

	public synchronized long[] getDragReleaseTimeVal() {
		return toTimeVal(mDragReleaseTime);
	}

	public synchronized void setDragEndTime(long timeMs) {
		mDragEndTime = timeMs;
	}

	public synchronized long getDragEndTime() {
		return mDragEndTime;
	}

	public synchronized long[] getDragEndTimeVal() {
		return toTimeVal(mDragEndTime);
	}

	public synchronized long getExitPlayerTime() {
		return mExitPlayerTime;
	}

	public synchronized long[] getExitPlayerTimeVal() {
		return toTimeVal(mExitPlayerTime);
	}

	/**
	 * Clears the playback time points after they were copied into a report.
	 */
	public synchronized void resetTime() {
		// The report fields and the stall list are left as they are.
		mClickPlayButtonTime = 0;
		mBufferingStartTime = 0;
		mBufferingEndTime = 0;
		mDragStartTime = 0;
		mDragReleaseTime = 0;
		mDragEndTime = 0;
		mExitPlayerTime = 0;
	}

	/**
	 * Records one stall of the current playback.
	 */
	public synchronized void addBufferInfo(int position, int duration, int playerCacheSize,
			int downloadCacheSize, int totalSize, int signalStrength) {
		// Entries hold only ints, so ',' and ';' stay unambiguous as separators.
		mBufferInfoList.add(position + "," + duration + "," + playerCacheSize + ","
				+ downloadCacheSize + "," + totalSize + "," + signalStrength);
	}

	/**
	 * The recorded stalls as "position,duration,playerCache,downloadCache,total,signal" entries
	 * joined by ';', or "" when there were none.
	 */
	public synchronized String converBufferInfo() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mBufferInfoList.size(); i++) {
			if (i > 0) {
				sb.append(';');
			}
			sb.append(mBufferInfoList.get(i));
		}
		return sb.toString();
	}

	public synchronized void clearBufferingList() {
		mBufferInfoList.clear();
	}

	/**
	 * Drops every field of the report built so far, including the static time fields.
	 */
	public synchronized void clear() {
		// The time points and the stall list are not touched.
		mFields.clear();
		mCommand = 0;
		mQQ = 0;
		synchronized (sTimeFields) {
			sTimeFields.clear();
		}
	}

	/**
	 * Sends the fields set so far to host:port over TCP and keeps them. Returns 0 when the whole
	 * packet was written; otherwise 1 (no address), 2 (unknown host), 3 (connect or write failed
	 * or timed out) or 4 (packet too large), which Statistic takes as a failed report (retry,
	 * backup address, local cache). The packet is built under the lock and sent outside it, so
	 * the player thread setting time points is not held up by the network.
	 */
	public int reportWithoutPrint(String host, short port) {
		// The short is read as unsigned, so (short) -1 means port 65535; port 0 is rejected.
		int portNumber = port & 0xFFFF;
		if (host == null || host.length() == 0 || portNumber == 0) {
			return ERR_BAD_ADDRESS;
		}

		// Built before the host is resolved, so a packet that is too large fails without any
		// network work.
		byte[] packet = buildPacket();
		if (packet == null) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "report packet too large");
			return ERR_PACKET_TOO_LARGE;
		}

		int timeout = TencentVideo.getStaTimeout();
		if (timeout <= 0) {
			timeout = DEFAULT_TIMEOUT_MS;
		}

		// The constructor resolves the name, which may block on DNS; a name that cannot be
		// resolved returns 2.
		InetSocketAddress address = new InetSocketAddress(host, portNumber);
		if (address.isUnresolved()) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "unknown report host " + host);
			return ERR_UNKNOWN_HOST;
		}

		// Same timeout for connect and read; no reply is read.
		Socket socket = new Socket();
		try {
			socket.setSoTimeout(timeout);
			socket.connect(address, timeout);
			OutputStream ops = socket.getOutputStream();
			ops.write(packet);
			ops.flush();
			// Success means the bytes were written and flushed; the finally block still closes the
			// socket.
			return REPORT_OK;
		} catch (IOException e) {
			LogUtil.printTag(FILE_NAME, 0, 20, TAG, "send to " + host + ":" + portNumber
					+ " failed: " + e.toString());
			return ERR_SEND_FAILED;
		} finally {
			// The result is already decided, so a failed close does not change it.
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * Header (ReportInfo layout): packet size int big-endian, flag int big-endian, cmd short
	 * big-endian, seq short little-endian, version short big-endian, data size short
	 * little-endian, QQ int big-endian, field count short little-endian. Then each field: tag and
	 * length as little-endian shorts, then the value bytes. Returns null when the fields do not
	 * fit the 16-bit data size.
	 */
	private synchronized byte[] buildPacket() {
		// Lock order is this, then sTimeFields, as in clear(); keep it that way to avoid a
		// deadlock. The copy lets the maps change while the packet is sent.
		Map<Short, byte[]> fields = new LinkedHashMap<Short, byte[]>(mFields);
		synchronized (sTimeFields) {
			// Time fields are added last, so they replace an instance field that has the same tag.
			fields.putAll(sTimeFields);
		}

		int dataSize = 0;
		Iterator<Map.Entry<Short, byte[]>> iter = fields.entrySet().iterator();
		while (iter.hasNext()) {
			// 4 is the tag plus length shorts. E.g. one 8-byte time field and one int field give
			// dataSize 20 and a packet of 42 bytes.
			dataSize += 4 + iter.next().getValue().length;
		}
		// Both values must fit their 16-bit header fields.
		if (dataSize > 0xFFFF || fields.size() > 0xFFFF) {
			return null;
		}

		byte[] packet = new byte[HEADER_SIZE + dataSize];
		int pos = 0;
		// The packet size includes the 22 header bytes: size 0-3, flag 4-7, cmd 8-9, seq 10-11,
		// version 12-13, data size 14-15, QQ 16-19, count 20-21.
		pos = putInt(packet, pos, HEADER_SIZE + dataSize);
		pos = putInt(packet, pos, PACKET_FLAG);
		pos = putShort(packet, pos, mCommand);
		pos = putShortSmall(packet, pos, PACKET_SEQ);
		pos = putShort(packet, pos, PACKET_VERSION);
		// The cast keeps the low 16 bits, so 0xFFFF is sent as FF FF.
		pos = putShortSmall(packet, pos, (short) dataSize);
		pos = putInt(packet, pos, mQQ);
		pos = putShortSmall(packet, pos, (short) fields.size());

		iter = fields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Short, byte[]> entry = iter.next();
			byte[] value = entry.getValue();
			// Values are at most 0xFFFF bytes, because strings are cut by toBytes and numbers are
			// 4 or 8 bytes.
			pos = putShortSmall(packet, pos, entry.getKey().shortValue());
			pos = putShortSmall(packet, pos, (short) value.length);
			System.arraycopy(value, 0, packet, pos, value.length);
			pos += value.length;
		}
		return packet;
	}

	/**
	 * UTF-8 bytes, cut to the 16-bit length limit of a field.
	 */
	private static byte[] toBytes(String value) {
		if (value == null) {
			return new byte[0];
		}
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		// The cut is by bytes, so a multi-byte UTF-8 character at the limit may be split.
		if (bytes.length > MAX_FIELD_LEN) {
			byte[] cut = new byte[MAX_FIELD_LEN];
			System.arraycopy(bytes, 0, cut, 0, MAX_FIELD_LEN);
			bytes = cut;
		}
		return bytes;
	}

	/**
	 * Returns {seconds, microseconds}, e.g. 1500 ms gives {1, 500000}.
	 */
	private static long[] toTimeVal(long timeMs) {
		return new long[] {timeMs / 1000, (timeMs % 1000) * 1000};
	}

	/**
	 * Big-endian: 0x01020304 is written as 01 02 03 04. Returns the next write position.
	 */
	private static int putInt(byte[] b, int pos, int x) {
		b[pos] = (byte) (x >> 24);
		b[pos + 1] = (byte) (x >> 16);
		b[pos + 2] = (byte) (x >> 8);
		b[pos + 3] = (byte) x;
		return pos + 4;
	}

	/**
	 * Little-endian: 0x01020304 is written as 04 03 02 01.
	 */
	private static int putIntSmall(byte[] b, int pos, int x) {
		b[pos] = (byte) x;
		b[pos + 1] = (byte) (x >> 8);
		b[pos + 2] = (byte) (x >> 16);
		b[pos + 3] = (byte) (x >> 24);
		return pos + 4;
	}

	/**
	 * Big-endian, high byte first.
	 */
	private static int putShort(byte[] b, int pos, short s) {
		b[pos] = (byte) (s >> 8);
		b[pos + 1] = (byte) s;
		return pos + 2;
	}

	/**
	 * Little-endian, low byte first.
	 */
	private static int putShortSmall(byte[] b, int pos, short s) {
		b[pos] = (byte) s;
		b[pos + 1] = (byte) (s >> 8);
		return pos + 2;
	}
}
