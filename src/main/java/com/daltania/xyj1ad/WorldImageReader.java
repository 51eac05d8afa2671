/*
 * Supplies UI images by name: addImage reads the named entry from uiimage.pak under World.uiPath
 * and decodes it. A name of one character or less, or any exception while loading or decoding,
 * yields null.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UImageReader;
import com.daltania.util.Util;

import javax.microedition.lcdui.Image;

/**
 *  UIPackage包地址读取器
 *
 */
final class WorldImageReader implements UImageReader
{
	
    WorldImageReader(World world)
    {
        this.world = world;
    }
    
    /*
     * 从 uiimage.pak 中读取图片
     */
    public final Image addImage(String s)
    {
        Image image = null;
        try
        {
            if(s.length() > 1)
            {
                byte abyte0[] = Util.loadData((new StringBuilder(String.valueOf(World.uiPath))).append("/uiimage.pak").toString(), new String[] {
                    s
                })[0];
                image = Image.createImage(abyte0, 0, abyte0.length);
            }
        }
        catch(Exception exception)
        {
        	 exception.printStackTrace();
        }
        return image;
    }

    final World world;
}
