/*
 * Cache subfolder names: Tinmoo is the root, and Icon and Banner sit inside it.
 */
package com.ixtavia.android.ads;

enum CacheFolder {
	Tinmoo("adnetwork_cache"),
	Icon("icon"),
	Banner("banner");
	
	private final String folderName;
	
	CacheFolder(String folderName)
	{
		this.folderName = folderName;
	}
	
	public final String getFolderName() {
		return folderName;
	}
}
