/*
 * Packs outgoing bullet protocol requests and unpacks replies, all in JCE encoding with UTF-8
 * strings. packageRequest serializes a request struct into the body of a RequestCommand. It adds a
 * head built from device info (QUA), login tokens and a log report, and buildPostData then encodes
 * the whole command into POST bytes. A reply is decoded into a ResponseCommand by
 * unpackageResponse. Its body becomes a response struct through unpageageJceResponse, which finds
 * the response class by swapping the "Request" suffix of the request class name for "Response".
 * The same encoding backs the file cache helpers, and the screen dpi is kept in a static field
 * that every later head reuses.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.BulletController;
import com.tencent.qqlive.mediaplayer.bullet.CriticalPathLog;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.LogReport;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.LoginToken;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.QUA;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.RequestCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.RequestHead;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseCommand;
import com.tencent.qqlive.mediaplayer.bullet.utils;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.network.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * <p/>
 * 协议相关数据的 封包、解包 辅助类
 * <p/>
 */
public class ProtocolPackage {
    /**
     * Every JceInputStream and JceOutputStream here is set to this encoding, so strings written to
     * requests or cache files and strings read back decode the same way.
     */
    public static final String ServerEncoding = "utf-8";
    public static final String TokenAppID_QQ = "QQ_APP_ID";
    public static final String TokenAppID_WX = "WX_APP_ID";
    /**
     * Codes stored in LoginToken.TokenKeyType by createTokenList: SKEY and LSKEY for the QQ keys,
     * Circle for the user id and session pair, and WX for the Weixin access token.
     */
    public static final byte TokenKeyType_SKEY = 0x01;
    public static final byte TokenKeyType_LSKEY = 0x07;
    public static final byte TokenKeyType_Circle = 0x09;
    public static final byte TokenKeyType_WX = 100;


    /**
     * 构建 request
     *
     * @param nCmdId          request cmd id
     * @param nRequestId      request id
     * @param requestJceStruct jce request
     * @param isAuto 是否自动
     * @return request
     */
    public static RequestCommand packageRequest(int nCmdId, int nRequestId, JceStruct requestJceStruct, int isAuto) {
        RequestCommand req;

        // A null struct yields a null command, and buildPostData turns that into null post data.
        if (requestJceStruct == null) {
            req = null;
        } else {
            req = new RequestCommand();
            // The head is built anew on each call, so the tokens, dpi and log fields reflect state
            // at the moment of packaging.
            req.head = createRepHead(nCmdId, nRequestId, isAuto);
            // The body holds the request already encoded, so the struct is serialized here and
            // then again as opaque bytes when buildPostData encodes the whole command.
            req.body = jceStructToUTF8Byte(requestJceStruct);
        }
        return req;
    }

    public static byte[] buildPostData(RequestCommand req) {
        byte[] data;
        if (req == null) {
            data = null;
        } else {
            data = jceStructToUTF8Byte(req);
        }

        return data;
    }
    /**
     * 解析response
     *
     * @param buffer response data
     * @return JceStruct response
     */
    public static ResponseCommand unpackageResponse(byte[] buffer) {
        ResponseCommand responseCommand = null;

        // Null input, or a buffer under 4 bytes, returns null without any attempt to decode.
        if (buffer != null && buffer.length >= 4) {

            responseCommand = new ResponseCommand();
            try {
                JceInputStream input = new JceInputStream(buffer);
                input.setServerEncoding(ServerEncoding);
                responseCommand.readFrom(input);
            } catch (Exception e) {
                e.printStackTrace();
                // Any decode error returns null rather than a partly filled command.
                responseCommand = null;
            }
        }
        return responseCommand;
    }

    public static int getCmdId(JceStruct requestJceStruct) {
        int nCmdId = -1;

        String jceRequestName = requestJceStruct.getClass().getSimpleName();
        // Cuts the last seven characters (the length of "Request") off the simple class name
        // without checking them, so FooRequest looks up "Foo". A name shorter than seven
        // characters makes substring throw.
        QQVideoJCECmd cmd = QQVideoJCECmd.convert(jceRequestName.substring(0, (jceRequestName.length() - "Request".length())));
        if(cmd != null) {
            // The result stays -1 when no command matches the stripped name.
            nCmdId = cmd.value();
        }
        return nCmdId;
    }


    /**
     * Gives null when either argument is null, when no matching response class can be created, or
     * when decoding fails.
     */
    public static JceStruct unpageageJceResponse(JceStruct request, byte[] buffer, ClassLoader loader) {
        JceStruct response = null;

        if (request != null && buffer != null) {

            response = createFromRequest(request, loader);
            if (response != null) {
                try {
                    JceInputStream input = new JceInputStream(buffer);
                    input.setServerEncoding(ServerEncoding);
                    response.readFrom(input);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                }
            }
        }

        return response;
    }


    public static byte[] jceStructToUTF8Byte(JceStruct jceStruct) {
        byte[] result;

        // Null in gives null out; otherwise the result is the bytes produced by the struct's own
        // writeTo.
        if (jceStruct == null) {
            result = null;
        } else {
            JceOutputStream output = new JceOutputStream();
            output.setServerEncoding(ServerEncoding);
            jceStruct.writeTo(output);
            result = output.toByteArray();
        }

        return result;
    }

    private static QUA createQUA() {
        QUA qua = new QUA();

        qua.platformVersion = utils.platformVersion;
        qua.screenWidth = utils.currentDeviceWidth;
        qua.screenHeight = utils.currentDeviceHeight;
        qua.versionCode = utils.appVersionbuildCode;
        qua.versionName = utils.appVersionName;

        qua.platform = 3;
        qua.markerId = 1;
        qua.networkMode = NetworkUtil.getGroupNetType();
        qua.imei = utils.getDeviceIMEI();
        qua.imsi = utils.getDeviceIMSI();
        // A value of 0 means the dpi is not known yet, so the lookup is retried on each call until
        // it yields a nonzero value. A failed lookup is ignored and leaves 0 in the QUA.
        if(dpi == 0) {
            try {
                dpi = TencentVideo.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
            } catch(Exception e){

            }
        }
        qua.densityDpi = dpi;
        return qua;
    }

    /**
     * Shared by all heads built in the process; stays 0 until a lookup succeeds.
     */
    private static int dpi;
    /**
     * Copies the current CriticalPathLog values and adds the caller's isAuto flag.
     */
    private static LogReport createLogReport(int isAuto) {

        LogReport logReport = new LogReport();
        logReport.callType = CriticalPathLog.getCallType();
        logReport.from = CriticalPathLog.getFrom();
        logReport.pageId = CriticalPathLog.getPageId();
        logReport.refPageId = CriticalPathLog.getRefPageId();
        logReport.pageStep = CriticalPathLog.getPageStep();
        logReport.vid = CriticalPathLog.getVid();
        logReport.pid = CriticalPathLog.getPid();
        logReport.isAuto = isAuto;
        logReport.mid = CriticalPathLog.getMid();

        return logReport;
    }

    private static RequestHead createRepHead(int nCmdId, int nRequestId, int isAuto) {

        RequestHead requestHead = new RequestHead();

        requestHead.requestId = nRequestId;
        requestHead.cmdId = nCmdId;
        requestHead.appId = String.valueOf(1000005);
        // The guid, QUA, tokens and log report are all read from global state, so two heads built
        // at different times can differ.
        requestHead.guid = TencentVideo.getStaGuid();

        requestHead.qua = createQUA();
        requestHead.token = createTokenList();

        requestHead.logReport = createLogReport(isAuto);


        return requestHead;
    }

    private static ArrayList<LoginToken> createTokenList() {
        ArrayList<LoginToken> loginTokenList = new ArrayList<LoginToken>();
        // The branch depends on whether a Weixin openid is present. Null or empty takes the QQ
        // path; otherwise the Weixin tokens come from the account singleton.
        if (TencentVideo.getWxOpenID() == null || TencentVideo.getWxOpenID().isEmpty()) {
            // The QQ path needs a non-empty QQ number and an account instance, or the list comes
            // back empty.
            if (!TextUtils.isEmpty(TencentVideo.getQQ())) {
                BulletController.QQAcountInfo qqAcountInfo = BulletController.QQAcountInfo.getInstance();
                if (qqAcountInfo != null) {
                    String token = qqAcountInfo.getUin();
                    String skey = qqAcountInfo.getSkey();

                    // Up to two tokens are added, SKEY first and then LSKEY, both carrying the uin
                    // and marked as main login. Each one is added only when its key is non-empty.
                    if (!TextUtils.isEmpty(skey)) {
                        LoginToken loginToken = new LoginToken();
                        loginToken.TokenAppID = TokenAppID_QQ;
                        loginToken.TokenKeyType = TokenKeyType_SKEY;
                        loginToken.TokenUin = token;
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        loginToken.TokenValue = skey.getBytes();
                        loginToken.IsMainLogin = true;

                        loginTokenList.add(loginToken);
                    }

                    skey = qqAcountInfo.getLskey();
                    if (!TextUtils.isEmpty(skey)) {
                        LoginToken loginToken = new LoginToken();
                        loginToken.TokenAppID = TokenAppID_QQ;
                        loginToken.TokenKeyType = TokenKeyType_LSKEY;
                        loginToken.TokenUin = token;
                        loginToken.TokenValue = skey.getBytes();
                        loginToken.IsMainLogin = true;

                        loginTokenList.add(loginToken);
                    }

                }
            }
        } else { //Weixin login

            BulletController.QQAcountInfo account = BulletController.QQAcountInfo.getInstance();

            String token = account.getOpenid();
            String key = account.getAccess_tocken();

            // The WX token is added only when both the openid and the access token are non-empty.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
                LoginToken loginToken = new LoginToken();
                loginToken.TokenAppID = TokenAppID_WX;
                loginToken.TokenKeyType = TokenKeyType_WX;
                loginToken.TokenUin = token;
                loginToken.TokenValue = key.getBytes();
                loginToken.IsMainLogin = true;

                loginTokenList.add(loginToken);
            }

            token = account.getUserid();
            key = account.getUsersession();


            // The Circle token is added after any WX token and is the only one marked as not main
            // login.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
                LoginToken loginToken = new LoginToken();
                loginToken.TokenAppID = TokenAppID_QQ;
                loginToken.TokenKeyType = TokenKeyType_Circle;
                loginToken.TokenUin = token;
                loginToken.TokenValue = key.getBytes();
                loginToken.IsMainLogin = false;

                loginTokenList.add(loginToken);
            }

        }
        return loginTokenList;
    }

    private static JceStruct createFromRequest(JceStruct request, ClassLoader loader) {
        JceStruct response;

        if (request == null) {
            response = null;
        } else {
            String requestClassName = request.getClass().getName();
            // Builds the response class name in the same package, so com.x.FooRequest becomes
            // com.x.FooResponse.
            String responseClassName = requestClassName.substring(0, (requestClassName.length() - "Request".length())) + "Response";
            response = null;
            try {
                Class<?> clsResponse;
                // With no loader, Class.forName uses this class's loader; a given loader is used
                // with class initialization enabled.
                if (loader == null) {
                    clsResponse = Class.forName(responseClassName);
                } else {
                    clsResponse = Class.forName(responseClassName, true, loader);
                }
                // The response class needs an accessible no-argument constructor. A missing class
                // or a failed construction is printed and returns null.
                response = (JceStruct) clsResponse.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    public static boolean readFromCache(JceStruct responseObject, String filePath) {
        boolean result = true;

        if (responseObject == null || TextUtils.isEmpty(filePath)) {
            result = false;
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The read fails when the file can't be read or holds zero bytes.
            result = utils.readFile(filePath, outputStream) && outputStream.size() > 0;

            if (result) {

                try {
                    JceInputStream input = new JceInputStream(outputStream.toByteArray());
                    input.setServerEncoding(ServerEncoding);
                    // Fills the caller's object in place rather than creating a new one, so the
                    // caller must pass an instance of the right type.
                    responseObject.readFrom(input);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                } finally {

                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public static boolean writeToCache(JceStruct responseObject, String filePath) {
        boolean result = false;

        if (responseObject != null && !TextUtils.isEmpty(filePath)) {

            byte[] jceByte = jceStructToUTF8Byte(responseObject);
            // An empty encoding is never written, so a cache file that exists always has content.
            if (jceByte != null && jceByte.length > 0) {
                result = utils.write2File(jceByte, filePath);
            }
        }
        return result;
    }

    /**
     * Looks only at fields declared by the object's own class, not inherited ones. It returns the
     * value of the first field named errCode with an int or Integer type, and returns 0 when
     * nothing is read.
     */
    public static int getErrCodeFromObject(Object object) {
        int errCode = 0;
        if (object != null) {
            Field[] filds = object.getClass().getDeclaredFields();
            for (int i = 0; i < filds.length; i++) {
                // Made accessible before the name check so that a private errCode field can still
                // be read.
                filds[i].setAccessible(true);
                if (filds[i].getName().equals("errCode") && (filds[i].getType().getName().equals(Integer.class.getName()) || filds[i].getType().getName().equals("int"))) {
                    try {
                        return filds[i].getInt(object);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return errCode;
    }

}
