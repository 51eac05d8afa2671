package com.ixrilix.android.ads;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.nio.ByteBuffer;

/**
 * Frames of an animated GIF, decoded by Glide's gifdecoder
 */
final class GifEngine implements GifDecoder.BitmapProvider
{
    private final StandardGifDecoder decoder;
    private Bitmap image = null;

    private GifEngine(GifHeader header, byte[] data)
    {
        decoder = new StandardGifDecoder(this, header, ByteBuffer.wrap(data));
    }

    /** null when data is no GIF with frames */
    static GifEngine createGifImage(byte[] data)
    {
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0)
        {
            return null;
        }
        GifEngine engine = new GifEngine(header, data);
        engine.nextFrame();
        return engine.image != null ? engine : null;
    }

    /** the current frame */
    Bitmap getImage()
    {
        return image;
    }

    /** moves on to the next frame, after the last back to the first */
    void nextFrame()
    {
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        if (frame != null)
        {
            image = frame;
        }
    }

    public Bitmap obtain(int width, int height, Bitmap.Config config)
    {
        return Bitmap.createBitmap(width, height, config);
    }

    public void release(Bitmap bitmap)
    {
    }

    public byte[] obtainByteArray(int size)
    {
        return new byte[size];
    }

    public void release(byte[] bytes)
    {
    }

    public int[] obtainIntArray(int size)
    {
        return new int[size];
    }

    public void release(int[] array)
    {
    }
}
