package com.ixrilix.android.ads;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * 调试日志: logcat, 以及外部存储中的日志文件
 */
final class AdLog
{
    private static Writer log = null;
    private static Writer output = null;

    static synchronized void log(String msg)
    {
        Log.d("Zelmo", msg);
        if (log != null)
        {
            try
            {
                log.write(msg + "\n");
                log.flush();
            } catch (Exception e)
            {
            }
        }
    }

    private static Writer openFile(String name)
    {
        try
        {
            return new FileWriter(new File(Environment.getExternalStorageDirectory(), name), true);
        } catch (Exception e)
        {
            Log.d("Zelmo", "Failed to open log " + name + ", err = " + e.toString());
            return null;
        }
    }

    private static void closeFile(Writer w)
    {
        try
        {
            if (w != null)
            {
                w.close();
            }
        } catch (Exception e)
        {
        }
    }

    static synchronized void open(String name)
    {
        closeFile(log);
        log = openFile(name);
    }

    static synchronized void openOutput(String name)
    {
        closeFile(output);
        output = openFile(name);
    }

    static synchronized void close()
    {
        closeFile(log);
        log = null;
    }

    static synchronized void closeOutput()
    {
        closeFile(output);
        output = null;
    }
}
