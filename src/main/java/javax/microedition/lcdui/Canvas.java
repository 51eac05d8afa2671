/*
 * A MIDP Canvas is not a View: the AndCanvas paints the current Canvas and hands it key and touch
 * events through keyPressed, keyReleased, pointerPressed, pointerReleased and pointerDragged, and
 * calls surfaceLost when its surface is gone and the game is hidden.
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
	protected void keyPressed(int keyCode) {
	}

	/** The AndCanvas's surface is gone, so the game is hidden. */
	protected void surfaceLost() {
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
