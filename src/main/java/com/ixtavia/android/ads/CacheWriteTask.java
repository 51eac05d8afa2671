/*
 * Runnable that writes one image's bytes into a cache subfolder through AdFileCache.saveToCache,
 * using the owner's context. The bytes are kept until run, and saveToCache returns at once if they
 * are null.
 */
package com.ixtavia.android.ads;

final class CacheWriteTask implements Runnable {
	final private AdEngineClient owner;
	private byte[] data;
	private CacheFolder cacheType;
	private String fileName;
	
	public CacheWriteTask(AdEngineClient owner, String fileName, CacheFolder cacheType, byte[] data)
	{
		this.owner = owner;
		this.fileName = fileName;
		this.cacheType = cacheType;
		this.data = data;
	}

	public final void run()
    {
    	AdFileCache.saveToCache(owner.context, fileName, cacheType, data);
    }
}
