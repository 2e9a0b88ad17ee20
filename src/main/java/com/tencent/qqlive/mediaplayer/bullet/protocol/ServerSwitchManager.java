/*
 * Chooses which bullet-comment server address the protocol layer uses and keeps that choice across
 * runs. The singleton's constructor loads the saved selection from the app's SharedPreferences.
 * switchServer checks a new selection and saves it. getServerInfo turns the current selection into
 * a ServerInfo: the release entry comes from NACManager, and the other two come from entries built
 * here.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import android.content.SharedPreferences;

import com.tencent.qqlive.mediaplayer.bullet.utils;

public class ServerSwitchManager {
    /**
     * Immutable address record. The port is kept as a string, and mNACState holds one of the
     * MAC_STATE_* values below.
     */
    public static class ServerInfo {

        // 弹幕服务地址及其NAC状态
        public final String     mServerIp;
        public final String     mServerPort;
        public final int mNACState;

        public static final int MAC_STATE_UNKONW = 0;
        public static final int MAC_STATE_DOMAIN = 1;
        public static final int MAC_STATE_FIX_IP = 2;
        public static final int MAC_STATE_RC_IP = 3;

        public ServerInfo(String ip, String port, int nACState) {
            mServerIp = ip;
            mServerPort = port;
            mNACState = nACState;
        }

    }

    /**
     * Selection codes stored in preferences. switchServer accepts only 0 to 2 and maps any other
     * value to Server_Release.
     */
    public static final int Server_Release = 0;
    public static final int Server_PreRelease = 1;
    public static final int Server_Debug = 2;

    private final static String SharedPreferences_ServerSwitchManager = "SharedPreferences_ServerSwitchManager";

    private static ServerSwitchManager _instance = null;

    // 当前的server
    private int mCurServer;

    private ServerInfo mPrereleaseInfo;
    private ServerInfo mDebugInfo;

    private ServerSwitchManager() {
        mCurServer = Server_Release;
        mPrereleaseInfo = new ServerInfo("prerelease.danmaku.example", "80", ServerInfo.MAC_STATE_UNKONW);
        mDebugInfo = new ServerInfo("203.0.113.37", "8080", ServerInfo.MAC_STATE_UNKONW);

        // Without preferences the selection stays Server_Release. Otherwise the saved value
        // replaces it, or Server_Release if nothing was saved.
        SharedPreferences sp = utils.getAppSharedPreferences();
        if (sp!=null) {
            mCurServer = sp.getInt(SharedPreferences_ServerSwitchManager, Server_Release);

            switchServer(mCurServer);
        }
    }

    synchronized public static ServerSwitchManager getInstance() {
        if (_instance==null) {
            _instance = new ServerSwitchManager();
        }
        return _instance;
    }

    /**
     * Server_Release and any unknown code both go to NACManager, so only the pre-release and debug
     * entries are fixed in this class.
     */
    public ServerInfo getServerInfo() {
        ServerInfo info = null;

        switch (mCurServer) {
            case Server_Release:
                info = NACManager.getInstance().getServer();
                break;

            case Server_PreRelease:
                info = mPrereleaseInfo;
                break;

            case Server_Debug:
                info = mDebugInfo;
                break;

            default:
                info = NACManager.getInstance().getServer();
                break;
        }

        return info;
    }


    public void switchServer(int server) {
        // A change is applied and written only when it differs from the current selection, so
        // repeated calls with the same code touch no storage. Example: switchServer(5) while on 1
        // stores 0.
        if (mCurServer!=server) {

            if (server<Server_Release || server>Server_Debug) {
                mCurServer = Server_Release;
            }else {
                mCurServer = server;
            }

            // Any exception while writing is printed and dropped, and the new selection still
            // holds in memory for this run.
            try {
                SharedPreferences.Editor editor = utils.getAppSharedPreferences().edit();
                editor.putInt(SharedPreferences_ServerSwitchManager, mCurServer);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean switchEnable() {
        return true;
    }

    public int getCurServer() {
        return mCurServer;
    }
}
