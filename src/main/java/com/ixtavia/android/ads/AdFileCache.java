/*
 * Static helpers that store and load ad images as files under the app cache directory, inside an
 * adnetwork_cache folder with one subfolder per CacheFolder. cacheDirectory builds that path and
 * creates any missing folders. The load methods return null when the file is absent, and
 * saveToCache clears a subfolder once it reaches 500 KB before writing.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class AdFileCache {
	private AdFileCache(){}

	protected static Bitmap loadBitmap(Context context, String fileName, CacheFolder folderName)
	{
		File file = new File(cacheDirectory(context, folderName), fileName);
		if (file.exists()) {
			// BitmapFactory.decodeFile also returns null when the file exists but cannot be
			// decoded.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			return null;
		}
	}
	
	private static File cacheDirectory(Context context, CacheFolder folderName)
	{
		// The root is always the Tinmoo folder, and a null folderName resolves to that root
		// itself.
		final String path = context.getCacheDir() + File.separator + CacheFolder.Tinmoo.getFolderName();
		File directory = null;
		if (folderName != null) {
			directory = new File(path, folderName.getFolderName());
			if (!directory.exists()) {
				directory.mkdirs();
			}
		} else {
			directory = new File(path);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
		return directory;
	}

	protected static void saveToCache(Context context, String fileName, CacheFolder folderName, byte[] data)
	{
		if (data == null)
			return;

		int storeSize = 0;
		String folderPath = context.getCacheDir() + File.separator + CacheFolder.Tinmoo.getFolderName() + File.separator + folderName.getFolderName();
		File folder = new File(folderPath);
		final File[] list = folder.listFiles();
		// The total is the sum of every file's length in the target subfolder.
		for (final File file : list) {
			storeSize += file.length();
		}
		
		// For example, files of 300 KB and 250 KB total 563200 bytes, which is at least 512000, so
		// every file and the folder are removed.
		if (storeSize >= 500 * 1024)  { // 500KB
			// A directory can only be deleted once it is empty.
			for (final File file : list) {
				file.delete();
			}
			folder.delete();
		}
		
		FileOutputStream fos = null;
		try {
			// cacheDirectory recreates the folder deleted above before the output file is opened.
			File f = new File(cacheDirectory(context, folderName), fileName);
			fos = new FileOutputStream(f);
			fos.write(data);
			fos.flush();
		} catch (Exception e)
		{
			
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {}
		}
	}

	protected static Drawable loadDrawable(Context context, String fileName, CacheFolder folderName)
	{
		File file = new File(cacheDirectory(context, folderName), fileName);
		if (file.exists()) {
			return Drawable.createFromPath(file.getAbsolutePath());
		} else {
			return null;
		}
	}
}
