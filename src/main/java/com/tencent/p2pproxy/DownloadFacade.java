/*
 * Java side of a native download and playback proxy, exposed as the singleton IDownloadFacade.
 * Most operations are native methods. The Java methods adapt their inputs, turning lists into
 * arrays, typed user data into per-type native setters, and record maps into a RecordSwitchHelper.
 * Native code reports events through pushCallerMessage, which posts them to the Handler made by
 * initHandler; dispatchCallerMessage then routes each code to the listener registered for it.
 * Because pushMessage uses mMsgHandler without a null check, initHandler must run before the first
 * native event arrives. The static getters answer player-state queries from whatever IPlayListener
 * is set.
 */
package com.tencent.p2pproxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.httpproxy.IDownloadFacade;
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
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, reached through instance(), holds the listener references and the callback
 * Handler. Every listener setter and pushMessage lock on this object.
 */
public class DownloadFacade implements IDownloadFacade {
	/**
	 * Play event codes. For these, arg1 is an Integer id, and arg2 is either an Integer or an
	 * object that GetvinfoResult.fromRefObject converts. The values must match the codes the
	 * native side passes to pushCallerMessage.
	 */
	private static final int MSG_PLAY_ERROR = 200;
	private static final int MSG_PLAY_INFO_ERROR = 203;
	private static final int MSG_PLAY_INFO_DATA = 204;
	private static final int MSG_PLAY_PLAY_DATA_DOWNLOAD_FINISHED = 205;
	private static final int MSG_PLAY_PLAY_DATA_CONNECCTED = 206;
	private static final int MSG_PLAY_PLAY_URL_REQUEST_FAILED = 207;
	
	/**
	 * Codes for directory and record-loading events, handled by the directory, record-switch and
	 * load-records listeners.
	 */
	private static final int MSG_SWITCH_VIDEO_DIRECTORY_FAILED = 3;
	private static final int MSG_SWITCH_VIDEO_DIRECTORY_SUCC = 4;
	private static final int MSG_LOAD_RECORDS = 5;
	
	/**
	 * Offline-download event codes. Single-record events carry the record id String in arg1. The
	 * batched codes and MSG_RECORD_DIRECTORY_SWITCHED carry Object[] arrays of ids in arg1
	 * (successes) and arg2 (failures).
	 */
	private static final int MSG_OFFLINE_ADDED = 300;
	private static final int MSG_OFFLINE_ERROR = 301;
	private static final int MSG_OFFLINE_FINISH = 302;
	private static final int MSG_OFFLINE_PROGRESS = 303;
	private static final int MSG_OFFLINE_FAILEDTOADD = 304;
	private static final int MSG_OFFLINE_REMOVED = 305;
	private static final int MSG_OFFLINE_FAILED_TO_REMOVE = 306;
	private static final int MSG_OFFLINE_STOPED = 307;
	private static final int MSG_OFFLINE_FAILED_TO_STOP = 308;
	private static final int MSG_OFFLINE_STARTED = 309;
	private static final int MSG_OFFLINE_FAILED_TO_START = 310;
	private static final int MSG_OFFLINE_BATCHED_REMOVE = 311;
	private static final int MSG_OFFLINE_BATCHED_START = 312;
	private static final int MSG_OFFLINE_BATCHED_STOP = 313;
	private static final int MSG_RECORD_DIRECTORY_SWITCHED = 314;
	private static final int MSG_OFFLINE_STATE_CHANGED = 399;
	
	private static final int MSG_AllAdvDownloadFinish = 600;
	
	private static final int MSG_PREPARE_OK = 400;
	private static final int MSG_PREPARE_ERROR = 401;
	
	private static final String TAG = "p2pDownloadFacade"; 
	/**
	 * Created once by initHandler. Every callback is posted here, so listener methods run on the
	 * thread of the Looper given to initHandler.
	 */
	private Handler mMsgHandler;
	/**
	 * Listener fields are written under the instance lock by the setters. They are read on the
	 * handler thread without that lock. When a listener is null, events meant for it are dropped
	 * after logging.
	 */
	private IPlayListener mPlayListener;
	private IPrepareListener mPrepareListener;
	private IDownloadListener mDownloadListener;
	private IAdvDownloadListener mAdvDownloadListener = null;
	private ISwitchVideoDirectoryListener mSwitchDirListener;
	private ISwitchRecordDirectoryListener mSwitchRecListener;
	private ILoadRecordsListener mLoadRecordsListener;
	/**
	 * Created lazily by the synchronized instance(), so concurrent first calls still yield one
	 * object.
	 */
	private static DownloadFacade mInstance;
	private DownloadFacade(){}

    public static synchronized DownloadFacade instance() {
        if (mInstance == null) {
            mInstance = new DownloadFacade();
        }
        
        return mInstance;
    }
	
    @Override
	public int init(String rootPath, String storagePath, String soPath, ArrayList<UserDataClass> userData) {
    	int result = initNative(rootPath, storagePath, soPath);
    	pushEvent(2);
    	pushEvent(4);
    	
    	setUserData(userData);
		return result;
    }

    @Override
	public void switchRecordStorage(IRecordSwitchHelper helper) {
		List<Map<String, Object>> records = helper.getRecords();
		int len = records.size();
		
		RecordSwitchHelper sHelper = RecordSwitchHelper.create();
		for (int i = 0; i < len; i++) {
			Map<String, Object> record = records.get(i);
			sHelper.add(record.get("record_id").toString(), record.get("storage_id").toString(), (Boolean)record.get("move_data"));
		}

		// With no records, the native switch is never called, so no MSG_RECORD_DIRECTORY_SWITCHED
		// callback follows.
		if (len > 0) {
			switchRecordStorage(sHelper);
		}
	}

	@Override
	public void setContext(Context context) {
		
	}

	/**
	 * Delegates to startPlayEx and drops openMp4. speedRate is forwarded unchanged as the fourth
	 * argument.
	 */
	public int startPlayEx_V3(int p2pImportance, String vid, String fmt,
			boolean speedRate, boolean openMp4) {
    	return startPlayEx(p2pImportance, vid, fmt, speedRate);
	}

	/**
	 * Delegates to startPlayEx. drmEk and isMble are dropped, and isPay is passed in startPlayEx's
	 * speedRate slot.
	 */
	public int startPlayEx_V4(int pm, String drmEk, String vid, String fmt,
			boolean isPay, boolean isMble) {
    	return startPlayEx(pm, vid, fmt, isPay);
	}

	@Override
	public int startPlayEx_V5(int pm, String drmEk, String vid, String fmt,
			boolean isPay, boolean isMble, String oidJson, Map<String, String> params) {
    	// Same mapping as startPlayEx_V4. oidJson and params are also ignored.
    	return startPlayEx(pm, vid, fmt, isPay);
	}
	
	@Override
	public boolean updateDownloadPosition(String recordId) {
		// Forwards to the native two-argument overload with playpos 0.
		return updateDownloadPosition(recordId, 0);
	}

	public boolean hasDownloadRecord(String recordId) {
		// True when the native lookup returns a non-null record for this id.
		return getDownloadRecord(recordId) != null;
	}
	
	@Override
	public synchronized void setAdvDownloadListener (IAdvDownloadListener listener){
		// All the set*Listener methods lock the instance, so an assignment cannot interleave with
		// a pushMessage post. Passing null turns off the matching callbacks.
		mAdvDownloadListener = listener;
	}
	
    @Override
    public synchronized void setPlayListener(IPlayListener playListener) {
    	mPlayListener = playListener;
    }
    
    @Override
    public synchronized void setPrepareListener(IPrepareListener prepareListener) {
    	mPrepareListener = prepareListener;
    }

    @Override
    public synchronized void setDownloadListener(IDownloadListener listener) {
    	mDownloadListener = listener;
    }
    
    @Override
    public synchronized void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
    	mSwitchDirListener = listener;
    }
    
    @Override
    public synchronized void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
    	mSwitchRecListener = listener;
    }
    
    @Override
    public synchronized void setLoadRecordsListener(ILoadRecordsListener listener) {
    	mLoadRecordsListener = listener;
    }
    
    private synchronized void pushMessage(final int message, final Object arg1, final Object arg2) {
    	// Posting a Runnable defers the callback to the handler thread. The native caller returns
    	// at once, and listeners never run on the native thread. If initHandler has not run yet,
    	// mMsgHandler is null and this throws.
    	mMsgHandler.post(new Runnable(){

			@Override
			public void run() {
				dispatchCallerMessage(message, arg1, arg2);
			}
    	});
    }
    
    // Called from native code to post a callback onto the handler thread
    private static void pushCallerMessage(int message, Object arg1, Object arg2) {    
    	// Only MSG_PLAY_INFO_DATA is logged at this point. The (Integer) cast runs on the calling
    	// thread, outside dispatchCallerMessage's try/catch, so a non-Integer arg1 throws back to
    	// the caller.
    	if (message == MSG_PLAY_INFO_DATA) {
    		LogUtil.printTag("DownloadFacade.java", 563, 30, TAG, "pushCallerMessage:OnPlayInfoData, id:%d.", (Integer)arg1);
    	}
    	instance().pushMessage(message, arg1, arg2);
    }
    
    /**
     * Static bridges into the singleton's private getters. Each returns a fallback value when no
     * play listener is set.
     */
    private static long getPlayerBufferLength() {
    	return instance().getBufferLength();
    }

    private static int getCurrentPlayClipNo() {
    	return instance().getPlayClipNo();
    }
    
    private static long getCurrentPlayPosition() {
    	return instance().getPlayPosition();
    }
    
    private static long getCurrentAdvRemainTime() {
    	return instance().getAdvRemainTime();
    }
    
    @Override
     public String getVideoPath() {
    	 // Resolves the current storage name to its directory in two native calls. The result is
    	 // whatever getVideoStorageDirectory returns for that name.
    	 String storageID = getCurrentVideoStorage();
    	 return getVideoStorageDirectory(storageID);
     }
    
    @Override
     public void setUserData(List<UserDataClass> userData) {
    	// Clearing first makes this call replace all earlier user data rather than merge with it.
    	clearUserData();
    	int len = userData.size();
    	for (int i = 0; i < len; i++) {
    		UserDataClass item = userData.get(i);
    		// Type 0 stores the value as a string, and types 1 and 2 both parse it into an int;
    		// any other type is skipped. For example, type 1 with value "42" calls
    		// setUserDataInt(key, 42). A value like "4.2" throws NumberFormatException, and
    		// because the data was already cleared, only the items before it remain set.
    		switch (item.getDataType()) {
    		case 0:
    			setUserDataString(item.getDatakey(), item.getDataValue());
    			break;
    		case 1:
    			setUserDataInt(item.getDatakey(), 
    					Integer.parseInt(item.getDataValue()));
    			break;
    		case 2:
    			setUserDataInt(item.getDatakey(), 
    					Integer.parseInt(item.getDataValue()));
    			break;
    		}
    	}
     }
    
    @Override
    public void prepareClipMP4(int playId, int clipIndex) {
    }
    
    @Override
    public boolean startDownloads(List<String> lstRecordId) {
    	// An empty list returns false without reaching native code. Otherwise the ids are copied
    	// in order into an array for the native overload. The stop and remove variants below
    	// follow the same pattern.
    	if (lstRecordId.size() <= 0) return false;
    	
    	String[] arrayRecordId = new String[lstRecordId.size()];
    	for (int i = 0; i < lstRecordId.size(); i++) {
    		arrayRecordId[i] = lstRecordId.get(i);
    	}
    	
    	return startDownloads(arrayRecordId);
    }
    
    @Override
    public boolean stopDownloads(List<String> lstRecordId, boolean hungup) {
    	if (lstRecordId.size() <= 0) return false;
    	
    	String[] arrayRecordId = new String[lstRecordId.size()];
    	for (int i = 0; i < lstRecordId.size(); i++) {
    		arrayRecordId[i] = lstRecordId.get(i);
    	}

    	return stopDownloads(arrayRecordId, hungup);
    }
    
    @Override
    public boolean removeDownloadRecords(List<String> lstRecordId) {
    	if (lstRecordId.size() <= 0) return false;
    	
    	String[] arrayRecordId = new String[lstRecordId.size()];
    	for (int i = 0; i < lstRecordId.size(); i++) {
    		arrayRecordId[i] = lstRecordId.get(i);
    	}

        return removeDownloadRecords(arrayRecordId);
    }
    
    @Override
    public List<String> getVideoStoragesList() {
    	ArrayList<String> oldVideoStorages = new ArrayList<String>();
    	String[] videoStorages = getVideoStorageNames();
    	if (videoStorages != null) {
    		for (String item: videoStorages) {
        		oldVideoStorages.add(item);
        	}
    	}
    	
    	return oldVideoStorages;
    }
    
    @Override
    public HashMap<String, String> getVideoStorages_new() {
    	HashMap<String, String> VideoStorages = new HashMap<String, String>();
    	String[] ids = this.getVideoStorageNames();
    	// Null or empty native names give an empty map, so callers never get null.
    	if (ids == null || ids.length <= 0) {
    		return VideoStorages;
    	}
    	
    	for (String id : ids) {
    		String dir =  getVideoStorageDirectory(id);
    		// Pairs whose id or directory is null are left out. A repeated id overwrites its
    		// earlier entry in the HashMap.
    		if (id != null && dir != null)
    			VideoStorages.put(id, dir);
    	}
    	
    	return VideoStorages;
    }
    
    @Override
    public IDownloadRecord createDownloadRecord() {
    	return DownloadRecord.create();
    }
    
    @Override
    public boolean restartDownload(String recordId) {
    	// Always false; no restart reaches native code. restartDownloads behaves the same.
    	return false;
    }
    
    @Override
    public boolean restartDownloads(List<String> records) {
    	return false;
    }
    
    @Override
    public void setOpenApi(String openId, String openKey, String accessToken, String pf) {
    	//Intentionally empty
    }
    
    @Override
    public int getDWType() {
        // Constant type value 1 for this facade.
        return 1;
    }
    
    @Override
    public String[] buildPlayURLHLSBack(int playId) {
    	return null;
    }
    
    @Override
    public String[] buildPlayURLMP4Back(int playId) {
    	return null;
    }

    @Override
    public void initHandler(Looper looper) {
        // Only the first call creates the Handler. Later calls, even with a different Looper, keep
        // the original one.
        if (null == mMsgHandler) {
            mMsgHandler = new Handler(looper);
        }
    }

    @Override
    public boolean initLogClient(int type, long size) {
    	// Always false; no log client is started here.
    	return false;
    }

    public void printTag(String fileName, int dLine, int dLeve, String pszTag, String args) {
    	LogUtil.printTag(fileName, dLine, dLeve, pszTag, args);
    }

    private long getBufferLength() {
    	// Falls back to 0 when no play listener is set. The clip, position and ad-time getters
    	// fall back to -1 instead.
    	return mPlayListener != null ? mPlayListener.getPlayerBufferLength() : 0;
    }

    private int getPlayClipNo() {
    	return mPlayListener != null ? mPlayListener.getCurrentPlayClipNo() : -1;
    }
    
    private long getPlayPosition() {
    	return mPlayListener != null ? mPlayListener.getCurrentPosition() : -1;
    }
    
    private long getAdvRemainTime() {
    	return mPlayListener != null ? mPlayListener.getAdvRemainTime() : -1;
    }
	
    private void dispatchCallerMessage(int message, Object arg1, Object arg2) {
    	// Runs on the handler thread. Every bad cast or listener exception is caught at the bottom
    	// and only logged, so one failing callback does not stop later posted messages. Codes
    	// without a case, such as the MSG_PREPARE values, do nothing.
    	try {
	    	switch (message) {
	    	case MSG_PLAY_ERROR:
	    		LogUtil.printTag("DownloadFacade.java", 572, 30, TAG, "Dispatch callback: play error, vid:%d.", (Integer)arg1);
	    		if (mPlayListener != null) {
	    			mPlayListener.onPlayError((Integer)arg1);
	    		}
	    		
	    		break;
	    	case MSG_SWITCH_VIDEO_DIRECTORY_SUCC:
	    		LogUtil.printTag("DownloadFacade.java", 716, 30, TAG, "Dispatch callback: successs to switch video directory");
	    		if (mSwitchDirListener != null) {
	    			mSwitchDirListener.onSwitchVideoDirectorySuccessed((String)arg1);
	    		}
	    		
	    		break;
	    	case MSG_SWITCH_VIDEO_DIRECTORY_FAILED:
	    		LogUtil.printTag("DownloadFacade.java", 708, 30, TAG, "Dispatch callback: failed to switch video directory");
	    		if (mSwitchDirListener != null) {
	    			mSwitchDirListener.onSwitchVideoDirectoryFailed((String)arg1);
	    		}
	    		
	    		break;
	    	case MSG_PLAY_INFO_ERROR:
	    		LogUtil.printTag("DownloadFacade.java", 580, 30, TAG, "Dispatch callback: play info error, id:%d", (Integer)arg1);
	    		// Both arguments must be Integers. A null arg2 makes auto-unboxing throw, and the
	    		// outer catch absorbs it.
	    		if (mPlayListener != null) {
	    			mPlayListener.onPlayInfoError((Integer)arg1, (Integer)arg2);
	    		}
	    		break;
	    		
		    case MSG_PLAY_INFO_DATA:
		    	LogUtil.printTag("DownloadFacade.java", 563, 30, TAG, "Dispatch callback:OnPlayInfoData, id:%d.", (Integer)arg1);
	    		if (mPlayListener != null) {
	    			// The conversion of arg2 happens only when a play listener is present, so it
	    			// is skipped entirely when nobody listens.
	    			GetvinfoResult info = GetvinfoResult.fromRefObject(arg2);
	    			mPlayListener.onPlayInfoData((Integer)arg1, info);
	    		}
	    		
	    		break;
		    case MSG_PLAY_PLAY_DATA_DOWNLOAD_FINISHED:
		    	LogUtil.printTag("DownloadFacade.java", 563, 30, TAG, "Dispatch callback: play download finish, clip, id:%d.", (Integer)arg1);
	    		if (mPlayListener != null) {
	    			mPlayListener.onCurrentPlayClipDownLoadFinish((Integer)arg1, (Integer)arg2);
	    		}
				
	    		break;	
			case MSG_PLAY_PLAY_DATA_CONNECCTED:
				LogUtil.printTag("DownloadFacade.java", 563, 30, TAG, "Dispatch callback: play data connected, clip, id:%d.", (Integer)arg1);
				if (mPlayListener != null) {
	    			mPlayListener.onCurrentPlayClipConnectSuccess((Integer)arg1);
	    		}
				
	    		break;
			case MSG_PLAY_PLAY_URL_REQUEST_FAILED:
				LogUtil.printTag("DownloadFacade.java", 563, 30, TAG, "Dispatch callback: play data failed, clip, id:%d.", (Integer)arg1);
				if (mPlayListener != null) {
	    			mPlayListener.onCurrentPlayClipConnectFailed((Integer)arg1);
	    		}
				
	    		break;
	    	case MSG_OFFLINE_ADDED:
	    		LogUtil.printTag("DownloadFacade.java", 611, 30, TAG, "Dispatch callback: offline added, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadAdded((String)arg1);
	    		}
	    		break;	
	    	case MSG_OFFLINE_ERROR:
	    		LogUtil.printTag("DownloadFacade.java", 588, 30, TAG, "Dispatch callback: offline error, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadError((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_FINISH:
	    		LogUtil.printTag("DownloadFacade.java", 597, 30, TAG, "Dispatch callback: offline finish, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadFinish((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_PROGRESS:
	    		// Unlike the other offline events, progress is forwarded without being logged.
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadProgress((String)arg1);
	    		}
	    		break;	
	    	case MSG_OFFLINE_FAILEDTOADD:
	    		LogUtil.printTag("DownloadFacade.java", 619, 30, TAG, "Dispatch callback: offline failed to add, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadFailedToAdd((String)arg1);
	    		}
	    		break;	
	    	case MSG_OFFLINE_REMOVED:
	    		LogUtil.printTag("DownloadFacade.java", 627, 30, TAG, "Dispatch callback: offline removed, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadRemoved((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_FAILED_TO_REMOVE:
	    		LogUtil.printTag("DownloadFacade.java", 660, 30, TAG, "Dispatch callback: offline failed to remove, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadFailedToRemove((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_STOPED:
	    		LogUtil.printTag("DownloadFacade.java", 668, 30, TAG, "Dispatch callback: offline stoped, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadStoped((String)arg1);
	    		}
	    		break;	
	    	case MSG_OFFLINE_FAILED_TO_STOP:
	    		LogUtil.printTag("DownloadFacade.java", 676, 30, TAG, "Dispatch callback: offline failed to stop, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadFailedToStop((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_STARTED:
	    		LogUtil.printTag("DownloadFacade.java", 684, 30, TAG, "Dispatch callback: offline started, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadStarted((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_FAILED_TO_START:
	    		LogUtil.printTag("DownloadFacade.java", 692, 30, TAG, "Dispatch callback: offline failed to start, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadFailedToStart((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_STATE_CHANGED:
	    		LogUtil.printTag("DownloadFacade.java", 700, 30, TAG, "Dispatch callback: offline state change, id:%s", (String)arg1);
	    		if (mDownloadListener != null) {
	    			mDownloadListener.onDownloadStateChanged((String)arg1);
	    		}
	    		break;
	    	case MSG_OFFLINE_BATCHED_REMOVE:
	    		LogUtil.printTag("DownloadFacade.java", 523, 30, TAG, "Dispatch callback: offline batched remove");
	    		if (mDownloadListener != null) {
	    			List<String> successes = new ArrayList<String>();
	    			// Each non-null array becomes a list of Strings, and a null array becomes an
	    			// empty list. The listener therefore always gets two non-null lists. If any
	    			// element is not a String, the whole callback is lost to the outer catch.
	    			if (arg1 != null) {
		    			for (Object item : (Object[])arg1) {
		    				successes.add((String)item);
		    			}
	    			}
	    			
	    			List<String> failures = new ArrayList<String>();
	    			if (arg2 != null) {
		    			for (Object item : (Object[])arg2) {
		    				failures.add((String)item);
		    			}
	    			}
	    			
					mDownloadListener.onDownloadBatchedRemoved(successes, failures);
	    		}
	    		break;
	    	case MSG_OFFLINE_BATCHED_START:
	    		LogUtil.printTag("DownloadFacade.java", 644, 30, TAG, "Dispatch callback: offline batched start.");
	    		if (mDownloadListener != null) {
	    			List<String> successes = new ArrayList<String>();
	    			// Same array-to-list conversion as the batched remove case, here delivered to
	    			// onDownloadBatchedStarted.
	    			if (arg1 != null) {
		    			for (Object item : (Object[])arg1) {
		    				successes.add((String)item);
		    			}
	    			}
	    			
	    			List<String> failures = new ArrayList<String>();
	    			if (arg2 != null) {
		    			for (Object item : (Object[])arg2) {
		    				failures.add((String)item);
		    			}
	    			}
	    			
					mDownloadListener.onDownloadBatchedStarted(successes, failures);
	    		}
	    		break;
	    	case MSG_OFFLINE_BATCHED_STOP:
	    		LogUtil.printTag("DownloadFacade.java", 652, 30, TAG, "Dispatch callback: offline batched stop.");
	    		if (mDownloadListener != null) {
	    			List<String> successes = new ArrayList<String>();
	    			// Same conversion again, here delivered to onDownloadBatchedStopped.
	    			if (arg1 != null) {
		    			for (Object item : (Object[])arg1) {
		    				successes.add((String)item);
		    			}
	    			}
	    			
	    			List<String> failures = new ArrayList<String>();
	    			if (arg2 != null) {
		    			for (Object item : (Object[])arg2) {
		    				failures.add((String)item);
		    			}
	    			}
	    			
					mDownloadListener.onDownloadBatchedStopped(successes, failures);
	    		}
	    		break;
	    	case MSG_LOAD_RECORDS:
	    		LogUtil.printTag("DownloadFacade.java", 808, 30, TAG, "Dispatch callback: load records.");
	    		// Carries no arguments; it just signals that records finished loading.
	    		if (mLoadRecordsListener != null) {
					mLoadRecordsListener.onRecordsLoaded();
	    		}
	    		break;
	    	case MSG_RECORD_DIRECTORY_SWITCHED:
	    		LogUtil.printTag("DownloadFacade.java", 801, 30, TAG, "Dispatch callback: record directory switched.");
	    		if (mSwitchRecListener != null) {
	    			// Same success and failure list building as the batched download cases, but
	    			// delivered to the record-switch listener.
	    			List<String> successes = new ArrayList<String>();
	    			if (arg1 != null) {
		    			for (Object item : (Object[])arg1) {
		    				successes.add((String)item);
		    			}
	    			}
	    			
	    			List<String> failures = new ArrayList<String>();
	    			if (arg2 != null) {
		    			for (Object item : (Object[])arg2) {
		    				failures.add((String)item);
		    			}
	    			}
	    			
					mSwitchRecListener.onSwitchRecordDirectory(successes, failures);
	    		}
	    		break;
	    	case MSG_AllAdvDownloadFinish:
		    	LogUtil.printTag("DownloadFacade.java", 563, 30, TAG, "Dispatch callback:AllAdvDownloadFinish");
	    		// This is the only case that uses mAdvDownloadListener; it carries no arguments.
	    		if (mAdvDownloadListener != null) {
	    			mAdvDownloadListener.onAllAdvDownloadFinish();
	    		}
	    		
	    		break;	
	    	}
    	} catch (Exception e) {
    		// Logged at level 10, unlike the level 30 used by the dispatch logs above.
    		LogUtil.printTag("DownloadFacade.java", 813, 10, TAG, e.toString());
    	}
    }
    
    /**
     * The native methods below are bound through JNI. Calling one before its library is loaded
     * throws UnsatisfiedLinkError.
     */
    @Override
     public native String getVersion();
    @Override
     public native void stopPlay(int playId);
    @Override
     public native void pushEvent(int event);
    @Override
     public native void setPlayCapacity(int capacity);
    
    @Override
     public native void clearCache();
    @Override
     public native void prepareHLS(int playId);
    @Override
     public native void prepareMP4(int playId);
    @Override
     public native long getCurrentOffset(int playId);
    @Override
     public native long getTotalOffset(int playId);
    @Override
     public native boolean addDownloadRecord(IDownloadRecord record);
    @Override
     public native boolean removeDownloadRecord(String recordId);
    @Override
     public native boolean updateDownloadRecord(IDownloadRecord record);
    @Override
     public native IDownloadRecord getDownloadRecord(String recordId);
    @Override
     public native IDownloadRecord[] getDownloadRecords();
    @Override
     public native boolean startDownload(String recordId);
    @Override
     public native boolean stopDownload(String recordId, boolean hung_up);
    
    @Override
     public native String startPlayMutliPlay(String params);
    @Override
     public native boolean addFakeVideoInfo(String vid, String format, long total_size);
    @Override
     public native void setVideoStorage(String name, String directory);
     /**
      * May return null, which getVideoStoragesList and getVideoStorages_new both handle.
      */
     public native String[] getVideoStorageNames();
    @Override
     public native String getVideoStorageDirectory(String name);
    @Override
     public native String getCurrentVideoStorage();
    @Override
     public native void switchVideoStorage(String name);
    @Override
     public native void removeVideoStorage(String name);
    
    @Override
     public native int getVideoStorageState(String name);
    @Override
     public native void setVideoStorageState(String name, int state);
    @Override
     public native IGetvinfoResult getVideoInfo(int playId);
    @Override
     public native void loadOfflineDownloads(boolean loadTemp);
    /**
     * Reached only through init, which runs the pushEvent calls and user-data setup after it.
     */
    private native int initNative(String rootPath, String storagePath, String soPath);
    public native void clearUserData();
    public native void setUserDataInt(String key, int value);
    public native void setUserDataString(String key, String value);
    public native int startPlay(int p2pImportance, String vid, String fmt);
    /**
     * The shared target of startPlayEx_V3, V4 and V5.
     */
    public native int startPlayEx(int p2pImportance, String vid, String fmt,
			boolean speedRate);
    @Override
    public native String buildPlayURLHLS(int playId);
    @Override
    public native String buildPlayURLMP4(int playId, boolean clip);
    @Override
    public native String buildCaptureImageURLMP4(int playId, boolean clip);
    @Override
    public native int setNextVid(int currentPlayId, String nextVid, String fmt, boolean clip, boolean nextVidrequired);
    /**
     * This overload, which adds a clip number, is public here but not marked as an interface
     * override.
     */
    public native int setNextVid(int currentPlayId, int clipNo, String nextVid, String fmt, boolean clip);
    
    public native int getErrorCode(int errorType);
    
    @Override
    public native IQualityReport getQualityReport(int playId);
    @Override
    public native ITimecostReport getTimecostReport(int playId);
    /**
     * Takes the helper that the map-based switchRecordStorage builds. It is called only when at
     * least one record was added.
     */
    public native void switchRecordStorage(RecordSwitchHelper helper);
    @Override
     public native void setCookie(String cookie);
    /**
     * Array forms used by the list-based startDownloads, stopDownloads and removeDownloadRecords
     * after their empty-list checks.
     */
    public native boolean startDownloads(String[] recordIds);
    public native boolean stopDownloads(String[] recordIds, boolean hung_up);
    public native boolean removeDownloadRecords(String[] recordIds);
     public native String getP2POfflineVersion();
    
    @Override
     public native String getCurrentPlayCDNURL();
    @Override
	public native boolean currentProxySupportOfflineDownload();
    
    @Override
    public native String getReportID(int playId);
    @Override
     public native boolean convertVideoCacheMP4v1(String src, String dst, String tmpdir);
    @Override
    public native boolean isLocalVideo(int playId);
    /**
     * The one-argument updateDownloadPosition passes its recordId here as vid, with playpos 0.
     */
    public native boolean updateDownloadPosition(String vid, int playpos);
    @Override
    public native void deinit();
    
    public native boolean initLogServer(String username);
    /**
     * Native check whether the given play id is known.
     */
    public native boolean hasPlayId(int playId);
	
}
