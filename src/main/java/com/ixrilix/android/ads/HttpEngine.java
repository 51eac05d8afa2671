package com.ixrilix.android.ads;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of the ad request, the creatives and the trackers
 */
final class HttpEngine
{
    private static final int TIMEOUT = 20000;

    final Context context;

    HttpEngine(Context aContext)
    {
        context = aContext;
    }

    /** the ad XML for the request url */
    InputStream requestAd(String url, String adspaceId) throws IOException
    {
        AdLog.log("requestAd, adspace = " + adspaceId);
        return openStream(url.trim());
    }

    static InputStream openStream(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn.getInputStream();
    }

    /** sends a tracking request; the answer is read and dropped */
    static void sendRequest(String url) throws IOException
    {
        InputStream in = openStream(url);
        try
        {
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1)
            {
            }
        } finally
        {
            closeStream(in);
        }
    }

    static void closeStream(InputStream in)
    {
        try
        {
            if (in != null)
            {
                in.close();
            }
        } catch (IOException e)
        {
        }
    }
}
