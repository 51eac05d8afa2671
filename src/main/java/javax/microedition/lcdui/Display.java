/*
 * One Display per MIDlet. setCurrent may be called from the game thread, so the change of view is
 * posted to the UI thread: a Canvas is shown through gameViewll and the AndCanvas, a TextBox
 * through its own layout.
 */
package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

public class Display {

	private static Display display;

	private final MIDlet midlet;
	private Displayable current;
	AndCanvas andCanvas;

	private Display(MIDlet midlet) {
		this.midlet = midlet;
	}

	public static Display getDisplay(MIDlet m) {
		if (display == null || display.midlet != m)
			display = new Display(m);
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	public void setCurrent(Displayable next) {
		Displayable previous = current;
		current = next;
		if (previous == next)
			return;
		if (previous instanceof Canvas)
			((Canvas) previous).hideNotify();
		final View content = next instanceof TextBox ? ((TextBox) next).nomenView : midlet.gameViewll;
		final View focus = next instanceof TextBox ? ((TextBox) next).et : andCanvas;
		midlet.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				midlet.setContentView(content);
				focus.requestFocus();
			}
		});
		if (next instanceof Canvas)
			((Canvas) next).showNotify();
	}
}
