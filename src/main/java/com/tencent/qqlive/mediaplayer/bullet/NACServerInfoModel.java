/*
 * Loads the server address list and converts it into ServerSwitchManager.ServerInfo entries held
 * in dataList. loadData cancels any request still tracked, then sends a new one and remembers its
 * id. onProtocoRequestFinish acts only on the reply carrying that id. It rebuilds the list on
 * success and reports errCode to the UI through BaseModel.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.protocol.IProtocolListener;
import com.tencent.qqlive.mediaplayer.bullet.protocol.ProtocolManager;
import com.tencent.qqlive.mediaplayer.bullet.protocol.ServerSwitchManager;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.NACRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.NACResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ServerInfo;

import java.util.ArrayList;

public class NACServerInfoModel extends BaseModel implements IProtocolListener {
	private ArrayList<ServerSwitchManager.ServerInfo> dataList = null;
	private int lastTaskId = -1;

	public NACServerInfoModel() {
		dataList = new ArrayList<ServerSwitchManager.ServerInfo>();
	}

	public ArrayList<ServerSwitchManager.ServerInfo> getServerList() {
		// Returns the live list itself; it is cleared and refilled by each successful reply.
		return dataList;
	}

	public void loadData() {
		// Cancelling the previous id keeps only the newest load active, and stale replies are also
		// dropped by the id check in the callback.
		if (lastTaskId != -1) {
			// 已经在装载
			ProtocolManager.getInstance().cancelRequest(lastTaskId);
		}
		
		lastTaskId = ProtocolManager.createRequestId();
		NACRequest request = new NACRequest();
		ProtocolManager.getInstance().sendRequest(lastTaskId, request, this);
		
	}

	@Override
	public void onProtocoRequestFinish(int taskId, int errCode,
			JceStruct request, JceStruct response) {
		// Replies from cancelled or older requests carry a different id and are ignored entirely,
		// including the UI message.
		if (taskId == lastTaskId) {
			if (errCode == 0 && response != null) {
				NACResponse nacRequest = (NACResponse) response;
				ArrayList<ServerInfo> sList = nacRequest.serverList;
				if (sList != null) {
					// Clearing happens only when serverList is non-null, so a reply without a list
					// keeps the previous entries.
					dataList.clear();
					int size = sList.size();
					for( int i = 0 ; i < size; i ++) {
						ServerInfo sInfo = sList.get(i);
						// 过滤 IP 为空的
						if( sInfo != null && !TextUtils.isEmpty(sInfo.ip) ) {
							ServerSwitchManager.ServerInfo sV2Info = new ServerSwitchManager.ServerInfo(sInfo.ip, "80", 3);
							dataList.add(sV2Info);
						}
					}
				}
			}
			
			// Sent for every matching reply, success or failure, so the UI can read errCode either
			// way.
			sendMessageToUI(this, errCode, true, false);
		}

	}

}
