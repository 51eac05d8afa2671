/*
 * Fetches the ad's four named images, keeps them in static Bitmap fields of Config and mirrors
 * them as PNG files in a directory on external storage. handleResponse turns a JSON object of
 * image paths into a name-to-URL map and passes it to saveImages. saveImages downloads through
 * ApiClient, assigns the Config fields, writes missing files, and then handleResponse stores the
 * asset version in preferences. getCachedVersion works the other way: if every file is present it
 * reads the stored version and calls loadImages to decode the files into the same Config fields.
 * Both paths call finishAd on the ad's manager once the images are in place.
 */
package com.mt.airad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads ad images, caches them on external storage and loads them back.
 * 
 */
final class AdAssetManager {
    /**
     * Single shared instance, built from the AirAD passed on the first getInstance call; later
     * calls ignore their argument and keep the first ad and activity.
     */
    private static AdAssetManager instance = null;
    private Bitmap currentBitmap;
    private Activity activity;
    private PrefsCache prefs;
    private Config config;
    /**
     * Value returned by getCachedVersion: 0 when the cache is incomplete, otherwise the integer
     * read from preferences.
     */
    private int cachedVersion;
    private AirAD ad;

    private AdAssetManager( AirAD ad ) {
        this.ad = ad;
        activity = ad.activity;
        prefs = PrefsCache.getInstance( ad.activity );
        config = Config.getInstance();
    }

    protected static AdAssetManager getInstance( AirAD ad ) {
        if ( instance == null ) {
            instance = new AdAssetManager( ad );
        }
        return instance;
    }

    /**
     * Returns true only when ApiClient returned at least one bitmap and the loop finished. An
     * empty map gives false, and so does a NullPointerException anywhere in the block, such as a
     * null map from fetchImages.
     */
    private boolean saveImages( HashMap<String , String> imageMap ) {
        boolean isSuccess = false;
        try {
            // Save each bitmap with its appropriate name to disk storage.
            HashMap<String , Bitmap> bitmaps = ApiClient.getInstance().fetchImages( imageMap );
            if ( bitmaps.isEmpty() ) {
                isSuccess = false;
            } else {
                String[] names = config.imageNames;
                // On saving this file, also update cached images in memory.
                for ( String name : names ) {
                    // Names absent from the downloaded map are skipped, so their Config field and
                    // file keep their earlier values.
                    currentBitmap = bitmaps.get( name );
                    if ( currentBitmap != null ) {
                        if ( name.equals( "close" ) ) {
                            Config.closeImage = currentBitmap;
                        } else if ( name.equals( "banner_bg" ) ) {
                            Config.bannerBgImage = currentBitmap;
                        } else if ( name.equals( "banner_fg" ) ) {
                            Config.bannerFgImage = currentBitmap;
                        } else if ( name.equals( "ad_conner" ) ) {
                            Config.adCornerImage = currentBitmap;
                        }
                        // The storage check repeats for each image. Without the write permission,
                        // a mounted card or more than 1000 KB free, the bitmap is kept in memory
                        // only.
                        if ( hasStorageSpace() ) {
                            // Only write the file if it does not exist yet.
                            try {
                                String dirPath = Environment
                                        .getExternalStorageDirectory() + "/"
                                        + config.dirName;
                                String filePath = dirPath + name;
                                File file = new File( filePath );
                                // An existing file is never overwritten, so a newer image with the
                                // same name updates the Config field while the file on disk keeps
                                // the older copy.
                                if ( !file.exists() ) {
                                    // It is essential that the directory is
                                    // created before the new file.
                                    new File( dirPath ).mkdirs();
                                    file = new File( dirPath , name );
                                    BufferedOutputStream bos = new BufferedOutputStream(
                                            new FileOutputStream( file ) );
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect on the output.
                                    currentBitmap.compress( Bitmap.CompressFormat.PNG ,
                                            100 , bos );
                                    bos.flush();
                                    bos.close();
                                }
                            } catch ( IOException e ) {
                                // Write failures are ignored.
                            }
                            // Else, the process cannot be completed without
                            // sufficient external storage space.
                        }
                    }
                }
                // Runs even when some files were not written, since the Config fields were already
                // set from the downloads.
                this.ad.manager.finishAd();
                currentBitmap = null;
                isSuccess = true;
            }
        } catch ( NullPointerException e ) {
        }
        return isSuccess;
    }

    // Retrieve previously downloaded images from filesystem storage.
    private void loadImages() {
        // Each name is read from the same concatenated path that getCachedVersion checks. A
        // missing file leaves the stream null, and decodeStream then returns null for that Config
        // field.
        String[] names = config.imageNames;
        for ( String name : names ) {
            File file = new File( Environment.getExternalStorageDirectory()
                    + "/" + config.dirName + name );
            FileInputStream fis = null;
            try {
                fis = new FileInputStream( file );
            } catch ( FileNotFoundException e ) {
            }
            if ( name.equals( "close" ) ) {
                Config.closeImage = BitmapFactory.decodeStream( fis );
            } else if ( name.equals( "banner_bg" ) ) {
                Config.bannerBgImage = BitmapFactory.decodeStream( fis );
            } else if ( name.equals( "banner_fg" ) ) {
                Config.bannerFgImage = BitmapFactory.decodeStream( fis );
            } else if ( name.equals( "ad_conner" ) ) {
                Config.adCornerImage = BitmapFactory.decodeStream( fis );
            }
            if ( fis != null ) {
                try {
                    fis.close();
                } catch ( IOException e ) {
                }
            }
        }
    }

    /**
     * Returns true only with the WRITE_EXTERNAL_STORAGE permission, a mounted external storage
     * state and more than 1000 KB free.
     */
    private boolean hasStorageSpace() {
        if ( !DeviceInfo.checkPermission( this.activity ,
                "android.permission.WRITE_EXTERNAL_STORAGE" ) ) {
            return false;
        }
        String sdCardState = Environment.getExternalStorageState();
        if ( sdCardState.equals( Environment.MEDIA_MOUNTED ) ) {
            // Make sure there's enough space to save file.
            File rootDir = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs( rootDir.getPath() );
            // Bytes free divided by 1024 gives kilobytes, and the long cast keeps the product from
            // overflowing int. Example: 4096-byte blocks times 500 free blocks is 2,048,000 bytes,
            // or 2000 KB, which passes the 1000 KB test.
            int availSpace = (int) ( (long) stats.getBlockSize() * stats
                    .getAvailableBlocks() / 1024 );
            if ( availSpace > 1000 ) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the version as a string: "0" if storage is unusable or any image file is missing.
     * Otherwise it returns the stored integer, and the images are also decoded from disk and the
     * ad manager is told to finish.
     */
    protected final String getCachedVersion() {
        int value = 1;
        // First check the filesystem for all cached image files.
        if ( hasStorageSpace() ) {
            String sdCardRoot = Environment.getExternalStorageDirectory() + "/";
            File file;
            // Stops at the first missing name; every entry of Config.imageNames must exist for the
            // cache to count.
            boolean allFound = true;
            String[] names = config.imageNames;
            for ( String name : names ) {
                file = new File( sdCardRoot + config.dirName + name );
                if ( !file.exists() ) {
                    allFound = false;
                    break;
                }
            }
            if ( allFound ) {
                value = 0;
            }
        }
        // Check against SharedPreferences the version of the assets stored.
        if ( value == 1 ) {
            cachedVersion = 0;
        } else {
            // The stored version is reported only when all files exist, so a version recorded
            // without its images reads back as "0".
            cachedVersion = prefs.getInt( "" );
            loadImages();
            ad.manager.finishAd();
        }
        return cachedVersion + "";
    }

    // Downloads the images named in the response and records the given version.
    protected final boolean handleResponse( String version , String imageJson ,
            String urlPrefix ) {
        // Maps each image name to urlPrefix plus its path in imageJson, skipping names whose value
        // is missing or empty; with prefix P and value v the URL is P+v. A JSONException keeps the
        // entries added before it. If saving succeeds and storage is writable, version goes
        // through Integer.parseInt, which throws NumberFormatException for non-numeric text. The
        // method returns false on every path.
        HashMap<String , String> imageMap = new HashMap<String , String>();
        try {
            JSONObject json = new JSONObject( imageJson );
            String[] names = config.imageNames;
            if ( json.length() != 0 ) {
                for ( String name : names ) {
                    if ( !json.optString( name ).equals( "" ) ) {
                        imageMap.put( name , urlPrefix + json.getString( name ) );
                    }
                }
            }
        } catch ( JSONException e ) {
            // Keep whatever entries were collected.
        }
        if ( saveImages( imageMap ) ) {
            // Record the version only if the storage is writable.
            if ( hasStorageSpace() ) {
                prefs.putValue( "" , Integer.parseInt( version ) );
            }
        }
        return false;
    }
}
