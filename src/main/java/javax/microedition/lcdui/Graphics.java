/*
 * MIDP drawing over an android.graphics.Canvas. Colours are 0xRRGGBB and drawn opaque. setClip
 * replaces the clip: the Canvas can only narrow a clip, so each setClip restores the state saved
 * before the last one and narrows from there.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final android.graphics.Canvas canvas;
	private Bitmap bitmap;
	private final Paint paint = new Paint();
	private int clipX, clipY, clipWidth, clipHeight;
	private final int unclipped;

	public Graphics(Bitmap bitmap) {
		this(new android.graphics.Canvas(bitmap));
		this.bitmap = bitmap;
	}

	public Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		clipWidth = canvas.getWidth();
		clipHeight = canvas.getHeight();
		unclipped = canvas.save();
		setFont(Font.getFont(0, 0, 0));
		setColor(0);
	}

	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font font) {
		paint.setTypeface(font.paint.getTypeface());
		paint.setTextSize(font.paint.getTextSize());
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(unclipped);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/** Outlines width + 1 by height + 1 pixels, as MIDP does; lines run through pixel centres. */
	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
		canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawString(String str, int x, int y, int anchor) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (anchor & BOTTOM) != 0 ? y - fm.descent : y - fm.ascent;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(str, left(x, Math.round(paint.measureText(str)), anchor), baseline, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), null);
	}

	/**
	 * Draws a region of an image turned by a MIDP transform: 0 none, 1 mirror and rotate 180, 2
	 * mirror, 3 rotate 180, 4 mirror and rotate 270, 5 rotate 90, 6 rotate 270, 7 mirror and rotate
	 * 90 (clockwise). Transforms 4 to 7 swap width and height.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		float[][] maps = {
				{1, 0, 0, 0, 1, 0}, {1, 0, 0, 0, -1, height}, {-1, 0, width, 0, 1, 0}, {-1, 0, width, 0, -1, height},
				{0, 1, 0, 1, 0, 0}, {0, -1, height, 1, 0, 0}, {0, 1, 0, -1, 0, width}, {0, -1, height, -1, 0, width}};
		float[] m = maps[transform];
		Matrix matrix = new Matrix();
		matrix.setValues(new float[]{m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1});
		int w = transform > 3 ? height : width;
		int h = transform > 3 ? width : height;
		canvas.save();
		canvas.translate(left(xDest, w, anchor), top(yDest, h, anchor));
		canvas.concat(matrix);
		canvas.clipRect(0, 0, width, height);
		canvas.drawBitmap(src.bitmap, -xSrc, -ySrc, null);
		canvas.restore();
	}

	/** Copies a region of this Graphics's image; source and target may overlap. */
	public void copyArea(int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor) {
		Bitmap copy = Bitmap.createBitmap(bitmap, xSrc, ySrc, width, height);
		canvas.drawBitmap(copy, left(xDest, width, anchor), top(yDest, height, anchor), null);
	}

	private static int left(int x, int width, int anchor) {
		return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int top(int y, int height, int anchor) {
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
