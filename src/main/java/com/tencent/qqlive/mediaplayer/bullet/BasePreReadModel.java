package com.tencent.qqlive.mediaplayer.bullet;

/**
 * Cache metadata shared by models; the fields are public and set by the owning cache.
 */
public class BasePreReadModel
{
	/**
	 * Starts at construction time, so a model counts as used when created.
	 */
	public long mLastUsedTime = System.currentTimeMillis();		//model's last used time
	public String mModelKey = "";							//CacheKey
	public boolean mIsStrongReference = false;				//Control soft or strong reference

	/** for reread data
	 */
	public void doRreRead()
	{
		
	}
}
