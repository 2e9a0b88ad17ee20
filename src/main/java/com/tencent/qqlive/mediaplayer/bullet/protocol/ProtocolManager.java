/*
 * Dispatches requests as a lazily created singleton. Each `sendRequest` builds a `NetWorkTask` for
 * the current server, stores the caller's listener in a concurrent map keyed by task id, and
 * submits the task to a pool of 20 threads. The task reports back through `onNetWorkFinish`, which
 * removes the entry and forwards the result. `cancelRequest` removes the entry first, so a
 * cancelled request's result finds nothing to deliver. Connectivity changes reset the shared HTTP
 * client.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;
import com.tencent.qqlive.mediaplayer.network.APN;
import com.tencent.qqlive.mediaplayer.network.NetworkMonitor;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProtocolManager implements INetWorkListener, NetworkMonitor.ConnectivityChangeListener {

    static final int MAX_RUNNING_THREAD 						= 20;
    private static ProtocolManager 					_instance 	= null;
    static int 												mRequestId = 1;
    private ApiHttpClient 								mHttpClient = new ApiHttpClient();

    protected ExecutorService 							mExecutors;
    /**
     * Written by callers of `sendRequest` and emptied on pool threads, hence the concurrent map.
     */
    protected ConcurrentHashMap<Integer, ProtocolRequestStruct> 		mRequetMap;
	/**
	 * The enum's value is sent as the task's auto flag. `valueOf(int)` maps any unlisted integer
	 * to `Unknown`.
	 */
	public enum AutoFlag {
        Unknown(0),
        Manual(1),
        Auto(2);

	    public final int value;
	    private static final AutoFlag[] values = AutoFlag.values();

	    AutoFlag(int n) {
	        value = n;
	    }

	    public int getValue() {
	        return value;
	    }

	    public static AutoFlag valueOf(int value) {
	        for (AutoFlag item : values) {
	            if (item.value == value) {
	                return item;
	            }
	        }
	        return Unknown;
	    }
	}

	public static synchronized ProtocolManager getInstance() {
		if (_instance == null) {
			_instance = new ProtocolManager();
		}
		return _instance;
	}

	/**
	 * Returns the next request id, skipping 0 on overflow.
	 */
	public synchronized static int createRequestId() {
        // The first call returns 2. After `Integer.MAX_VALUE` the counter wraps to
        // `Integer.MIN_VALUE`, so negative ids are returned until -1; the next call then yields 1
        // instead of 0.
        mRequestId++;
        if (mRequestId == 0) {
            mRequestId = 1;
        }

        return mRequestId;
	}

	private ProtocolManager() {
		mExecutors = Executors.newFixedThreadPool(MAX_RUNNING_THREAD);
		mRequetMap = new ConcurrentHashMap<Integer, ProtocolRequestStruct>();
		// Registers this instance for connectivity callbacks.
		NetworkMonitor.getInstance().register(this);
	}

	/**
	 * The shorter overloads default the protocol id to -1 (derived from the request) and the flag
	 * to `Unknown`.
	 */
	public int sendRequest(int businessId, JceStruct msgRequest, IProtocolListener listener) {
        return sendRequest(businessId, -1, msgRequest, listener);
    }

	public int sendRequest(int businessId, AutoFlag isAuto, JceStruct msgRequest, IProtocolListener listener) {
        return sendRequest(businessId, -1, isAuto, msgRequest, listener);
    }

    public int sendRequest(int businessId, int protocolId, JceStruct msgRequest, IProtocolListener listener) {
        return sendRequest(businessId, protocolId, AutoFlag.Unknown, msgRequest, listener);
    }
    
    /**
     * `businessId` itself becomes the task id and map key. A null request submits nothing and
     * returns -1. `put` replaces an entry already stored under the same id, so ids that are in
     * flight at the same time must differ for each listener to be called.
     */
    public int sendRequest(int businessId, int protocolId, AutoFlag isAuto, JceStruct msgRequest, IProtocolListener listener) {
        if (msgRequest == null) {
            businessId = -1;
        } else {
            int taskId = businessId;
            NetWorkTask task = createNetWorkTask(taskId, msgRequest);
            task.setCmdId(protocolId);
            task.setIsAuto(isAuto.getValue());
            ProtocolRequestStruct requestContext = new ProtocolRequestStruct();
            requestContext.mIProtocolListener = listener;
            requestContext.mNetWorkTask = task;
            // The entry is stored before submission so that a fast completion can still find it.
            mRequetMap.put(task.getTaskId(), requestContext);
            mExecutors.submit(task);
        }

        return businessId;
    }

	public void cancelRequest(int requestId) {
		 ProtocolRequestStruct requestContext	= mRequetMap.remove(requestId);
		 if (requestContext != null) {
			 requestContext.mNetWorkTask.cancelTask();
		 }
	}

    private NetWorkTask createNetWorkTask(int taskId, JceStruct msgRequest) {

	    // The server is chosen when the task is created, not when it runs.
	    ServerSwitchManager.ServerInfo serverItem = ServerSwitchManager.getInstance().getServerInfo();
        NetWorkTask task = new NetWorkTask(mHttpClient, serverItem, taskId);
	    
	    task.setCmdRequest(msgRequest);
		task.setINetWorkListener(this);
		
		HashMap<String, String> headers = new HashMap<String, String>();
		task.setHttpHeaders(headers);
		
		return task;
	}

	@Override
	public void onNetWorkFinish(NetWorkTask netWorkTask, int taskId, int retCode, JceStruct reqPkgBody,
			ResponseHead rspPkgHead, JceStruct rspPkgBody) {

	    // Called on a pool thread. Removing the entry means each result is delivered at most once,
	    // and results for cancelled or replaced ids are dropped. The response head is not
	    // forwarded.
	    ProtocolRequestStruct requestContext = mRequetMap.remove(taskId);

	    if (requestContext != null) {
	        IProtocolListener listener = requestContext.mIProtocolListener;
	        if (listener != null) {
	            listener.onProtocoRequestFinish(taskId, retCode, reqPkgBody, rspPkgBody);
	        }

	        reportLog(netWorkTask, taskId, retCode, reqPkgBody, rspPkgBody);
	    }

	}
	
	private void reportLog(NetWorkTask netWorkTask, int taskId, int retCode, JceStruct reqPkgBody, JceStruct rspPkgBody) {
	    if (rspPkgBody != null && reqPkgBody != null) {
	        ProtocolPackage.getErrCodeFromObject(rspPkgBody);
	    }
	}

    /**
     * Connecting or switching networks resets the shared client, while a disconnect leaves it
     * unchanged.
     */
    public void onConnected(APN apn) {
        mHttpClient.reset();
    }

    public void onDisconnected(APN apn) {

    }

    public void onConnectivityChanged(APN previous, APN current) {
        mHttpClient.reset();
    }
}
