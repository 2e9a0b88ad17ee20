/*
 * Chooses the server that requests go to, cycling among a fixed domain entry, a downloaded server
 * list and a fixed-address entry. One lazily created instance listens for connectivity events,
 * which reload the list through NACServerInfoModel; a successful non-empty load switches to the
 * list. Callers report request outcomes through onLoadFinish, which advances the source on
 * failure. The NACManager class lock guards the state.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import com.tencent.qqlive.mediaplayer.bullet.BaseModel;
import com.tencent.qqlive.mediaplayer.bullet.NACServerInfoModel;
import com.tencent.qqlive.mediaplayer.bullet.protocol.ServerSwitchManager.ServerInfo;
import com.tencent.qqlive.mediaplayer.network.APN;
import com.tencent.qqlive.mediaplayer.network.NetworkMonitor;

public class NACManager {
    private ServerInfo mDominServerInfo;
    private final String fixIP;
    private ServerInfo mFixIPServerInfo;

    private NACServerInfoModel serverInfoModel;

    /**
     * This field is volatile so that the double-checked creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile NACManager instance;
    enum NACState{
        domin,
        rcServer,
        fixIP
    };

    private NACState curState;
    private RCServerListManager reServerListManager;
    private long lastChangeTime;
    private boolean lastLoadSuc;


    private NACManager(){
        mDominServerInfo = new ServerInfo("api.example","80",1);

        fixIP = "203.0.113.25";
        mFixIPServerInfo = new ServerInfo("203.0.113.25","80",2);;

        curState = NACState.domin;
        lastChangeTime = 0;
        lastLoadSuc = false;

        reServerListManager = new RCServerListManager();
        NetworkMonitor.getInstance().register(connectivityChangeListener);
    }

    public static NACManager getInstance(){
        if(instance == null){
            synchronized (NACManager.class){
                if(instance == null){
                    instance = new NACManager();
                }
            }

        }
        return instance;
    }

    /**
     * Any new connection or change of network reloads the server list; a disconnection does
     * nothing.
     */
    private NetworkMonitor.ConnectivityChangeListener connectivityChangeListener = new NetworkMonitor.ConnectivityChangeListener(){
        @Override
        public void onConnected(APN connectedApn){
            requestServerList();
        }

        @Override
        public void onDisconnected(APN disconnectedApn) {

        }

        @Override
        public void onConnectivityChanged(APN newApn, APN oldApn) {
            requestServerList();
        }
    };
    /**
     * The model is created and the listener registered only once, so repeated calls reuse the
     * model and just start another load.
     */
    public void requestServerList(){
        if(null == serverInfoModel){
            serverInfoModel = new NACServerInfoModel();
            serverInfoModel.register(iModeListener);
        }
        serverInfoModel.loadData();
    }

    private BaseModel.IModelListener iModeListener = new BaseModel.IModelListener(){

        @Override
        public void onLoadFinish(BaseModel model, int errCode,
                                 boolean isFirstPage, boolean isHavNextPage) {
            // Only a zero error code with a non-empty list switches to the list state. A failed or
            // empty load keeps the current state and the old list.
            if(errCode == 0){
                synchronized (NACManager.class) {
                    if(serverInfoModel.getServerList()!=null
                            && !serverInfoModel.getServerList().isEmpty()){
                        reServerListManager.setServerList(serverInfoModel.getServerList());
                        curState =NACState.rcServer;
                        lastChangeTime = System.currentTimeMillis();
                    }
                }

            }

        }
    };

    public ServerInfo getServer(){
        ServerInfo ret = mDominServerInfo;
        synchronized (NACManager.class) {
            if(curState == NACState.domin ){
                ret = mDominServerInfo;
            }else if(curState == NACState.rcServer ){
                // If the list manager yields null, the fixed-address entry is used and the state
                // moves to fixIP, so later calls skip the list.
                ret = reServerListManager.getServer();
                if(ret == null){
                    ret = mFixIPServerInfo;
                    curState = NACState.fixIP;
                    lastChangeTime =  System.currentTimeMillis();
                }
            }else if (curState ==NACState.fixIP){
                ret= mFixIPServerInfo;
            }
        }

        return ret;
    }

    /**
     * Ignores the current state: returns a list entry when one exists, and the fixed-address entry
     * otherwise.
     */
    public ServerInfo getIPServer(){
        ServerInfo ret = mFixIPServerInfo;
        synchronized (NACManager.class) {
            ret = reServerListManager.getServer();
            if(ret == null){
                ret = mFixIPServerInfo;
            }
        }
        return ret;
    }

    /**
     * Callers must hold the NACManager class lock. The order is domin, rcServer, fixIP, then back
     * to domin. In rcServer it first tries the next list entry and leaves the list only when none
     * remain.
     */
    private void nextServer(){
        if(curState == NACState.domin ){
            curState = NACState.rcServer;
        }else if(curState == NACState.rcServer ){
            boolean have = reServerListManager.nextServer();
            if(!have){
                curState = NACState.fixIP ;
            }

        }else if (curState ==NACState.fixIP){
            curState = NACState.domin;
        }
        lastChangeTime =  System.currentTimeMillis();
    }

    /**
     * Only outcomes whose time is later than lastChangeTime act. For example, after a success, a
     * failure at 500 with lastChangeTime 400 advances the server and resets lastChangeTime to now.
     * A failure stamped 450 is then skipped, so one outage advances only once. After a failure, a
     * success reloads the list. lastLoadSuc is updated even for skipped outcomes.
     */
    public void onLoadFinish(long time, boolean suc){
        synchronized (NACManager.class) {
            if(time > lastChangeTime){
                if(lastLoadSuc){
                    if(!suc){
                        nextServer();
                    }
                }else{
                    if(suc){
                        requestServerList();
                    }else{
                        nextServer();
                    }
                }
            }
            lastLoadSuc = suc;
        }

    }




}
