/*
 * Provides a millisecond clock anchored to a server time and a separate live server time value.
 * After serverTime is set, the computed time is serverTime plus the elapsedRealtime that has
 * passed since the anchor was taken. It therefore advances on the monotonic clock, whatever
 * happens to the device's wall clock. Until then, getComputedTime falls back to
 * System.currentTimeMillis. getServerTime returns servertimeLive, or the current system time when
 * it is 0.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeUtils {

    public static interface ServerTimeCallback {
        public void onResult(int errCode, long msTime, boolean isServerTimeRet);
    }

    private static long serverTime = 0;
    private static long servertimeLive = 0;
    /**
     * elapsedRealtime reading taken at the moment serverTime was set, so both values together form
     * the anchor.
     */
    private static long elapsedRealTime;
    private static final String SERVER_TIME_URL = "http://servertime.example/checktime?otype=json";

    /*
     * 返回计算系统时间
     */
    private static long returnComputedTime(ServerTimeCallback serverTimeCallback, boolean isJapanTimeRet) {
        // Example: serverTime 1,000,000 taken at an elapsed time of 5,000; at an elapsed time of
        // 8,000 this gives 1,003,000 ms.
        long computedTime = serverTime + SystemClock.elapsedRealtime() - elapsedRealTime; // 毫秒
        if (serverTimeCallback != null) {
            serverTimeCallback.onResult(0, computedTime, isJapanTimeRet);
        }
        return computedTime;
    }

    /**
     * 返回相对Java计算时间
     */
    public static long getComputedTime() { // 毫秒
        if (serverTime == 0) {
            return System.currentTimeMillis();
        }
        long computedTime = serverTime + SystemClock.elapsedRealtime() - elapsedRealTime;
        return computedTime;
    }

    private static String escapeQZOutputJson(String body) {
        String regex = "QZOutputJson=";
        String result = null;
        if (null != body) {
            // replaceFirst treats regex as a regular expression and removes only the first match,
            // which leaves a bare JSON object to parse.
            result = body.replaceFirst(regex, "");
        }
        return result;
    }

    private static void parseJsonData(byte[] responseBody) {
        String str = null;
        try {
            str = new String(responseBody, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        if (str != null) {
            str = escapeQZOutputJson(str);
        }

        JSONObject jsonServerTime = null;
        try {
            jsonServerTime = new JSONObject(str);
            // The anchor is written only while serverTime is 0, so once set it is not replaced by
            // later parses.
            if (null != jsonServerTime && serverTime == 0) {
                String s = jsonServerTime.getString("s");
                if ("o".equals(s)) {
                    // Field t holds seconds and is scaled to milliseconds; it is stored only when
                    // field s equals "o".
                    serverTime =  jsonServerTime.getLong("t")*1000;
                    elapsedRealTime = SystemClock.elapsedRealtime();
                }
            }
        } catch (JSONException e) {
              // A parse failure, or a missing s or t, leaves serverTime at 0, so callers keep
              // getting system time.
              return;
        }
    }

    /**
     * 返回直播服务器时间，未设置时返回当前系统时间
     */
    public static synchronized long getServerTime() { // 毫秒
        if (servertimeLive == 0) {
            return System.currentTimeMillis();
        }
        return servertimeLive;
    }

    /**
     * 重置直播服务器时间
     */

    public static synchronized void setServerTime() { // 毫秒
        // Despite the name, this clears the live value, so getServerTime goes back to returning
        // system time.
        servertimeLive = 0;
    }

}
