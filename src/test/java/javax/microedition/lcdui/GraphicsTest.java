/*
 * Checks the Graphics layer on real bitmaps, with Robolectric's native graphics mode so drawing is
 * actually rasterised and pixels can be read back with getPixel. The tests cover opaque colours
 * and clip replacement, drawRegion transforms with anchors, an overlapping copyArea, and text
 * placed by its anchor. inked scans a rectangle for any pixel that is not white.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

	@Test
	public void coloursAreOpaqueAndSetClipReplacesTheClip() {
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(b);
		// setColor takes 0xRRGGBB, yet the pixel reads back as 0xFF123456, so alpha is forced to
		// opaque.
		g.setColor(0x123456);
		g.setClip(2, 2, 3, 3);
		g.fillRect(0, 0, 10, 10);
		assertEquals(0xFF123456, b.getPixel(2, 2));
		// Outside the clip, which spans 2..4, the new bitmap stays fully transparent.
		assertEquals(0, b.getPixel(5, 5));
		// The new clip replaces the old one: intersected with 2..4 it would be empty, and 9,9
		// would stay unpainted.
		g.setClip(5, 5, 5, 5);
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 10, 10);
		assertEquals(RED, b.getPixel(9, 9));
		assertEquals(0xFF123456, b.getPixel(2, 2));
	}

	@Test
	public void drawRegionTurnsDecodedImagesAndCopyAreaShiftsOverlappingPixels() {
		Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, RED);
		src.setPixel(1, 0, BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The bitmap goes out to PNG and back so drawRegion works on a decoded image.
		Image img = Image.createImage(png.toByteArray(), 0, png.size());

		// A new mutable image starts white, as the check at 1,0 shows.
		Image dst = Image.createImage(4, 4);
		Graphics g = dst.getGraphics();
		g.drawRegion(img, 0, 0, 2, 1, 5, 0, 0, Graphics.TOP | Graphics.LEFT); // rotate 90: red above blue
		// Anchored RIGHT at x 4, the mirrored 2x1 strip covers x 2..3 on row 3, so blue lands at
		// 2,3 and red at 3,3.
		g.drawRegion(img, 0, 0, 2, 1, 2, 4, 3, Graphics.TOP | Graphics.RIGHT); // mirror: blue, red
		Bitmap b = dst.bitmap;
		assertEquals(RED, b.getPixel(0, 0));
		assertEquals(BLUE, b.getPixel(0, 1));
		assertEquals(WHITE, b.getPixel(1, 0));
		assertEquals(BLUE, b.getPixel(2, 3));
		assertEquals(RED, b.getPixel(3, 3));

		// Source and target overlap by two columns, so the area must be read before it is written:
		// red moves from 0,0 to 1,0, white from 1,0 to 2,0, and blue from 2,3 to 3,3.
		g.copyArea(0, 0, 3, 4, 1, 0, Graphics.TOP | Graphics.LEFT);
		assertEquals(RED, b.getPixel(1, 0));
		assertEquals(WHITE, b.getPixel(2, 0));
		assertEquals(BLUE, b.getPixel(3, 3));
	}

	@Test
	public void textIsPlacedByItsAnchor() {
		Image img = Image.createImage(60, 60);
		Graphics g = img.getGraphics();
		Font font = Font.getFont(0, 0, 16);
		g.setFont(font);
		g.drawChar('一', 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString("WW", 60, 60, Graphics.BOTTOM | Graphics.RIGHT);
		assertTrue(inked(img.bitmap, 0, 0, font.charWidth('一'), 20));
		assertTrue(inked(img.bitmap, 60 - font.stringWidth("WW"), 40, 60, 60));
		// The area right of x 25 and above y 35 must stay blank, so neither text was drawn into
		// the wrong corner.
		assertTrue(!inked(img.bitmap, 25, 0, 60, 35));
	}

	/**
	 * Scans the half-open rectangle x0..x1-1 by y0..y1-1 and stops at the first non-white pixel.
	 */
	static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (b.getPixel(x, y) != WHITE)
					return true;
		return false;
	}
}
