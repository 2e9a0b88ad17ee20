/*
 * Drains a queue of modules waiting for an update check on one background thread. For the head
 * entry of ListInfo's module list, it builds a request URL from LoadConfig's local info and
 * fetches it over HTTP, retrying first on the primary host and then on a "bk"-prefixed host. It
 * then validates and parses the JSON reply; on success it adds an UpdateMode to ListInfo's update
 * list and notifies UpdateRev's mLockRevThread. When the queue is empty and CheckFile reports no
 * newly added request, the thread waits on mLockAssemblyThread, so other code must notify that
 * monitor to wake it. Each outcome removes the head entry once and is reported through ReportInfo.
 */
package com.tencent.moduleupdate;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/********************************************************************
 CGI拼装类<br>
 负责更新的CGI拼装和请求
 ********************************************************************/
public class UpdateAssembly {
    /**
     * Per-module context, reset at the start of each request and passed to every Report call so
     * reports carry the module currently being processed; proxyVersionAfter is filled only once
     * SaveJsonData reads the offered version.
     */
    private String moduleName = "";
    private String proxyVerionBefore = "";
    private String proxyVersionAfter = "";
    /**
     * Prepended to the request host to form the backup host, e.g. host "a.example" becomes
     * "bka.example".
     */
    private static final String bakPrefix = "bk";

    //每个域名的重试次数（主域名、备份域名）、连接超时、读取超时
    private static final int[] retryTimes=new int[]{3,2};
    /**
     * Indexed by attempt number k within one host, not by host. With retryTimes {3,2}, the primary
     * host's attempts use connect/read timeouts of 5000/10000, 5000/10000 and 10000/15000 ms, and
     * the backup's two attempts use the first two pairs. Both arrays must be at least as long as
     * the largest retry count.
     */
    private static final int[] connectTimeOut =new int[]{5000,5000,10000};
    private static final int[] readTimeOut =new int[]{10000,10000,15000};

    private static final String FILENAME = "UpdateAssembly.java";


    /**
     * ListInfo holds both the pending module queue consumed here and the update list filled here;
     * UpdateRev owns the monitor notified after a successful parse.
     */
    private ListInfo mListInfo;
    private UpdateRev mUpdateRev;
    private CheckFile mCheckFile;
    private LoadConfig mLoadConfig;

    /**
     * Held by the worker for a whole loop pass, including the entire network drain in
     * GetUpdateInfo, and also waited on. Other code synchronizing on it therefore blocks until the
     * queue is drained or the worker waits.
     */
    public Object mLockAssemblyThread;
    /**
     * Checked only at the top of each loop pass, so after SetClose the worker exits only once its
     * current drain finishes or it is woken from its wait.
     */
    private boolean isClose;

    public Thread thread;
    /**
     * Held while the worker reads and clears CheckFile's add-CGI flag and sets isWait, making
     * those steps one unit with respect to other holders of this lock.
     */
    public Lock lock = new ReentrantLock();
    /**
     * True only when the last empty-queue check found no added request, meaning the worker is
     * about to wait or is waiting.
     */
    public boolean isWait;
    private ReportInfo mReportInfo;


    public UpdateAssembly(UpdateRev updateRev,LoadConfig loadConfig, ListInfo listInfo,CheckFile checkFile) {
        mListInfo = listInfo;
        mLockAssemblyThread = new Object();
        isClose = false;
        isWait = false;
        mReportInfo = ReportInfoFactory.getReportInfo();
        mUpdateRev = updateRev;
        mCheckFile = checkFile;
        mLoadConfig = loadConfig;
    }

    /**
     * Only sets the flag; a worker blocked in wait keeps waiting until mLockAssemblyThread is
     * notified.
     */
    public void SetClose() {
        isClose = true;
    }

    /**
     * 创建线程，请求服务器更新信息
     * @throws InterruptedException
     */
    public void ThreadProc() throws InterruptedException {
        // Each call creates and starts a new worker and overwrites thread. The loop never waits
        // while entries remain. With an empty queue it waits only if CheckFile's add-CGI flag was
        // unset; otherwise it clears the flag and loops again at once. An InterruptedException
        // from the wait is printed and the loop continues, so interrupting the thread does not end
        // it.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    synchronized (mLockAssemblyThread) { //获取mLockAssemblyThread锁
                        if (isClose) {
                            return;
                        }
                        // 执行相应的处理逻辑
                        try {
                            if (mListInfo.getModuleInfos().isEmpty()) { //当更新模块集为空
                                try {
                                    lock.lock(); //lock上锁
                                    isWait = false;

                                    if (!mCheckFile.isAddCgi()) {
                                        isWait = true;
                                    }
                                    mCheckFile.setAddCGI(false);
                                } catch (Exception e) {

                                } finally {
                                    lock.unlock(); //lock解锁
                                }
                                if (isWait) {
                                    LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "CGI队列为空，设置cgi线程为await状态");
                                    // wait releases mLockAssemblyThread until a notify, which lets
                                    // other code synchronize on it to enqueue work and wake the
                                    // worker.
                                    mLockAssemblyThread.wait();
                                }
                            } else {
                                GetUpdateInfo(); //请求更新
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        });

        if (thread == null) { //线程创建失败
            mReportInfo.Report(0x3000, 2, 1, 0, "", "", "", 0);
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "thread create failed");
        } else {
            thread.start(); //开始任务
        }
    }

    /**
     * 请求更新模块信息
     * @throws InterruptedException
     */
    private void GetUpdateInfo() throws InterruptedException {
        // Runs with mLockAssemblyThread held. Local info is saved once before the drain, then the
        // head entry is processed repeatedly until the queue is empty. Entries lacking a name or
        // version are dropped without a request.
        if (!mListInfo.getModuleInfos().isEmpty()) { //更新模块集不为空，即有模块更新待请求
            mLoadConfig.SaveLocalInfo();

            while (mListInfo.getModuleInfos().size() > 0) { //模块SO未完全更新完成
                try {
                    String url = "";
                    String rspstring = "";
                    moduleName = "";
                    proxyVerionBefore = "";
                    proxyVersionAfter = "";
                    if (mListInfo.getModuleInfos().size() > 0) { //模块SO未完全更新完成
                        // Always takes index 0, so progress depends on each branch below removing
                        // that entry.
                        ModuleInfo moduleInfo = mListInfo.getModuleInfos().get(0);
                        if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleNameString()) || TextUtils.isEmpty(moduleInfo.getModuleVersionString())) {
                            mListInfo.getModuleInfos().remove(0);
                            continue;
                        }
                        url = AddUrlInfo(moduleInfo.getModuleNameString(), moduleInfo.getModuleVersionString()); //拼装更新请求Url
                        moduleName = moduleInfo.getModuleNameString();
                        proxyVerionBefore = moduleInfo.getModuleVersionString();
                    }

                    if (TextUtils.isEmpty(url) == true) { //请求Url拼装不合法
                        if (mListInfo.getModuleInfos().size() > 0) {
                            mListInfo.getModuleInfos().remove(0);
                        }
                        continue;
                    }

                    // Returns "" after every attempt fails, which isValidJsonData rejects, so the
                    // module is dropped and reported rather than kept for a later pass.
                    rspstring = fetchTextFromUrl(url);
                    if (!isValidJsonData(rspstring)) { //完整性错误
                        if (mListInfo.getModuleInfos().size() > 0) {
                            mListInfo.getModuleInfos().remove(0);
                        }
                        LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "GetUpdateInfo(): 模块 " + moduleName + " 无效json：" + rspstring);
                        mReportInfo.Report(299 - 13, 1, 4, 3, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                        continue;
                    }

                    // SaveJsonData removes the head itself on "no record" and on incomplete data,
                    // then returns false. Removal below therefore happens only on success, keeping
                    // one removal per module.
                    boolean ret = SaveJsonData(rspstring);

                    if (ret) { //更新信息已保存，唤醒下载接受线程
                        // notify must be called while holding the monitor; it wakes one thread
                        // waiting on mLockRevThread.
                        synchronized (mUpdateRev.mLockRevThread) {
                            mUpdateRev.mLockRevThread.notify();
                        }



                        if (mListInfo.getModuleInfos().size() > 0) {
                            mListInfo.getModuleInfos().remove(0);
                        }
                        mReportInfo.Report(0x4001, 2, 4, 1, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                    }

                } catch (Throwable e) {
                    if (mListInfo.getModuleInfos().size() > 0) {
                        mListInfo.getModuleInfos().remove(0);
                    }
                    LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "GetUpdateInfo(): CGI request failed" + e.toString());
                    mReportInfo.Report(512, 1, 4, 2, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                    continue;
                }
            }
        }

    }

    /**
     * 保存从服务器拿到的JSON数据，并执行基本封装
     * @param result 更新模块json数据
     * @return
     */
    private boolean SaveJsonData(String result) {
        // Strips a leading "QZOutputJson=" wrapper before parsing. A reply whose error_msg is "no
        // record" means no update. Otherwise c_so_url, c_so_name, c_so_update_ver, c_so_md5 and
        // ret must all be non-empty to build an UpdateMode. Returns true only when an UpdateMode
        // was queued; every false path has already removed the head entry.
        boolean bRet = false;
        JSONObject jsonObject = null;
        String urlString = "";
        String moduleNameString = "";
        String moduleVersionString = "";
        String isNeedUpdateString = "";
        String moduleMD5String = "";
        try {
            String strOutJson = "QZOutputJson=";
            if (result.startsWith(strOutJson)) {
                // String.replace removes every occurrence of the wrapper text, not only the
                // leading one.
                String json = result.replace(strOutJson, "");
                result = json;
            }

            jsonObject = new JSONObject(result);
            if (jsonObject.optString("error_msg").equals("no record")) { //模块无对应的升级信息：无更新
                LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "GetUpdateInfo(): 模块 " + moduleName + " 无对应的升级信息");
                if (mListInfo.getModuleInfos().size() > 0) {
                    mListInfo.getModuleInfos().remove(0);
                }
            } else { //模块可下载更新，取出具体信息
                urlString = jsonObject.optString("c_so_url");
                moduleNameString = jsonObject.optString("c_so_name");
                moduleVersionString = jsonObject.optString("c_so_update_ver");
                moduleMD5String = jsonObject.optString("c_so_md5");
                isNeedUpdateString = jsonObject.optString("ret");
                // Set before the completeness check so failure reports also carry the offered
                // version.
                proxyVersionAfter = moduleVersionString;
                if (TextUtils.isEmpty(urlString) == false && TextUtils.isEmpty(moduleNameString) == false && TextUtils.isEmpty(moduleVersionString) == false && TextUtils.isEmpty(moduleMD5String) == false && TextUtils.isEmpty(isNeedUpdateString) == false) {
                    UpdateMode updateConfigurate = new UpdateMode();
                    updateConfigurate.setUpdateUrl(urlString);
                    updateConfigurate.setModuleNameString(moduleNameString);
                    updateConfigurate.setModuleVersionString(moduleVersionString);
                    updateConfigurate.setModuleMD5String(moduleMD5String);
                    updateConfigurate.setIsNeedUpdateString(isNeedUpdateString);

                    mListInfo.addUpdateModuleList(updateConfigurate); //加入待更新列表
                    LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "SaveJsonData(): CGI 接收到有更新文件模块名：" + moduleNameString + "；可以更新的版本号：" + moduleVersionString);
                    bRet = true;
                } else {
                    LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "SaveJsonData(): json invalid");
                    if (mListInfo.getModuleInfos().size() > 0) {
                        mListInfo.getModuleInfos().remove(0);
                    }
                    mReportInfo.Report(299 - 24, 1, 4, 3, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                }
            }
        } catch (Throwable e) {
            // Parse failures and any other throwable are handled like incomplete data, with the
            // same removal and report.
            if (mListInfo.getModuleInfos().size() > 0) {
                mListInfo.getModuleInfos().remove(0);
            }
            mReportInfo.Report(299 - 24, 1, 4, 3, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
        }
        return bRet;
    }

    /**
     * 请求服务器，增加重试逻辑
     * @return 请求结果
     */
    private String fetchTextFromUrl(String url) {
        // Tries the primary URL up to retryTimes[0] times, then the backup URL up to retryTimes[1]
        // times, for at most 5 requests. It returns the first non-blank body from a response with
        // status at most 300. A status above 300, a blank body or an exception moves on to the
        // next attempt, and "" is returned if none succeeds. A fresh DefaultHttpClient is built
        // per attempt with that attempt's timeouts.
        String result="";
        String orgUrl = url; //请求信息Url
        HttpResponse httpResponse=null;
        int statusCode=0;
        long start=0;

        setHttpProPerty();

        //遍历域名（主域名，备份域名）
        for (int j=0;j<retryTimes.length;j++){
            String connectUrl =orgUrl;
            if (j==1){ //备份域名
                connectUrl = getBkDomain(orgUrl);
                LogUtil.printTag(FILENAME,0,40,"ModuleUpdate", "请求备份域名:"+connectUrl);
            }

            for (int k=0;k<retryTimes[j];k++){ //每个域名重试次数
                 try {

                      LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", " 第" + (k + 1) + " 次CGI请求:" + connectUrl);

                      HttpGet getMethod = new HttpGet(connectUrl);
                      HttpClient httpClient = new DefaultHttpClient();
                      httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut[k]);
                      httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeOut[k]);

                     // start only feeds the elapsed-time log line.
                     start=System.currentTimeMillis();
                     httpResponse = httpClient.execute(getMethod); //请求结果

                     statusCode=httpResponse.getStatusLine().getStatusCode(); //返回代码
                     // Status 300 itself is accepted and its body read; only codes above it skip
                     // to the next attempt.
                     if (statusCode>300){ //返回码无效
                         LogUtil.printTag(FILENAME,0,40,"ModuleUpdate", " 返回代码code："+statusCode+" 不可用");
                         continue;
                     }else
                         result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

                     LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "【connect】连接时间："+(System.currentTimeMillis()-start)+"返回数据："+result);

                     if (!TextUtils.isEmpty(result)&&!result.trim().isEmpty()){ //有返回数据
                         return result;
                     }

                 } catch (ClientProtocolException e) {
                     // ClientProtocolException extends IOException, so its catch must come before
                     // the IOException one to be reachable. Each exception type gets its own
                     // report code, and result is reset before the next attempt.
                     e.printStackTrace();
                     mReportInfo.Report(0x1100, 1, 4, 2, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                     result = "";
                     LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "CGI请求失败:【ClientProtocolException】" + e.toString());
                 } catch (ParseException e) {
                     e.printStackTrace();
                     mReportInfo.Report(0x1101, 1, 4, 2, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                     result = "";
                     LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "CGI请求失败:【ParseException】" + e.toString());
                 } catch (IOException e) {
                     e.printStackTrace();
                     mReportInfo.Report(0x1102, 1, 4, 2, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                     result = "";
                     LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "CGI请求失败:【IOException】" + e.toString());
                 } catch (Throwable e) {
                     e.printStackTrace();
                     mReportInfo.Report(0x1103, 1, 4, 2, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
                     result = "";
                     LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "CGI请求失败:【Throwable】" + e.toString());
                 }
            }
        }
        return "";
    }

    /**
     * 获取备份域名
     */
    private String getBkDomain(String url) {
        // Builds the backup URL by prefixing bakPrefix to the host parsed with Uri. An empty URL
        // yields "", and a URL with no host or one that fails to parse is returned unchanged.
        // String.replace rewrites every occurrence of the host text, so the host appearing again
        // in the path or query is prefixed too.
        String bkUrl = url;

        if (TextUtils.isEmpty(bkUrl)) {
            bkUrl = "";
        } else {
            try {
                Uri uri = Uri.parse(bkUrl);
                String domain = uri.getHost();
                if (domain != null) {
                    String bkDomain = bakPrefix + domain; //备份域名
                    bkUrl = bkUrl.replace(domain, bkDomain);
                }
            } catch (Throwable e) {
            }
        }
        return bkUrl;
    }

    /**
     * These are process-wide JVM system properties, rewritten on every fetch.
     */
    private void setHttpProPerty(){
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", "100");
    }

    /**
     * 判断返回json数据是否正确
     * @param result json数据
     * @return
     */
    private boolean isValidJsonData(String result) {
        // Returns false for an empty reply, unparsable JSON, a nonzero "ret", or a nonzero "code"
        // when "ret" is absent; a reply with neither key is valid. optInt yields the default 0 for
        // a non-numeric value, so such a "ret" counts as success. For example {"ret":1} is
        // rejected, while {"code":0,"error_msg":"no record"} passes on to SaveJsonData.
        boolean bRet = true;
        try{
            if (TextUtils.isEmpty(result))
                return false;
            JSONObject mJsonObject = null;
            String json = "";
            String strOutJson = "QZOutputJson=";
            if (result.startsWith(strOutJson)) {
                json = result.replace(strOutJson, "");
            } else
                json = result;
            mJsonObject = new JSONObject(json);
            if (mJsonObject.has("ret")) {
                int returnCode = mJsonObject.optInt("ret", 0);
                if (returnCode != 0) {
                    bRet = false;
                }
            } else if (mJsonObject.has("code")) {
                int code = mJsonObject.optInt("code", 0);
                if (code != 0) {
                    bRet = false;
                }
            }
        }catch (Throwable e){
            bRet = false;
            LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "[isValidJsonData] when close stream, throw exception = "
                    + e.toString());
        }
        return bRet;
    }

    /**
     * 增加模块请求CGI
     * @param moduleName 模块名
     * @param moduleVersion 模块版本号
     * @return
     */
    private String AddUrlInfo(String moduleName, String moduleVersion) {
        // Joins each parameter with "&" directly after the server path, so that path is expected
        // to already carry the query start. Local info values and the module name and version are
        // concatenated as-is, without URL encoding.
        String urlInfoString = "http://" + mLoadConfig.getLocalInfo().getRequestURLString()
                + mLoadConfig.getLocalInfo().getSrvPathString() + "&app_version_name="
                + mLoadConfig.getLocalInfo().getAppVersionNameString() + "&app_version_build="
                + mLoadConfig.getLocalInfo().getAppVersionBuildString() + "&so_name=" + moduleName + "&so_ver="
                + moduleVersion + "&app_id=" + mLoadConfig.getLocalInfo().getAppIDString() + "&sdk_version="
                + mLoadConfig.getLocalInfo().getSdkVersionString() + "&imei=" + mLoadConfig.getLocalInfo().getImeiString() + "&imsi=" + mLoadConfig.getLocalInfo().getImsiString() + "&mac="
                + mLoadConfig.getLocalInfo().getMacString() + "&numofcpucore=" + mLoadConfig.getLocalInfo().getNumofcpucoreString() + "&cpufreq="
                + mLoadConfig.getLocalInfo().getCpufreqString() + "&cpuarch=" + mLoadConfig.getLocalInfo().getCpuarchString() + "&market_id="
                + mLoadConfig.getLocalInfo().getMarketIDString() + "&randnum=" + mLoadConfig.getLocalInfo().getRandnum() + "&model="
                + mLoadConfig.getLocalInfo().getModelString() + "&sysver=" + mLoadConfig.getLocalInfo().getSysverString() + "&qq="
                + mLoadConfig.getLocalInfo().getQqString() + "&device_id=" + mLoadConfig.getLocalInfo().getDeviceIDString() + "&guid=" + mLoadConfig.getLocalInfo().getGuidString()
                + "&platform=" + mLoadConfig.getLocalInfo().getPlatformString() + "&sdtfrom=" + mLoadConfig.getLocalInfo().getSdtformString();
        LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate", "添加请求CGI：" + urlInfoString);
        return urlInfoString;
    }
}
