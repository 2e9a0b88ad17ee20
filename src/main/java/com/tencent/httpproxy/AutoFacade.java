/*
 * Presents up to three download back-ends, which the factory hands out as types 2 (non-P2P), 1
 * (P2P) and 4 (DRM proxy), as one IDownloadFacade. init builds mDownloadFacadeList from them, and
 * it must run before nearly every other method, since they iterate that list. Setters, listeners
 * and events are broadcast to each listed back-end. Record operations go to whichever back-end
 * reports the record through getDownloadRecord. A play session is pinned to the back-end that
 * started it through playFacadeDownloadMap, so per-id calls reach that same back-end until
 * stopPlay drops the entry. Storage queries go to the single back-end chosen by getOfflineFacade.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.IQualityReport;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no back-end of its own; every real call is forwarded to a back-end from FacadeFactory, and
 * a call with no matching back-end falls back to a fixed default value.
 */
public class AutoFacade implements IDownloadFacade {
	private final static String TAG = "AutoFacade";
	
	/**
	 * Filled only by init, in the order non-P2P, P2P, DRM proxy. That order decides which back-end
	 * wins in the single-record methods, because they stop at the first back-end that knows the
	 * record ID.
	 */
	private List<IDownloadFacade> mDownloadFacadeList;
	/**
	 * Set by init even when the factory returns null; the routing methods test these fields for
	 * null before using them.
	 */
	private IDownloadFacade mNonP2PFacade = null;
	private IDownloadFacade mP2PFacade = null;
	private IDownloadFacade mdwLibFacade = null;
	/**
	 * Stays non-null even when the DRM library path is empty, but in that case this back-end is
	 * neither initialized nor added to mDownloadFacadeList.
	 */
	private IDownloadFacade mdrmProxyFacade = null;
	/**
	 * Keyed by the id that a back-end's startPlayEx_V5 returned. An entry lives until stopPlay
	 * removes it, and per-id methods use it to reach the same back-end.
	 */
	private Map<Integer, IDownloadFacade> playFacadeDownloadMap =  new HashMap<Integer, IDownloadFacade>();

	/**
	 * deinit does not reset this flag, so init can succeed at most once per instance.
	 */
	private boolean haveInit = false;
	
	
	@Override
	public void initHandler(Looper looper) {
		// Works on the factory's instances directly rather than on mDownloadFacadeList, so it does
		// not depend on init having run.
		IDownloadFacade p2pFacade = FacadeFactory.getFacade(1);
		if (p2pFacade != null) {
			p2pFacade.initHandler(looper);
		}
		
		IDownloadFacade nonp2pFacade = FacadeFactory.getFacade(2);
		if (nonp2pFacade != null) {
			nonp2pFacade.initHandler(looper);
		}
	}
  
	@Override
	public boolean initLogClient(int port, long maxMem) {
		return false;
	}

	@Override
	public synchronized int init(String cacheDir, String dataDir, String serverConfig, ArrayList<UserDataClass> userData) {
		// -1 is returned only for a repeated call; the first call always returns 0.
		int ret = -1;
		// 重复初始化返回失败
		if (haveInit) {
			LogUtil.printTag(null, 31, 30, TAG, "重复初始化下载组件");
			return ret;
		} else {
			haveInit = true;
		}
		
		// A fresh list on each successful init. Until this runs the list is null, and the
		// broadcast and lookup methods rely on it.
		mDownloadFacadeList = new ArrayList<IDownloadFacade>();
		
		// 创建非P2P模块
		mNonP2PFacade = FacadeFactory.getFacade(2);
		// Each back-end's own init result is ignored; a back-end is listed as soon as the factory
		// returns it.
		if (null != mNonP2PFacade) {
			LogUtil.printTag(null, 40, 30, TAG, "非P2P下载组件实例存在");
			mDownloadFacadeList.add(mNonP2PFacade);
			// The log client gets port 10002 and a maxMem of 2 * 1024 * 1024 = 2097152. A false
			// result is only logged and does not stop init.
			mNonP2PFacade.init(cacheDir, dataDir, serverConfig, userData);

			// initialize nonp2pproxy's logclient.
			if(!mNonP2PFacade.initLogClient(10002,2 * 1024 * 1024)) {
				LogUtil.printTag(null, 434, 50, TAG, "unable to initialize log server.");
			}
		} 
		// 创建P2P模块
		mP2PFacade = FacadeFactory.getFacade(1);
		// The P2P back-end is added after the non-P2P one, so non-P2P answers first in every
		// first-match lookup.
		if (null != mP2PFacade) {
			LogUtil.printTag(null, 47, 30, TAG, "P2P下载组件实例存在");
			mDownloadFacadeList.add(mP2PFacade);
			String pDir = cacheDir;
			String sPath = dataDir;
			mP2PFacade.init(pDir, sPath, serverConfig, userData);
		}
		
		// 创建drmProxy模块
		mdrmProxyFacade = FacadeFactory.getFacade(4);
		if (null != mdrmProxyFacade) {
			// The DRM back-end is used only when the update helper reports a non-empty local path
			// for its native library.
			String loadPath = UpdateLibHelper.GetLocalFilePath("wasabi", "libWasabiJni.so");//开启drmproxy
			if (!TextUtils.isEmpty(loadPath)) {
				LogUtil.printTag(null, 47, 30, TAG, "DRM_PROXY下载实例存在");
				mDownloadFacadeList.add(mdrmProxyFacade);
				String pDir = cacheDir;
				String sPath = dataDir;
				mdrmProxyFacade.init(pDir, sPath, serverConfig, userData);
			}
		}
		
		// Returns 0 even when the factory produced no back-ends. In that case the list stays empty
		// and every broadcast or lookup method finds nothing.
		return 0;
	}

	@Override
	public synchronized void deinit()
	{
		IDownloadFacade facade;
		Iterator<IDownloadFacade> iter = mDownloadFacadeList.iterator();
		while (iter.hasNext()) {
			facade = iter.next();
			facade.deinit();
		}
	}
	
	@Override
	public String getVersion () {
		// No version of its own; callers get null.
		return null;
	}

	@Override
	public void setVideoStorage (String id, String path) {
		// Every listed back-end receives the same id and path, in list order.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setVideoStorage(id, path);
		}
	}
	
	@Override
	public void setVideoStorageState (String id, int state) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setVideoStorageState(id, state);
		}
	}
	
	@Override
	public void setContext(Context context) { }
	
    @Override
	public void removeVideoStorage (String id) {
    	for (int i = 0; i < mDownloadFacadeList.size(); i++) {
    		mDownloadFacadeList.get(i).removeVideoStorage(id);
    	}
	}
	
	@Override
	public void switchVideoStorage (String id) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).switchVideoStorage(id);
		}
	}
	
	@Override
	public void switchRecordStorage(IRecordSwitchHelper records) {
		IRecordSwitchHelper mRecords = null;
		
		List<Map<String, Object>> recordList = records.getRecords();
		// A null or empty request list ends the call before any reflection is done.
		if (null == recordList || 0 == recordList.size()) {
			return;
		}
		
		Class<?> nonp2pClas = null;
		// Each class is loaded by name. If one is absent, its variable stays null and the
		// isInstance test below is skipped for that kind of back-end.
		try {
			nonp2pClas = Class.forName("com.tencent.nonp2pproxy.DownloadFacade");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Class<?> p2pClas = null;
		try {
			p2pClas = Class.forName("com.tencent.p2pproxy.DownloadFacade");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Iterator<IDownloadFacade> iter = mDownloadFacadeList.iterator();
		IDownloadFacade facade = null;
		while(iter.hasNext()) {
			facade = iter.next();
			// The helper comes from a public static no-argument method named RecordSwitchHelper,
			// invoked with a null receiver. For a back-end that matches neither class, mRecords
			// keeps the value from the previous iteration, or null.
			if ((null != nonp2pClas && nonp2pClas.isInstance(facade))) {
				try {
					Class<?>  recordSwiClas = Class.forName("com.tencent.nonp2pproxy.RecordSwitchHelper");				
					Method recordSwiMethod  = recordSwiClas.getMethod("RecordSwitchHelper"); 
					mRecords = (IRecordSwitchHelper)recordSwiMethod.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ( (null != p2pClas && p2pClas.isInstance(facade))) {
				try {
					Class<?>  recordSwiClas = Class.forName("com.tencent.p2pproxy.RecordSwitchHelper");				
					Method recordSwiMethod  = recordSwiClas.getMethod("RecordSwitchHelper"); 
					mRecords = (IRecordSwitchHelper)recordSwiMethod.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String recordID = null;
			String storageID = null;
			String moveDATA = null;
			try {
				// The map keys are read from static fields of the P2P wrapper class. If that class
				// or any field is missing, the whole method returns, and later back-ends in the
				// list are not processed.
				Class<?> recordHelperClas = Class.forName("com.tencent.p2pproxy.RecordSwitchHelperWrapper");
				recordID = recordHelperClas.getField("RECORD_ID").get(null).toString();
				storageID = recordHelperClas.getField("STORAGE_ID").get(null).toString();
				moveDATA = recordHelperClas.getField("MOVE_DATA").get(null).toString();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			if (null != mRecords) {
				// Only records this back-end already holds are copied. Each map must hold all
				// three keys, and the move flag must be a Boolean, or the cast fails.
				for (int i = 0; i < recordList.size(); i++) {
					String mrecordID = recordList.get(i).get(recordID).toString();
					if(null !=facade.getDownloadRecord(mrecordID)) {
					    String mstorageID = recordList.get(i).get(storageID).toString();
					    Boolean mmoveDATA = (Boolean) recordList.get(i).get(moveDATA);
						mRecords.add(mrecordID, mstorageID, mmoveDATA);
					}
				}
				// Called even when no record matched, so the back-end may receive an empty helper.
				facade.switchRecordStorage(mRecords);
			}
		}
	}
	
	@Override
	public void clearCache() {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).clearCache();
		}
	}
	
	@Override
	public void setUserData(List<UserDataClass> userData) {
		// A null or empty list is dropped here and never reaches the back-ends.
		if (null == userData || 0 == userData.size()) {
			return;
		}

		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setUserData(userData);
		}
	}
	
	@Override
	public void setCookie(String cookie) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setCookie(cookie);
		}
	}
	
	@Override
	public void setPlayCapacity(int capacity) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setPlayCapacity(capacity);
		}
	}

	@Override
	public int startPlayEx_V5 (int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm, String upc, Map<String, String> extraParamsMap) {
		// Joins vid and format with a dot; vid "abc" with format "mp4" gives "abc.mp4".
		String recordID = makeRecordID(vid, format);

		Class<?> nonp2pClas = null;
		try {
			nonp2pClas = Class.forName("com.tencent.nonp2pproxy.DownloadFacade");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Class<?> p2pClas = null;
		try {
			p2pClas = Class.forName("com.tencent.p2pproxy.DownloadFacade");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// 判断下载记录是否存在
		int result = 0;
		// A back-end that already holds the record plays it. The factory's current select type is
		// then set to 1 or 2, which getDWType later reads. A DRM back-end match leaves the select
		// type as it was.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord downRecord = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			IDownloadFacade downloadFacade = mDownloadFacadeList.get(i);
			if (null != downRecord) {
				// 判断所属组件
				if (null != p2pClas && p2pClas.isInstance(downloadFacade)) {
					FacadeFactory.setCurrentSelectType(1);
				} else if (null != nonp2pClas && nonp2pClas.isInstance(downloadFacade)) {
					FacadeFactory.setCurrentSelectType(2);
				}
				
				result = downloadFacade.startPlayEx_V5(dlType, cid, vid, format, isCharge, isDrm, upc, extraParamsMap);
				// The returned id becomes the key for every later per-id call, such as prepareMP4
				// and buildPlayURLMP4.
				playFacadeDownloadMap.put(result, downloadFacade);
				return result;
			}
		}

		// When no back-end holds the record, the factory picks one from the vid alone. If it
		// returns null, the result stays 0 and nothing is mapped.
		IDownloadFacade downloadFacade = FacadeFactory.selectType("", vid, "");
		if (null != downloadFacade) {
			result = downloadFacade.startPlayEx_V5(dlType, cid, vid, format, isCharge, isDrm, upc, extraParamsMap);
			playFacadeDownloadMap.put(result, downloadFacade);
		}
		
		return result;
	}

	@Override
	public String startPlayMutliPlay(String playInfo) {
		String result = "";
		// Only the P2P back-end handles this; without it the caller gets an empty string.
		if (null != mP2PFacade) {
			result = mP2PFacade.startPlayMutliPlay(playInfo);
		} else {
			LogUtil.printTag(null, 30, 30, TAG, "无p2p组件实例，返回空字符串");
		}
		return result;
	}
	
	@Override
	public int setNextVid(int dlType, String vid, String format, boolean isCharge,
			boolean isNewFirst) {
		try {
			// Always goes to the factory's type-1 instance rather than a mapped one. Any Throwable
			// is logged and swallowed, and the method returns 0 in every case.
			IDownloadFacade currentFacade = FacadeFactory.getFacade(1);
			if (currentFacade != null) {
				LogUtil.printTag(null, 30, 40, TAG, "p2pFacade setNextVid:"+vid+","+format);
				currentFacade.setNextVid(dlType, vid, format, isCharge, isNewFirst);
			} else {
				LogUtil.printTag(null, 30, 40, TAG, "setNextVid p2pFacade  is null");
			}
		} catch (Throwable t) {
			LogUtil.printTag(null, 30, 40, TAG, "setNextVid has an exception");
			t.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public void stopPlay (int id) {
		// Event 16 is broadcast to all listed back-ends before the session is looked up.
		pushEvent(16);
		
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		// The map entry is removed only after the owning back-end has stopped. An id that is not
		// mapped is still passed to the factory's P2P instance.
		if (null != downloadFacade) {
			downloadFacade.stopPlay(id);
			playFacadeDownloadMap.remove(id);
		} else {
			// 断开p2p模块的下载链接
			IDownloadFacade p2pFacade = FacadeFactory.getFacade(1);
			if ( null != p2pFacade) {
				p2pFacade.stopPlay(id);
			}
		}
	}
	
	@Override
	public void prepareClipMP4 (int id, int clipIndex) {
		// Like every per-id method below, this does nothing, or returns a default such as null, 0
		// or false, when the id was not produced by startPlayEx_V5 or has already been stopped.
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			downloadFacade.prepareClipMP4(id, clipIndex);
		}
	}

	@Override
	public void prepareMP4 (int id) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			downloadFacade.prepareMP4(id);
		}
	}

	@Override
	public void prepareHLS(int id) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			downloadFacade.prepareHLS(id);
		}
	}

	@Override
	public String buildPlayURLMP4(int id, boolean online) {
		String command = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			// The owning back-end builds the URL, so the URL format depends on which back-end
			// started the session.
			command =  downloadFacade.buildPlayURLMP4(id, online);
		}
		return command;
	}
	

	@Override
	public String buildCaptureImageURLMP4(int id, boolean online) {
		String command = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			command =  downloadFacade.buildCaptureImageURLMP4(id, online);
		}
		return command;
	}

	@Override
	public String buildPlayURLHLS(int id) {
		String result = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.buildPlayURLHLS(id);
		}
		return result;
	}

	@Override
	public int getErrorCode(int id) {
		// 0 is returned for an unknown id, so it cannot be told apart from a back-end that reports
		// 0.
		int result = 0;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getErrorCode(id);
		}
		return result;
	}

	@Override
	public IGetvinfoResult getVideoInfo(int id) {
		IGetvinfoResult result = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getVideoInfo(id);
		}
		return result;
	}

	@Override
	public boolean isLocalVideo(int id) {
		boolean result = false;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.isLocalVideo(id);
		}
		return result;
	}

	@Override
	public long getCurrentOffset(int id) {
		long result = 0;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getCurrentOffset(id);
		}
		return result;
	}
	
	@Override
	public long getTotalOffset(int id) {
		long result = 0;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getTotalOffset(id);
		}
		return result;
	}

	@Override
	public void pushEvent(int i) {
		// The catch sits outside the loop, so a throw from one back-end ends the broadcast for the
		// rest. It also covers a null list before init.
		try {
			IDownloadFacade facade;
			Iterator<IDownloadFacade> iter = mDownloadFacadeList.iterator();
			while (iter.hasNext()) {
				facade = iter.next();
				facade.pushEvent(i);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadOfflineDownloads(boolean b) {
		// Each back-end receives the same flag, in list order.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).loadOfflineDownloads(b);
		}
	}

	@Override
	public boolean startDownload(String recordID) {
		boolean result = false;
		// A null ID is rejected and logged before any lookup.
		if (null == recordID){
			LogUtil.printTag(null, 683, 30, TAG, "recordId为空，开始下载失败");
			return result;
		}
		// Only the first back-end that knows the ID is asked to start it; false if none knows it.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			if (null != record) {
				result = mDownloadFacadeList.get(i).startDownload(recordID);
				break;
			}
		}
		
		return result;
	}

	@Override
	public boolean startDownloads(List<String> recordIDList) {
		boolean result = false;
		
		if (null == recordIDList || 0 == recordIDList.size()) {
			return result;
		}
		
		// Splits the IDs by back-end. With IDs [a, b, c], where non-P2P holds a and P2P holds b,
		// the non-P2P back-end gets [a], P2P gets [b], and c is skipped. recordList is cleared
		// after each hand-off so it can be reused.
		List<String> recordList = new ArrayList<String>();
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			for (int j = 0; j < recordIDList.size(); j++) {
				IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordIDList.get(j));
				if (null != record) {
					recordList.add(recordIDList.get(j));
				}
			}
			
			// true means at least one back-end received a batch; the back-ends' own results are
			// ignored. An ID held by two back-ends goes to both, unlike startDownload, which stops
			// at the first.
			if (!recordList.isEmpty()) {
				// 调用组件接口
				mDownloadFacadeList.get(i).startDownloads(recordList);
				recordList.clear();
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean restartDownload(String recordID) {
		boolean result = false;
	
		// First match wins, as in startDownload; a null recordID is passed through to the lookups
		// unchanged.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			if (null != record) {
				result = mDownloadFacadeList.get(i).restartDownload(recordID);
				break;
			}
		}

		return result;
	}

	@Override
	public boolean restartDownloads(List<String> recordIDList) {
		boolean result = false;
		
		// Only null is rejected up front; an empty list simply yields false from the loop.
		if (null == recordIDList) {
			return result;
		}
		
		List<String> recordList = new ArrayList<String>();
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			for (int j = 0; j < recordIDList.size(); j++) {
				IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordIDList.get(j));
				if (null != record) {
					recordList.add(recordIDList.get(j));
				}
			}
			
			// Same grouping rule as startDownloads: one batch per back-end that holds any of the
			// IDs.
			if (!recordList.isEmpty()) {
				// 调用组件接口
				mDownloadFacadeList.get(i).restartDownloads(recordList);
				recordList.clear();
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean stopDownload(String recordID, boolean flag) {
		boolean result = false;
		// The flag is passed as given to the first back-end that holds the record.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			if (null != record) {
				result = mDownloadFacadeList.get(i).stopDownload(recordID, flag);
				break;
			}
		}
		
		return result;
	}

	@Override
	public boolean stopDownloads(List<String> recordIDList, boolean flag) {
		boolean result = false;
		
		if (null == recordIDList) {
			return result;
		}
		
		// Grouped per back-end like startDownloads, with the same flag for every batch.
		List<String> recordList = new ArrayList<String>();
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			for (int j = 0; j < recordIDList.size(); j++) {
				
				IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordIDList.get(j));
				if (null != record) {
					recordList.add(recordIDList.get(j));
				}
			}
			
			if (!recordList.isEmpty()) {
				// 调用组件接口
				mDownloadFacadeList.get(i).stopDownloads(recordList, flag);
				recordList.clear();
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean updateDownloadPosition(String recordID) {
		boolean result = false;
		
		// First back-end holding the record updates it; false if none holds it.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			if (null != record) {
				result = mDownloadFacadeList.get(i).updateDownloadPosition(recordID);
				break;
			}
		}

		return result;
	}

	@Override
	public IDownloadRecord[] getDownloadRecords() {
		// Concatenates each back-end's records in list order and skips any null array. The result
		// is never null; it is empty when no records exist.
		List<IDownloadRecord> resultList = new ArrayList<IDownloadRecord>();
		
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord[] recordArray = mDownloadFacadeList.get(i).getDownloadRecords();
			
			// 合并返回结果
			if (null != recordArray) {
				for (IDownloadRecord record : recordArray) {
					resultList.add(record);
				}
				
			}
		}
		
		IDownloadRecord[] result =  new IDownloadRecord[resultList.size()];
		
		resultList.toArray(result);
		
		return result;
	}

	@Override
	public IDownloadRecord getDownloadRecord(String recordID) {
		IDownloadRecord record = null;
		
		// Returns the first non-null match in list order, so a non-P2P record hides a P2P record
		// with the same ID.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			record = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			// 找到保存的记录即可以返回了
			if (null != record) {
				return record;
			}
		}
		
		return record;
	}

	@Override
	public boolean addDownloadRecord(IDownloadRecord record) {
		boolean result = false;
		
		if (null != record) {	
			// 设置格式类型
			record.setType(MediaPlayerConfig.PlayerConfig.download_type);
			int type = record.getType();
			
			// 调用组件接口需要转义
			if (!TextUtils.isEmpty(record.getFormat())) {
			    // Formats are compared in lower case, but lower case is stored only when a mapping
			    // applies. For type 1, "SD" becomes "msd" and "hd" or "shd" become "mp4". For type
			    // 3, "msd" becomes "sd" and "mp4" becomes "hd". Other types keep their format as
			    // given.
			    String recordFormat = record.getFormat().toLowerCase();
				switch (type) {
				case 1:
					if ("sd".equals(recordFormat)) {
						recordFormat = "msd";
						record.setFormat(recordFormat);
					} else if ("shd".equals(recordFormat) || "hd".equals(recordFormat)) {
						recordFormat = "mp4";
						record.setFormat(recordFormat);
					}
					break;
				case 3:
					if ("msd".equals(recordFormat)) {
						recordFormat = "sd";
						record.setFormat(recordFormat);
					} else if ("mp4".equals(recordFormat)) {
						recordFormat = "hd";
						record.setFormat(recordFormat);
					}
					break;
				}
			}
			// The record's concrete class decides its back-end. Both classes are loaded by name so
			// the check works when either library is absent.
			Class<?> nonRecordClas = null;
			try {
				nonRecordClas = Class.forName("com.tencent.nonp2pproxy.DownloadRecord");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			Class<?> p2pRecordClas = null;
			try {
				p2pRecordClas = Class.forName("com.tencent.p2pproxy.DownloadRecord");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			
			// 判断类型，分发添加记录
			if ((null != mNonP2PFacade && null != nonRecordClas && nonRecordClas.isInstance(record))) {
				// 非P2P模块存在，通知非P2P模块
				if (record.getFormat().toLowerCase().equals("shd")){
					// Only the non-P2P path maps "shd", in any case, to "mp4". This branch calls
					// getFormat without a null check, so it needs the record to carry a format.
					record.setFormat("mp4");
				}
				// A record that matches no present back-end is not added, and the method returns
				// false.
				result = mNonP2PFacade.addDownloadRecord(record);
			} else if ((null != mP2PFacade) && null != p2pRecordClas && p2pRecordClas.isInstance(record)) {
				// 是P2P类型的记录
				result = mP2PFacade.addDownloadRecord(record);
			}else if (null != mdwLibFacade && record instanceof DownloadFacadeOnlyGetUrl) {
				result = mdwLibFacade.addDownloadRecord(record);
			}
		}

		return result;
	}

	@Override
	public boolean updateDownloadRecord(IDownloadRecord record) {
		boolean result = false;
		
		if (null != record) {
			Class<?> nonRecordClas = null;
			try {
				nonRecordClas = Class.forName("com.tencent.nonp2pproxy.DownloadRecord");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			Class<?> p2pRecordClas = null;
			try {
				p2pRecordClas = Class.forName("com.tencent.p2pproxy.DownloadRecord");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			
			// 判断类型，分发更新记录
			if ((null != mNonP2PFacade && null != nonRecordClas && nonRecordClas.isInstance(record))) {
				// 非P2P模块存在，通知非P2P模块
				result = mNonP2PFacade.updateDownloadRecord(record);
			} else if ((null != mP2PFacade && null != p2pRecordClas && p2pRecordClas.isInstance(record)) ){
				// 是P2P类型的记录
				result = mP2PFacade.updateDownloadRecord(record);
			}else if (null != mdwLibFacade && record instanceof DownloadFacadeOnlyGetUrl) {
				result = mdwLibFacade.updateDownloadRecord(record);
			}
		}
		
		return result;
	}

	@Override
	public boolean removeDownloadRecord(String recordID) {
		boolean result = false;
		// Removes from the first back-end that holds the ID only; copies in later back-ends stay.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordID);
			if (null != record) {
				result = mDownloadFacadeList.get(i).removeDownloadRecord(recordID);
				break;
			}
		}

		return result;
	}

	@Override
	public boolean removeDownloadRecords(List<String> recordIDList) {
		boolean result = false;
		
		if (null == recordIDList) {
			return result;
		}
		
		// Grouped per back-end like startDownloads. true means some back-end got a batch, not that
		// its removal succeeded.
		List<String> recordList = new ArrayList<String>();
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			for (int j = 0; j < recordIDList.size(); j++) {
				IDownloadRecord record = mDownloadFacadeList.get(i).getDownloadRecord(recordIDList.get(j));
				if (null != record) {
					recordList.add(recordIDList.get(j));
				}
			}
			
			if (!recordList.isEmpty()) {
				// 调用组件接口
				mDownloadFacadeList.get(i).removeDownloadRecords(recordList);
				recordList.clear();
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean convertVideoCacheMP4v1(String indexPath, String dataPath, String newPath) {
		boolean result = false;
		// Cache conversion exists only on the non-P2P back-end; false without it.
		if (null == mNonP2PFacade) {
			return result;
		}
		
		result = mNonP2PFacade.convertVideoCacheMP4v1(indexPath, dataPath, newPath);
		
		
		return result;
	}

	@Override
	public boolean addFakeVideoInfo(String vid, String format, long fileSize) {
		boolean result = false;
		// Also limited to the non-P2P back-end; returns false when it is absent.
		if (null == mNonP2PFacade) {
			return result;
		}
		
		result = mNonP2PFacade.addFakeVideoInfo(vid, format, fileSize);
		
		return result;
	}

	@Override
	public void setAdvDownloadListener(IAdvDownloadListener listener) {
		// Each listener is set on every listed back-end, so it can receive callbacks from any of
		// them.
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setAdvDownloadListener(listener);
		}
	}

	@Override
	public void setPlayListener(IPlayListener listener) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setPlayListener(listener);
		}
	}

	@Override
	public void setPrepareListener(IPrepareListener listener) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setPrepareListener(listener);
		}
	}

	@Override
	public void setDownloadListener(IDownloadListener listener) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setDownloadListener(listener);
		}
	}

	@Override
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setSwitchVideoDirectoryListener(listener);
		}
	}

	@Override
	public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setSwitchRecordDirectoryListener(listener);
		}
	}

	@Override
	public void setLoadRecordsListener(ILoadRecordsListener listener) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			mDownloadFacadeList.get(i).setLoadRecordsListener(listener);
		}
	}

	@Override
	public boolean currentProxySupportOfflineDownload() {
		// Reported as true regardless of which back-ends exist; getOfflineFacade checks the real
		// P2P back-end's own answer.
		return true;
	}
	
	@Override
	public ITimecostReport getTimecostReport(int id) {
		ITimecostReport result = null;
		// Reports come from the back-end that owns the session; null for an unmapped id.
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getTimecostReport(id);
		}
		
		return result;
	}

	@Override
	public IQualityReport getQualityReport(int id) {
		IQualityReport result = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getQualityReport(id);
		}
		return result;
	}

	@Override
	public String getReportID(int id) {
		String result = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			result =  downloadFacade.getReportID(id);
		}

		return result;
	}

	@Override
	public String getCurrentVideoStorage() {
		IDownloadFacade downFacade = getOfflineFacade();
		if (null != downFacade) {
			// getOfflineFacade is called again here, so the back-end choice and its log line run
			// twice.
			return getOfflineFacade().getCurrentVideoStorage();
		} else {
			return "";
		}
	}

	@Override
	public String getVideoStorageDirectory(String id) {
		IDownloadFacade downFacade = getOfflineFacade();
		if (null != downFacade) {
			return getOfflineFacade().getVideoStorageDirectory(id);
		} else {
			return "";
		}
	}

	@Override
	public int getVideoStorageState(String id) {
		IDownloadFacade downFacade = getOfflineFacade();
		if (null != downFacade) {
			return getOfflineFacade().getVideoStorageState(id);
		} else {
			// -1 marks that no offline back-end is available.
			return -1;
		}
	}
  
  @Override
	public List<String> getVideoStoragesList() {
		IDownloadFacade downFacade = getOfflineFacade();
		if (null == downFacade) {
			LogUtil.printTag(null, 1326, 30, TAG, "获取离线下载组件实例为空，返回空ArrayList");
			// A new empty list rather than null, so callers can iterate it without a null check.
			return new ArrayList<String>();
		} else {
			return downFacade.getVideoStoragesList();
		}
	}

	@Override
	public HashMap<String, String> getVideoStorages_new() {
		IDownloadFacade downFacade = getOfflineFacade();
		if (null != downFacade) {
			return getOfflineFacade().getVideoStorages_new();
		} else {
			// An empty map rather than null when no offline back-end exists.
			return new HashMap<String, String>();
		}
	}

	@Override
	public String getVideoPath() {
		IDownloadFacade downFacade = getOfflineFacade();
		if (null == downFacade) {
			LogUtil.printTag(null, 1326, 30, TAG, "获取离线下载组件实例为空，返回空字符串");
			return "";
		} else {
			return downFacade.getVideoPath();
		}
	}

	@Override
	public String getCurrentPlayCDNURL () {	
		// No CDN URL is tracked here; always an empty string.
		return "";
	}
  
        private String makeRecordID(String vid, String format) {
	    // Returns null if either part is null; that null is then passed to getDownloadRecord by
	    // startPlayEx_V5.
	    if (vid != null && format != null) {
		return vid + "." + format;
	    }
	    return null;
        }
    
        private IDownloadFacade getOfflineFacade() {
		IDownloadFacade offlineFacade = null;
		  
		// P2P is chosen only when the factory's offline choice is this same instance and that
		// instance says it supports offline downloads.
		if (null != mP2PFacade && (FacadeFactory.selectOfflineType() == mP2PFacade) && 
				mP2PFacade.currentProxySupportOfflineDownload()) {
			LogUtil.printTag(null, 57, 30, TAG, "QQLiveDownloader 使用p2p组件");
			offlineFacade = mP2PFacade;
		} else {
			LogUtil.printTag(null, 57, 30, TAG, "QQLiveDownloader 使用非p2p组件");
			// The fallback asks the factory, not the fields, preferring non-P2P and then P2P. It
			// returns null when neither exists, so callers must handle null.
			if (FacadeFactory.isNonP2PExist()) {
				offlineFacade = FacadeFactory.getFacade(2);
			} else if(FacadeFactory.isP2PExist()){
				offlineFacade = FacadeFactory.getFacade(1);
			}
		}
		
		return offlineFacade;
	}
	  
	@Override
	public IDownloadRecord createDownloadRecord() {
	  	IDownloadRecord record = null;
		
		IDownloadFacade downFacade = getOfflineFacade();
		if (null == downFacade) {
			LogUtil.printTag(null, 1408, 30, TAG, "获取离线下载组件实例为空，无法创建下载记录");
		} else {
			// The record's concrete class depends on the chosen back-end, and that class in turn
			// steers addDownloadRecord.
			record = downFacade.createDownloadRecord();
		}
		return record;
	  	
	}

	@Override
	public void setOpenApi(String openId, String accessToken,
			String oauthConsumeKey, String pf) {
		for (int i = 0; i < mDownloadFacadeList.size(); i++) {
			// The same credentials are sent to every listed back-end.
			mDownloadFacadeList.get(i).setOpenApi(openId, accessToken, oauthConsumeKey, pf);
		}
	}
	
	@Override
	public int getDWType()
  	{
		int downloadType = -1;
	
		// Reads the factory's current select type, which startPlayEx_V5 sets when a local record
		// is found. It returns -1 when the factory has no instance for that type.
		IDownloadFacade dowloadTypeFacade = FacadeFactory.getFacade(FacadeFactory.getCurrentSelectType());
			if(null == dowloadTypeFacade){
				LogUtil.printTag(null, 1452, 30, TAG, "getOfflineFacade()返回为null");
			}else{
				downloadType = dowloadTypeFacade.getDWType();
		}
  		return downloadType;
  	}

	@Override
	public String[] buildPlayURLHLSBack(int id) {
		String[] result = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			// The backup URL array comes from the back-end that owns the session; null for an
			// unmapped id.
			result =  downloadFacade.buildPlayURLHLSBack(id);
		}
		return result;
	}

	@Override
	public String[] buildPlayURLMP4Back(int id) {
		String[] result = null;
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(id);
		if (null != downloadFacade) {
			// Same lookup as buildPlayURLHLSBack, for MP4 sessions.
			result =  downloadFacade.buildPlayURLMP4Back(id);
		}
		return result;
	}
}
