/*
 * Supplies images by path; when one is set, UManager.readUI asks it for each uncached image
 * instead of loading the file itself.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Image;

public interface UImageReader {
	public Image addImage(String name);
}
