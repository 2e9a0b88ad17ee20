/*
 * Holds one network task together with the listener for its result.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

/**
 * <p/>
 * 网络请求结构
 * <p/>
 */
public class ProtocolRequestStruct {
    public NetWorkTask mNetWorkTask;
    public IProtocolListener mIProtocolListener;
}
