/*
 * Performs one request and response exchange with a command server as a Runnable, and reports its
 * outcome as an integer code. The caller sets the request, command id, auto flag, headers and
 * listener before `run` starts. `run` checks those inputs, picks the address to post to, encodes
 * the request into an HTTP POST body and executes it while holding a partial wake lock. It then
 * decodes the reply into a response struct. Every path through `run` ends in a call to `onFinish`,
 * which forwards the result to the listener and tells `NACManager` whether the load succeeded or
 * failed.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.RequestCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.network.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class NetWorkTask implements Runnable {

    /**
     * Shared client; `run` executes the POST through `getHttpClient()`. If it is null, `run`
     * reports -802.
     */
    private ApiHttpClient mHttpClient;
    /**
     * Server host or IP taken from the server entry. The URL is built from `log_serverIp`, which
     * starts as this value and may be replaced by a resolved or fallback address.
     */
    private String mPostUrl;
    private String mPostPort;
    /**
     * Built inside `run` and kept so that `cancelTask` can abort an exchange that is still in
     * progress.
     */
    private HttpPost mHttpPost;
    private INetWorkListener mINetWorkListener;
    private HashMap<String, String> mHttpHeaders;
    /**
     * Request payload. It is required by `run`, is handed back to the listener, and serves as the
     * type reference when the response body is decoded.
     */
    private JceStruct mCmdRequest;
    private boolean mIsCanceled;
    private int mTaskId;
    /**
     * -1 means the id is derived from `mCmdRequest` when `run` starts.
     */
    private int mCmdId = -1;
    /**
     * Passed into `ProtocolPackage.packageRequest`; `ProtocolManager` sets it from
     * `AutoFlag.getValue()`.
     */
    private int mIsAuto = 0;
    
    /**
     * Wall-clock time at which `run` starts; it is passed to `NACManager.onLoadFinish` as the
     * load's timestamp.
     */
    public long netWorkRequestTime;
    /**
     * Set first just before the request executes, when it is also copied into the connect, send
     * and receive start fields. Set again after the whole response body has been read.
     */
    public long log_EndTime;
    public long log_srvCmdId;
    public long log_connStartTime;
    public long log_sendDataStartTime;
    public long log_recvDataStartTime;
    public long log_sendDataSize;
    public long log_recvDataSize;
    /**
     * The host or address actually placed in the URL.
     */
    public String log_serverIp = "";
    /**
     * A value of 1 makes `run` resolve the host before posting, and fall back to an IP server if
     * resolution fails.
     */
    public int log_NACState = 0;
    
    public int getTaskId() {
        return mTaskId;
    }

    /**
     * A null `serverItem` leaves `mPostUrl` null, so `run` later reports -802.
     */
    public NetWorkTask(ApiHttpClient httpClient, ServerSwitchManager.ServerInfo serverItem, int taskId) {
        mTaskId = taskId;
        mHttpClient = httpClient;
        mIsCanceled = false;
        
        if (serverItem != null) {
            mPostUrl = serverItem.mServerIp;
            mPostPort = serverItem.mServerPort;
            log_NACState = serverItem.mNACState;
        }
        
    }

    public void run() {
        // The ids are recorded before validation, so even early failures carry them.
        log_srvCmdId = mCmdId;
        log_serverIp = mPostUrl;
        
        netWorkRequestTime = System.currentTimeMillis();
        if (mHttpClient == null || mPostUrl == null || mCmdRequest == null) {
            // Each early failure waits 50 ms before it reports.
            SystemClock.sleep(50);
            onFinish(-802, null, null, null);
            return;
        }

        // With no explicit id, the id comes from the request. An explicit id must be accepted by
        // the command enum's `convert`. Either failure reports -864.
        if (mCmdId == -1) {
            mCmdId = ProtocolPackage.getCmdId(mCmdRequest);
            if (mCmdId == -1) {
                onFinish(-864, null, null, null);
                return;
            }
        } else {
            QQVideoJCECmd jceCmd = QQVideoJCECmd.convert(mCmdId);
            if (jceCmd == null) {
                onFinish(-864, null, null, null);
                return;
            }
        }
        
        log_srvCmdId = mCmdId;
        
        // The cancel flag is checked only here; once the POST exists, `cancelTask` aborts it
        // instead.
        if (mIsCanceled) {
            SystemClock.sleep(50);
            onFinish(-801, null, null, null);
            return;
        }

        if (!NetworkUtil.isNetworkActive()) {
            SystemClock.sleep(50);
            onFinish(-800, null, null, null);
            return;
        }
        
        if (log_NACState == 1) {
            InetAddress addr = null;
            try {
                // On success the URL uses the numeric address in place of the host name.
                addr = InetAddress.getByName(mPostUrl);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            
            if (addr != null) {
                log_serverIp = addr.getHostAddress();
            }
            else {
                // host could not be resolved: fall back to an IP server
                ServerSwitchManager.ServerInfo errServerInfo = NACManager.getInstance().getIPServer();

                // `mPostUrl` keeps the original host, and only the logged address, port and NAC
                // state switch to the fallback. The failure is reported to `NACManager` at once,
                // separately from `onFinish`.
                log_serverIp = errServerInfo.mServerIp;
                mPostPort = errServerInfo.mServerPort;
                log_NACState = errServerInfo.mNACState;
                NACManager.getInstance().onLoadFinish(netWorkRequestTime, false);
            }
        }
        
        String url = "http://" + log_serverIp + ":" + mPostPort;
        mHttpPost = new HttpPost(url);

        mHttpPost.addHeader("Content-Type", "application/octet-stream");
        // Caller headers are added after Content-Type. `addHeader` appends, so a duplicate name
        // yields two headers rather than replacing the first.
        addHttpHeader(mHttpPost, mHttpHeaders);

        PowerManager.WakeLock wakeLock = null;
        HttpEntity httpEntity = null;
        try {
            RequestCommand request = ProtocolPackage.packageRequest(mCmdId, getTaskId(), mCmdRequest, mIsAuto);
            // A null encoding ends the exchange with -863 before any wake lock is taken.
            byte[] sendData = UnifiedProtocolUtils.encodeUnifiedRequest(request, mTaskId);
            if (sendData == null) {
                onFinish(-863, null, null, null);
                return;
            }
            
            log_sendDataSize = sendData.length;

            ByteArrayEntity bodyData = new ByteArrayEntity(sendData);
            mHttpPost.setEntity(bodyData);
            
            PowerManager pm = (PowerManager) TencentVideo.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // With reference counting off, the single `release` in `finally` frees the lock.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();

            log_EndTime = System.currentTimeMillis();
            // All three start times share one timestamp taken just before execution.
            log_recvDataStartTime = log_sendDataStartTime = log_connStartTime = log_EndTime;

            // Blocks until the server replies; transport failures surface as the exceptions mapped
            // below.
            HttpResponse response = mHttpClient.getHttpClient().execute(mHttpPost);

            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    // An HTML page with status 200 is reported as -803 and left unread. Control
                    // then falls through to `finally`.
                    if (HttpClientUtils.isHtmlPage(response)) {
                        onFinish(-803, null, null, null);
                    } else {
                        httpEntity = response.getEntity();
                        if (httpEntity != null) {
                            // `getContentLength` returns -1 when the length is unknown, so the
                            // starting capacity is clamped to 0. The buffer then grows as
                            // 2048-byte chunks are appended.
                            ByteArrayBuffer byteBuffer = new ByteArrayBuffer(Math.max((int) httpEntity.getContentLength(), 0));
                            byte[] tmp = new byte[2048];
                            int bufferLen = 0;
                            InputStream input = httpEntity.getContent();
                            while ((bufferLen = input.read(tmp)) != -1) {
                                byteBuffer.append(tmp, 0, bufferLen);
                            }
                            
                            log_recvDataSize = byteBuffer.length();
                            log_EndTime = System.currentTimeMillis();
                            
                            int[] retcode = new int[1];
                            byte[] recvData = byteBuffer.toByteArray();
                            // `decodeUnifiedResponse` writes its status into `retcode[0]`. When
                            // unpacking yields null, that status is shifted away from zero by one
                            // million, for example 5 becomes 1000005 and -3 becomes -1000003. A
                            // status of 0 becomes -861.
                            ResponseCommand cmdRspInfo = ProtocolPackage.unpackageResponse(UnifiedProtocolUtils.decodeUnifiedResponse(recvData, retcode));
                            if (cmdRspInfo == null) {
                                int nErr = retcode[0];
                                if (nErr > 0) {
                                    nErr += 1000000;
                                } else if (nErr < 0) {
                                    nErr -= 1000000;
                                } else {
                                    nErr = -861;
                                }
                                onFinish(nErr, null, null, null);
                                return;
                            }
                            
                            // Success requires a head with `errCode` 0 and a non-empty body. The
                            // body is decoded against `mCmdRequest`: a null result gives -862, and
                            // a missing or empty body gives -872.
                            if (cmdRspInfo.head != null && cmdRspInfo.head.errCode == 0) {
                                if (cmdRspInfo.body != null && cmdRspInfo.body.length != 0) {
                                    JceStruct pbRsp = ProtocolPackage.unpageageJceResponse(
                                            mCmdRequest,
                                            cmdRspInfo.body, null);
                                    if (pbRsp == null) {
                                        onFinish(-862, null, null, null);
                                    } else {
                                        onFinish(0, null, cmdRspInfo.head, pbRsp);
                                    }
                                } else {
                                    onFinish(-872, null, null, null);
                                }
                            } else {
                                if (cmdRspInfo.head != null
                                        && cmdRspInfo.head.errCode == 102) {
                                } else if (cmdRspInfo.head != null
                                        && cmdRspInfo.head.errCode == 103) {
                                }
                                // `errCode` is never 0 here, so the server code is shifted by
                                // three million, for example 7 becomes 3000007 and -2 becomes
                                // -3002002.
                                if (cmdRspInfo.head != null) {
                                    int nErr = cmdRspInfo.head.errCode;
                                    if (nErr > 0) {
                                        nErr += 3000000;
                                    } else {
                                        nErr -= 3000000;
                                    }
                                    onFinish(nErr, null, null, null);
                                } else {
                                    onFinish(-840, null, null, null);
                                }
                            }
                            return;
                        } else {
                            onFinish(-840, null, null, null);
                            return;
                        }
                    }
                } else {
                    // The raw HTTP status is reported, for example 404. `onFinish` sends no result
                    // to `NACManager` for such codes.
                    onFinish(response.getStatusLine().getStatusCode(), null, null, null);
                    return;
                }
            } else {
                onFinish(-841, null, null, null);
                return;
            }
        } catch (MalformedURLException malformedURLException) {
            onFinish(-820, null, null, null);
        } catch (ClientProtocolException protocolException) {
            onFinish(-821, null, null, null);
        } catch (ConnectTimeoutException connectTimeoutException) {
            onFinish(-822, null, null, null);
        } catch (ConnectException connectTimeoutException) {
            onFinish(-824, null, null, null);
        } catch (SocketTimeoutException connectTimeoutException) {
            onFinish(-823, null, null, null);
        } catch (SocketException connectTimeoutException) {
            onFinish(-825, null, null, null);
        } catch (IOException connectTimeoutException) {
            onFinish(-826, null, null, null);
        } catch (Exception connectTimeoutException) {
            // Only the -827 paths pass the exception on for logging. A `Throwable` is wrapped
            // because `onFinish` accepts an `Exception`.
            onFinish(-827, connectTimeoutException, null, null);
        } catch (Throwable connectTimeoutException) {
            connectTimeoutException.printStackTrace();
            onFinish(-827, new RuntimeException(connectTimeoutException), null, null);
        } finally {
            // Runs on every path out of the try block, including the early -863 return. Draining
            // the entity lets the client reuse the connection.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Clearing the listener means a result reported after cancellation reaches no one. The abort
     * only matters once `run` has built the POST.
     */
    public void cancelTask() {
        mIsCanceled = true;
        mINetWorkListener = null;
        if (mHttpPost != null) {
            mHttpPost.abort();
            mHttpPost = null;
        }
    }

    public void setHttpHeaders(HashMap<String, String> headers) {
        mHttpHeaders = headers;
    }

    public void setINetWorkListener(INetWorkListener listener) {
        mINetWorkListener = listener;
    }

    public void setCmdRequest(JceStruct request) {
        mCmdRequest = request;
    }

    /**
     * Does nothing when either argument is null; otherwise it appends each map entry as a request
     * header.
     */
    private void addHttpHeader(HttpPost httpPost, HashMap<String, String> headers) {
        if (httpPost == null || headers == null) {
            return;
        }

        String httpHaaderKey;
        String httpHaaderValue;
        Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
        while (iter.hasNext()) {
            java.util.Map.Entry<String, String> entry = iter.next();
            httpHaaderKey = entry.getKey().toString();
            httpHaaderValue = entry.getValue().toString();

            httpPost.addHeader(httpHaaderKey, httpHaaderValue);
        }
    }

    /**
     * The listener receives the response head and struct only on success (code 0). `NACManager`
     * records codes -841 and -820 through -827 as failed loads and 0 as a success. Every other
     * code, such as -800 or an HTTP status, is not reported to it.
     */
    protected void onFinish(int nErr, Exception exception, ResponseHead reqInfo, JceStruct rspStruct) {

        if (exception != null) {
            Log.e("NetworkTask", exception.toString(), exception);
        }

        if (mINetWorkListener != null) {
            mINetWorkListener.onNetWorkFinish(this, mTaskId, nErr, mCmdRequest, reqInfo, rspStruct);
        }
        if (nErr == -841 ||
            nErr == -820 ||
            nErr == -821 ||
            nErr == -822 || 
            nErr == -824 ||
            nErr == -823 ||
            nErr == -825 ||
            nErr == -826 ||
            nErr == -827)
        {
            NACManager.getInstance().onLoadFinish(netWorkRequestTime, false);
        }
        else if (nErr == 0) {
            NACManager.getInstance().onLoadFinish(netWorkRequestTime, true);
        }
    }

    /**
     * Pass -1 to have `run` derive the id from the request.
     */
    public void setCmdId(int cmdId) {
        mCmdId = cmdId;
    }

    public void setIsAuto(int isAuto) {
        mIsAuto = isAuto;
    }
}
