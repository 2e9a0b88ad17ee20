/*
 * Callback contract for a finished network task, passing the task, codes, request, response head
 * and response.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;

public interface INetWorkListener {

		public void onNetWorkFinish(NetWorkTask protocol,int ns, int result,JceStruct req, ResponseHead responeHead, JceStruct rsp);
}
