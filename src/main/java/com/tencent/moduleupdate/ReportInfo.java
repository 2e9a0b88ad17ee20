/*
 * Sends one report, described by the caller's values (error code, type, step, server type, two
 * version strings, a name and a speed), in up to two ways: an optional key-value event through
 * StatServiceImpl, and a binary packet written over TCP to the host and port in ConfigUrl. Report
 * is the entry point. It starts a worker thread that saves local info and picks the event path by
 * a random percentage. The same thread then builds the packet with FillReportData and sends it
 * with sendReportData. Both paths read app, device and SDK details from the local info of a
 * LoadConfig, which is created lazily if none was set.
 */
package com.tencent.moduleupdate;

import android.content.Context;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.report.MtaOptions;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.Random;

public class ReportInfo {
    /**
     * Tag passed to every LogUtil call in this class.
     */
    private final static String FILENAME = "ReportInfo.java";

    /**
     * Property keys for the key-value event built by MTAReport and addGeneralPara.
     */
    private final static String GUID = "guid";
    private final static String APP_ID = "biz_type";
    private final static String APP_VER = "app";
    private final static String DOWN_SPEED = "down_speed";
    private final static String ERR_CODE = "err_code";

    private final static String PROXY_VER_BEFORE = "proxy_ver_before";
    private final static String PROXY_VER_AFTER = "proxy_ver_after";
    private final static String PROXY_VER = "proxy_ver";

    private final static String DEVID = "devid";
    private final static String SO_FILE_NAME = "so_file_name";
    private final static String REPORT_TYPE = "report_type";
    private final static String REPORT_STEP = "step";
    private final static String SERVER_TYPE = "server_type";
    private final static String SDK_VER = "sdk_ver";

    /**
     * MTAReport sends only while this is set; when it is null the properties are still built but
     * nothing goes out.
     */
    private Context mContext = null;
    private Random mRandom = new Random();

    /**
     * Holds the connection most recently opened by sendReportData; each send replaces it.
     */
    private Socket socket;

    /**
     * Percentage checked in Report against a draw of 0 to 99; the default 0 means the event path
     * never runs.
     */
    private int mRandomMTAReport = 0;

    private LoadConfig mLoadConfig;

    /**
     * A value of 0 or below turns the event path off; 100 or above makes it run on every Report.
     */
    public void setRandomMTAReport(int randomMTAReport) {
        mRandomMTAReport = randomMTAReport;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setLoadConfig(LoadConfig loadConfig) {
        mLoadConfig = loadConfig;
    }

    /**
     * Creates a default LoadConfig on first use when setLoadConfig was never called. Every field
     * source here goes through this method, including calls from the worker thread in Report.
     */
    private LoadConfig getLoadConfig() {
        if (mLoadConfig == null) {
            mLoadConfig = new LoadConfig();
        }
        return mLoadConfig;
    }

    /**
     * Builds shared fields plus per-call values and sends them as the BOSS_CMD_MODULEUPDATE event.
     * Null strings become empty strings, and download speed is stored as an Integer rather than a
     * string.
     */
    public void MTAReport(int err, int reportType, int reportStep,
                          int serverType, String proxyVersionBeforeString,
                          String proxyVersionAfterString,
                          String moduleNameString, int downloadSpeed) {
        // A fresh Properties object per call, so values from one report never carry into the next.
        Properties proVV = new Properties();
        addGeneralPara(proVV);

        proVV.put(ERR_CODE, String.valueOf(err));
        proVV.put(REPORT_TYPE, String.valueOf(reportType));
        proVV.put(REPORT_STEP, String.valueOf(reportStep));
        proVV.put(SERVER_TYPE, String.valueOf(serverType));
        proVV.put(PROXY_VER_BEFORE, proxyVersionBeforeString == null ? "" : proxyVersionBeforeString);
        proVV.put(PROXY_VER_AFTER, proxyVersionAfterString == null ? "" : proxyVersionAfterString);
        proVV.put(SO_FILE_NAME, moduleNameString == null ? "" : moduleNameString);
        proVV.put(DOWN_SPEED, downloadSpeed);

        if (mContext != null) {
            StatServiceImpl.trackCustomKVEvent(mContext, BOSS_CMD_MODULEUPDATE, proVV, MtaOptions.getMtaSpecifInfo());
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[MTAReport] 上报完成 :"
                    + moduleNameString);
        }
    }

    /**
     * Adds the fields that the binary packet also carries: app version, the fixed proxy version
     * text, device id, guid, SDK version and app id, each read fresh from the local info.
     */
    private void addGeneralPara(Properties props) {
        props.put(APP_VER, getLoadConfig().getLocalInfo()
                .getAppVersionNameString());
        // Same fixed text as field 3103 in the binary packet.
        props.put(PROXY_VER, "1.1.0.14");
        props.put(DEVID, getLoadConfig().getLocalInfo().getDeviceIDString());
        props.put(GUID, getLoadConfig().getLocalInfo().getGuidString());
        props.put(SDK_VER, getLoadConfig().getLocalInfo().getSdkVersionString());
        props.put(APP_ID, getLoadConfig().getLocalInfo().getAppIDString());
    }

    /**
     * Returns at once, because the work runs on a new thread for each call. The outer catch covers
     * only failures to create or start that thread.
     */
    public void Report(final int err, final int reportType, final int reportStep,
                       final int serviceType, final String proxyVersionBeforeString,
                       final String proxyVersionAfterString,
                       final String moduleNameString, final int downloadSpeed) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs outside the inner try, so an exception thrown here is not caught
                    // by it, and neither report is sent.
                    getLoadConfig().SaveLocalInfo();
                    try {
                        // nextInt(100) gives 0 to 99, so with mRandomMTAReport at 25 the event
                        // goes out on draws 0 to 24, about one call in four.
                        if (mRandom.nextInt(100) < mRandomMTAReport) {
                            MTAReport(err, reportType, reportStep, serviceType,
                                    proxyVersionBeforeString,
                                    proxyVersionAfterString,
                                    moduleNameString, downloadSpeed);
                        }

                        // The packet is built and sent on every call, whether or not the event was
                        // sent. Any failure while building or sending is swallowed by the empty
                        // catch below.
                        byte[] packetByte = FillReportData(err, reportType,
                                reportStep, serviceType,
                                proxyVersionBeforeString,
                                proxyVersionAfterString,
                                moduleNameString, downloadSpeed);
                        sendReportData(packetByte, ConfigUrl.mdevstat_address, ConfigUrl.mdevstat_address_port);
                    } catch (Throwable e1) {
                    }
                }
            }).start();
        } catch (Throwable e) {
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[Report] 上报发生错误 " + e.toString());
        }
    }

    /**
     * Builds a 22-byte header followed by 14 fields. Each field is a 2-byte id and a 2-byte
     * length, both little-endian, then the value: a 4-byte little-endian int or the string's
     * bytes. dataSize and fieldCount grow as each field is made. Adding a field therefore needs
     * both counters raised and a matching copy in the data assembly below.
     */
    private byte[] FillReportData(int err, int reportType, int reportStep,
                                  int serviceType, String proxyVersionBeforeString,
                                  String proxyVersionAfterString,
                                  String moduleNameString, int downloadSpeed) {
        // Header constants: flag, command and version are written big-endian, the sequence
        // little-endian.
        int flag = 11223344;
        byte[] flagByte = putInt(flag);
        short cmd = 31;
        byte[] cmdByte = putShort(cmd);
        byte[] seqByte = putShortSmall((short) 2);
        byte[] versionByte = putShort((short) 2);
        // Sum of the header parts copied below: 4 packet size + 4 flag + 2 command + 2 sequence +
        // 2 version + 2 data size + 4 number + 2 field count = 22.
        int headerSize = 22;

        short sValue;
        short sLen;
        short fieldCount = 0;
        short dataSize = 0;
        int QQ = 331523825;

        sValue = 3101;
        sLen = 4;
        // Int fields always take 8 bytes: 4 for id and length plus 4 for the value.
        byte[] errByte = formatData(sValue, sLen, err);
        fieldCount++;
        dataSize += errByte.length;

        sValue = 3102;
        // The length is the character count, which formatData uses to size its buffer. It matches
        // the byte count only when getBytes yields one byte per character, as for ASCII text.
        sLen = (short) getLoadConfig().getLocalInfo().getAppVersionNameString()
                .length();
        byte[] appVersionNameByte = formatData(sValue, sLen,
                getLoadConfig().getLocalInfo().getAppVersionNameString());
        fieldCount++;
        dataSize += appVersionNameByte.length;

        sValue = 3103;
        // The fixed text has 8 characters, so this field takes 4 + 8 = 12 bytes.
        sLen = (short) "1.1.0.14".length();
        byte[] updateModuleVersionByte = formatData(sValue, sLen,
                "1.1.0.14");
        fieldCount++;
        dataSize += updateModuleVersionByte.length;

        sValue = 3104;
        sLen = 4;
        byte[] downloadSpeedByte = formatData(sValue, sLen, downloadSpeed);
        fieldCount++;
        dataSize += downloadSpeedByte.length;

        sValue = 10;
        sLen = (short) getLoadConfig().getLocalInfo().getDeviceIDString()
                .length();
        byte[] devIDByte = formatData(sValue, sLen,
                getLoadConfig().getLocalInfo().getDeviceIDString());
        fieldCount++;
        dataSize += devIDByte.length;

        sValue = 7;
        sLen = (short) getLoadConfig().getLocalInfo().getGuidString().length();
        byte[] guidByte = formatData(sValue, sLen,
                getLoadConfig().getLocalInfo().getGuidString());
        fieldCount++;
        dataSize += guidByte.length;

        sValue = 3105;
        sLen = 4;
        byte[] reportTypeByte = formatData(sValue, sLen, reportType);
        fieldCount++;
        dataSize += reportTypeByte.length;

        sValue = 3106;
        sLen = 4;
        byte[] reportStepByte = formatData(sValue, sLen, reportStep);
        fieldCount++;
        dataSize += reportStepByte.length;

        sValue = 3107;
        sLen = 4;
        byte[] serviceTypeByte = formatData(sValue, sLen, serviceType);
        fieldCount++;
        dataSize += serviceTypeByte.length;

        sValue = 3108;
        // A null value is sent as a 4-byte field, holding only the id and a zero length with no
        // value bytes.
        if (proxyVersionBeforeString == null) {
            proxyVersionBeforeString = "";
            sLen = 0;
        } else {
            sLen = (short) proxyVersionBeforeString.length();
        }
        byte[] proxyVerBeforeByte = formatData(sValue, sLen,
                proxyVersionBeforeString);
        fieldCount++;
        dataSize += proxyVerBeforeByte.length;

        sValue = 3109;
        if (proxyVersionAfterString == null) {
            proxyVersionAfterString = "";
            sLen = 0;
        } else {
            sLen = (short) proxyVersionAfterString.length();
        }
        byte[] proxyVerAfterByte = formatData(sValue, sLen,
                proxyVersionAfterString);
        fieldCount++;
        dataSize += proxyVerAfterByte.length;

        sValue = 3110;
        if (moduleNameString == null) {
            moduleNameString = "";
            sLen = 0;
        } else {
            sLen = (short) moduleNameString.length();
        }
        byte[] moduleNameeByte = formatData(sValue, sLen, moduleNameString);
        fieldCount++;
        dataSize += moduleNameeByte.length;

        sValue = 3111;
        sLen = (short) getLoadConfig().getLocalInfo().getSdkVersionString()
                .length();
        byte[] skdVerisonByte = formatData(sValue, sLen,
                getLoadConfig().getLocalInfo().getSdkVersionString());
        fieldCount++;
        dataSize += skdVerisonByte.length;

        sValue = 80;
        sLen = 4;
        // Integer.valueOf throws on null or non-decimal text. Inside Report that exception is
        // swallowed, and no packet is sent.
        int iAppID = Integer.valueOf(getLoadConfig().getLocalInfo()
                .getAppIDString());
        byte[] appidByte = formatData(sValue, sLen, iAppID);
        fieldCount++;
        dataSize += appidByte.length;

        // 拼接包头
        int packetSize = headerSize + dataSize;
        // packetSize includes the header. For example, fields totalling 150 bytes make the first
        // four bytes hold 172, big-endian.
        byte[] packetSizeByte = putInt(packetSize);
        // Unlike the packet size, the data size and field count are written little-endian.
        byte[] dataSizeByte = putShortSmall(dataSize);
        byte[] QQByte = putInt(QQ);
        byte[] fieldCountByte = putShortSmall(fieldCount);

        int len = 0;
        byte[] headerByte = new byte[headerSize];
        // Header order is fixed: packet size, flag, command, sequence, version, data size, number,
        // field count. len tracks the write offset within headerByte.
        System.arraycopy(packetSizeByte, 0, headerByte, 0,
                packetSizeByte.length);
        len += packetSizeByte.length;

        System.arraycopy(flagByte, 0, headerByte, len, flagByte.length);
        len += flagByte.length;

        System.arraycopy(cmdByte, 0, headerByte, len, cmdByte.length);
        len += cmdByte.length;

        System.arraycopy(seqByte, 0, headerByte, len, seqByte.length);
        len += seqByte.length;

        System.arraycopy(versionByte, 0, headerByte, len, versionByte.length);
        len += versionByte.length;

        System.arraycopy(dataSizeByte, 0, headerByte, len, dataSizeByte.length);
        len += dataSizeByte.length;

        System.arraycopy(QQByte, 0, headerByte, len, QQByte.length);
        len += QQByte.length;

        System.arraycopy(fieldCountByte, 0, headerByte, len,
                fieldCountByte.length);

        // 拼接数据
        byte[] dataByte = new byte[dataSize];
        // len now indexes dataByte, so it restarts at the first field's length. Fields are copied
        // in the order they were built, which is the order the receiver sees.
        System.arraycopy(errByte, 0, dataByte, 0, errByte.length);
        len = errByte.length;
        System.arraycopy(appVersionNameByte, 0, dataByte, len,
                appVersionNameByte.length);
        len += appVersionNameByte.length;
        System.arraycopy(updateModuleVersionByte, 0, dataByte, len,
                updateModuleVersionByte.length);
        len += updateModuleVersionByte.length;

        System.arraycopy(downloadSpeedByte, 0, dataByte, len,
                downloadSpeedByte.length);
        len += downloadSpeedByte.length;

        System.arraycopy(devIDByte, 0, dataByte, len, devIDByte.length);
        len += devIDByte.length;

        System.arraycopy(guidByte, 0, dataByte, len, guidByte.length);
        len += guidByte.length;

        System.arraycopy(reportTypeByte, 0, dataByte, len,
                reportTypeByte.length);
        len += reportTypeByte.length;

        System.arraycopy(reportStepByte, 0, dataByte, len,
                reportStepByte.length);
        len += reportStepByte.length;

        System.arraycopy(serviceTypeByte, 0, dataByte, len,
                serviceTypeByte.length);
        len += serviceTypeByte.length;

        System.arraycopy(proxyVerBeforeByte, 0, dataByte, len,
                proxyVerBeforeByte.length);
        len += proxyVerBeforeByte.length;

        System.arraycopy(proxyVerAfterByte, 0, dataByte, len,
                proxyVerAfterByte.length);
        len += proxyVerAfterByte.length;

        System.arraycopy(moduleNameeByte, 0, dataByte, len,
                moduleNameeByte.length);
        len += moduleNameeByte.length;

        System.arraycopy(skdVerisonByte, 0, dataByte, len,
                skdVerisonByte.length);
        len += skdVerisonByte.length;

        System.arraycopy(appidByte, 0, dataByte, len, appidByte.length);

        // 合并包头和包数据
        byte[] packetByte = new byte[packetSize];
        // The header fills bytes 0 to 21, and the data follows from offset 22.
        System.arraycopy(headerByte, 0, packetByte, 0, headerByte.length);
        System.arraycopy(dataByte, 0, packetByte, headerByte.length,
                dataByte.length);

        return packetByte;
    }

    /**
     * Opens a new connection per packet, writes every byte and closes the output stream. Each
     * failure, including an unknown host, is logged and absorbed. The result is 0 in every case,
     * so a caller cannot tell success from failure.
     */
    private int sendReportData(byte[] packetByte, String hostString, int port) {
        try {
            // 创建Socket
            socket = new Socket(hostString, port);
            // 向服务器端发送数据
            OutputStream ops = socket.getOutputStream();
            ops.write(packetByte);
            // 关闭输出流
            ops.close();
        } catch (UnknownHostException e) {
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
        } catch (IOException e) {
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
        } catch (Throwable e) {
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
        }
        return 0;
    }

    /**
     * The buffer holds exactly 4 + sLen bytes, so dataString's encoded bytes must number sLen.
     * More bytes would overflow the buffer, and fewer would leave trailing zero bytes. An empty
     * string with sLen 0 yields only the 4-byte id and length.
     */
    private byte[] formatData(short sValue, short sLen, String dataString) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + sLen);
        byteBuffer.put(putShortSmall(sValue));
        byteBuffer.put(putShortSmall(sLen));
        byteBuffer.put(dataString.getBytes());
        return byteBuffer.array();
    }

    /**
     * Callers pass sLen 4, matching the 4 value bytes that putIntSmall always writes. A smaller
     * sLen would overflow the buffer.
     */
    private byte[] formatData(short sValue, short sLen, int dataInt) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + sLen);
        byteBuffer.put(putShortSmall(sValue));
        byteBuffer.put(putShortSmall(sLen));
        byteBuffer.put(putIntSmall(dataInt));
        return byteBuffer.array();
    }

    /**
     * Big-endian: 0x1234 becomes {0x12, 0x34}. Each cast keeps the low 8 bits of its shifted
     * value.
     */
    public byte[] putShort(short s) {
        byte[] b = new byte[2];
        b[0] = (byte) (s >> 8);
        b[1] = (byte) (s >> 0);
        return b;
    }

    /**
     * Big-endian: 0x01020304 becomes {1, 2, 3, 4}. Used for the packet size, flag and number in
     * the header.
     */
    public byte[] putInt(int x) {
        byte[] bb = new byte[4];
        bb[0] = (byte) (x >> 24);
        bb[1] = (byte) (x >> 16);
        bb[2] = (byte) (x >> 8);
        bb[3] = (byte) (x >> 0);
        return bb;
    }

    /**
     * Little-endian: 0x1234 becomes {0x34, 0x12}. Used for every field id and length.
     */
    public byte[] putShortSmall(short s) {
        byte[] b = new byte[2];
        b[1] = (byte) (s >> 8);
        b[0] = (byte) (s >> 0);
        return b;
    }

    /**
     * Little-endian: 0x01020304 becomes {4, 3, 2, 1}. Used for every int field value.
     */
    public byte[] putIntSmall(int x) {
        byte[] bb = new byte[4];
        bb[3] = (byte) (x >> 24);
        bb[2] = (byte) (x >> 16);
        bb[1] = (byte) (x >> 8);
        bb[0] = (byte) (x >> 0);
        return bb;
    }

    /**
     * Event name passed to trackCustomKVEvent in MTAReport.
     */
    public static final String BOSS_CMD_MODULEUPDATE = "boss_cmd_moduleupdate";

}
