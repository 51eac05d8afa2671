/*
 * Offline ads are stored as one XML index, ads.wq, plus one binary file per image. The image files
 * are found again only by their name pattern of ad ID and index. The offline config is stored
 * separately in cc.wq. Every read, write and listing checks at call time whether external storage
 * is mounted, so files written in one storage are not seen while the other is in use. Saving
 * writes the images before the index, and loading reads the index before reattaching the images.
 * Failures are printed and swallowed, and the load methods fall back to empty objects.
 */
package com.bravator.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.model.OfflineADs;
import com.bravator.sdk.pojoxml.core.PojoXmlFactory;
import com.bravator.sdk.pojoxml.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers that persist offline ads, their images and the offline config, either under
 * /bravator/ on external storage or in app-private storage.
 */
public class FileUtil {
	/**
	 * One factory serves every static method.
	 */
	private static PojoXmlFactory pojoXmlFactory = new PojoXmlFactory();
	private static String cacheFileName = "ads.wq";
	private static String wqDirectory = "/bravator/";
	private static String configFileName = "cc.wq";

	/**
	 * Deletes only the image files of the given ad; the ads.wq index is not rewritten here.
	 */
	public static void DelOfflineAd(String partADid, Context context) {
		List adFiles = listFilesWithPrefix(context, partADid);
		Iterator it = adFiles.iterator();

		while (it.hasNext()) {
			String fileName = (String) it.next();
			// The names are bare, so they are resolved against the storage they were listed from.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				new File(new File(Environment.getExternalStorageDirectory(), wqDirectory), fileName).delete();
			else
				context.deleteFile(fileName);
		}
	}

	/**
	 * Returns an empty cache when no index file exists or parsing throws, and returns null if the
	 * parser yields null.
	 */
	public static CacheOfflineADs LoadCacheADs(Context context) {
		CacheOfflineADs cacheAds = new CacheOfflineADs();
		try {
			byte[] cacheXml = readFile(context, cacheFileName);
			if (cacheXml != null) {
				String xml = new String(cacheXml);
				cacheAds = (CacheOfflineADs) pojoXmlFactory.CreateCacheOfflineAds().getPojo(
						xml, CacheOfflineADs.class);
				if (cacheAds != null) {
					Iterator it = cacheAds.getOfflineADs().iterator();
					while (it.hasNext()) {
						AdvertisementProperties ap = (AdvertisementProperties) it
								.next();
						List adFiles = listFilesWithPrefix(context, ap.getAdID());

						Iterator fileIt = adFiles.iterator();
						// The image list is rebuilt from disk in the order of the directory
						// listing, not in the order of the numeric index.
						ap.setImageList(new ArrayList());
						while (fileIt.hasNext()) {
							String fileName = (String) fileIt.next();
							byte[] imageCache = readFile(context, fileName);
							// Empty image files are skipped.
							if (imageCache.length > 0)
								ap.addImage(imageCache);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception during the image loop returns the cache as far as it was filled.
			StringUtil.PrintExceptionStatck(e);
		}
		return cacheAds;
	}

	public static OfflineADs LoadOfflineConfig(Context context) {
		OfflineADs cc = new OfflineADs();
		try {
			byte[] cacheXml = readFile(context, configFileName);
			if (cacheXml != null) {
				String xml = new String(cacheXml);
				// The parser's result is returned as is, even if it is null.
				cc = (OfflineADs) pojoXmlFactory.createPojoXml().getPojo(xml,
						OfflineADs.class);
			}
		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
		return cc;
	}

	public static void SaveCacheADs(Context context, CacheOfflineADs cacheAds) {
		try {
			Iterator it = cacheAds.getOfflineADs().iterator();
			while (it.hasNext()) {
				// The inner catch lets one failing ad be skipped without stopping the other ads or
				// the index write.
				try {
					AdvertisementProperties ap = (AdvertisementProperties) it
							.next();
					if (ap.getImageList() != null) {
						// Holding the ad's monitor means code that also locks the ad cannot change
						// its image list while the list is being written.
						synchronized (ap) {
							int index = 0;
							Iterator imageIt = ap.getImageList().iterator();
							while (imageIt.hasNext()) {
								byte[] imageCache = (byte[]) imageIt.next();
								// Image files are named id + "_" + index + ".cache", e.g. ad "A1"
								// with two images gives "A1_0.cache" and "A1_1.cache"; LoadCacheADs
								// and DelOfflineAd find them by that pattern.
								writeFile(context, ap.getAdID() + "_" + index + ".cache", imageCache);
								index++;
							}
						}
					}
				} catch (Exception e) {
					StringUtil.PrintExceptionStatck(e);
				}

			}
			// The index is written only after all image files.
			String cacheXml = pojoXmlFactory.createPojoXml().getXml(cacheAds);
			writeFile(context, cacheFileName, cacheXml.getBytes());
		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
	}

	public static void SaveOfflineConfig(Context context, OfflineADs cc) {
		try {
			// A null config or one without AD entries is not written, so the previous cc.wq stays.
			if ((cc != null) && (cc.getAD().length > 0)) {
				String cacheXml = pojoXmlFactory.createPojoXml().getXml(cc);
				writeFile(context, configFileName, cacheXml.getBytes());
			}
		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
	}

	// the ad's own image files, id + "_" + index + ".cache"; external storage is used when
	// mounted, internal app storage otherwise
	private static List listFilesWithPrefix(Context context,
			String partADid) {
		List files;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			files = new ArrayList();
			File dir = new File(Environment.getExternalStorageDirectory(), wqDirectory);
			// list() returns null if the directory does not exist yet: no files.
			String names[] = dir.list();
			// For example, with partADid "A1", the name "A1_0.cache" matches, while "A10_0.cache"
			// and "A1_x.cache" do not. Pattern.quote keeps regex characters in the ID literal.
			for (String s : names == null ? new String[0] : names) {
				if (s.matches(Pattern.quote(partADid) + "_\\d+\\.cache"))
					files.add(s);
			}
		} else {
			files = listInternalFiles(context, partADid);
		}
		return files;
	}

	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	private static byte[] readFile(Context context, String fileName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return readExternalFile(wqDirectory + fileName);
		else
			return readInternalFile(context, fileName);
	}

	private static void writeFile(Context context, String fileName,
			byte[] fileContent) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory(), wqDirectory);
			// The directory is created on every external write in case it does not exist yet.
			dir.mkdirs();
			fileName = wqDirectory + fileName;
			FileOutputStream fout;
			File file = null;
			try {
				file = new File(Environment.getExternalStorageDirectory(), fileName);
				// Canonical paths resolve "..", so a name such as "../x" is refused. The
				// IOException is caught below and nothing is written.
				if (!isInsideDirectory(dir, file)) {
					throw new IOException("File name not within " + wqDirectory + ": " + fileName);
				}
				fout = new FileOutputStream(file);
				try {
					fout.write(fileContent);
				} finally {
					fout.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Mode 0 is Context.MODE_PRIVATE: it replaces any existing file and keeps it
				// private to the app.
				FileOutputStream outputStream = context.openFileOutput(fileName,
						0x0000);
				try {
					outputStream.write(fileContent);
				} finally {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		// The trailing separator keeps a sibling such as "/bravator2/" from passing the prefix
		// test.
		String base = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private static byte[] readExternalFile(String fileName) {
		FileInputStream fin;
		byte[] buffer = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			if (file.exists()) {
				fin = new FileInputStream(file);
				try {
					// The buffer is sized by available() and filled by a single read() call.
					buffer = new byte[fin.available()];
					fin.read(buffer);
				} finally {
					fin.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	private static List listInternalFiles(Context context, String partADid) {
		// Lists only the names of this app's private files.
		String names[] = context.fileList();
		List files = new ArrayList();
		for (String s : names) {
			if (s.matches(Pattern.quote(partADid) + "_\\d+\\.cache"))
				files.add(s);
		}
		return files;
	}

	private static byte[] readInternalFile(Context context, String fileName) {
		FileInputStream fin;
		byte[] buffer = null;
		try {
			// A missing file raises FileNotFoundException, which is printed, and null is returned.
			fin = context.openFileInput(fileName);
			try {
				buffer = new byte[fin.available()];
				fin.read(buffer);
			} finally {
				fin.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

}
