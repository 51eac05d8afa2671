/*
 * A MIDP Canvas is not a View: the AndCanvas paints the current Canvas and hands it key and touch
 * events through the short-named entry points a(int), b(int), c(), a(int,int) and b(int,int).
 * Subclasses override a(int) for a key press and a() for the game being hidden, the other hooks
 * under their MIDP names.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends Displayable {

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	/** Repaints at once through the AndCanvas, on the calling thread. */
	public final void repaint() {
		Display.getDisplay(MIDlet.instance).andCanvas.repaint();
	}

	/** repaint has already painted, so nothing is pending. */
	public final void serviceRepaints() {
		Display.getDisplay(MIDlet.instance).andCanvas.serviceRepaints();
	}

	/** Key pressed, with its MIDP key code. */
	protected void a(int keyCode) {
	}

	/** The AndCanvas's surface is gone, so the game is hidden. */
	protected void a() {
	}

	void b(int keyCode) {
		keyReleased(keyCode);
	}

	void c() {
		pointerPressed();
	}

	void a(int x, int y) {
		pointerReleased(x, y);
	}

	void b(int x, int y) {
		pointerDragged(x, y);
	}

	protected void keyReleased(int keyCode) {
	}

	/** The AndCanvas reports a press without its position. */
	protected void pointerPressed() {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void hideNotify() {
	}

	protected void showNotify() {
	}
}
