/*
 * A MIDP font, held as the Paint settings it draws with. Sizes are in dp: small 12, medium 14,
 * large 16.
 */
package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {

	final Paint paint = new Paint();

	private Font(int style, int size) {
		paint.setTypeface(Typeface.defaultFromStyle(style & Typeface.BOLD_ITALIC));
		paint.setTextSize((size == 8 ? 12 : size == 16 ? 16 : 14) * Resources.getSystem().getDisplayMetrics().density);
	}

	/** The face (system, monospace or proportional) is drawn in the system face. */
	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public int stringWidth(String str) {
		return Math.round(paint.measureText(str));
	}
}
