/*
 * Callback that reports a finished protocol request with its return code, request and response.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import com.qq.taf.jce.JceStruct;

public interface IProtocolListener {

		public void onProtocoRequestFinish(int ns, int retCode,JceStruct req,JceStruct rsp);
}
