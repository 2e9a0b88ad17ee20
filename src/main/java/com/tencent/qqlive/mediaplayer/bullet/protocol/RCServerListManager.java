/*
 * Keeps its own copy of a server list and a cursor into it. Callers read the current server with
 * getServer and move on with nextServer, which wraps to the first entry and reports false after
 * the last.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import java.util.ArrayList;

/**
 * 接口地址管理器
 **/
public class RCServerListManager {

    // 接口地址列表
    private ArrayList<ServerSwitchManager.ServerInfo> serverList = new ArrayList<ServerSwitchManager.ServerInfo>();
    // 当前接口地址下标
    private volatile int currentIndex = 0;

    private void reset() {
        currentIndex = 0;
    }

    public ServerSwitchManager.ServerInfo getServer() {

        ServerSwitchManager.ServerInfo ret = null;

        if (serverList != null && serverList.size() > 0) {
            // An index past the end is reset to 0, yet this call still returns null; the next call
            // returns the first entry.
            if (currentIndex >= serverList.size()) {
                currentIndex = 0;
            } else {
                ret = serverList.get(currentIndex);
            }
        }

        return ret;
    }

    public boolean nextServer() {

        boolean ret = true;

        currentIndex++;

        if (serverList == null || currentIndex >= serverList.size()) {
            ret = false;
            currentIndex = 0;
        }

        return ret;
    }


    public void setServerList(ArrayList<ServerSwitchManager.ServerInfo> list) {
        serverList.clear();

        if (list != null && !list.isEmpty()) {
            serverList.addAll(list);
        }

        reset();
    }


}
