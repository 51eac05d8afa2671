/*
 * A MIDP image over a Bitmap: immutable when decoded, mutable (and white) from createImage(w, h).
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class Image {

	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Decodes an asset; a leading '/' is dropped, as asset paths are relative. */
	public static Image createImage(String name) throws IOException {
		InputStream in = MIDlet.instance.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		try {
			return decoded(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}

	public static Image createImage(byte[] data, int offset, int length) {
		return decoded(BitmapFactory.decodeByteArray(data, offset, length));
	}

	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b);
	}

	/** A region of an image, turned by a MIDP transform (see Graphics.drawRegion). */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		Bitmap b = transform > 3 ? Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
				: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Graphics(b).drawRegion(image, x, y, width, height, transform, 0, 0, 0);
		return new Image(b);
	}

	private static Image decoded(Bitmap b) {
		if (b == null)
			throw new IllegalArgumentException("undecodable image");
		return new Image(b);
	}

	public Graphics getGraphics() {
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
