package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.List;
import java.util.Random;

final class Utils
{
    private static final Random random = new Random();

    /** random number that keeps caches from answering the ad request */
    static int getCacheBuster()
    {
        return random.nextInt(Integer.MAX_VALUE);
    }

    /** adds each of the whitespace-separated urls to out */
    static void splitUrls(String urls, List out)
    {
        for (String url : urls.trim().split("\\s+"))
        {
            if (url.length() > 0)
            {
                out.add(url);
            }
        }
    }

    static Bitmap decodeBitmap(InputStream in)
    {
        return BitmapFactory.decodeStream(in);
    }
}
