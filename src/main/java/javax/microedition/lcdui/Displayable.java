/*
 * Base of the screens a Display shows. The size is the AndCanvas's screen size, known before
 * layout.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public abstract class Displayable {

	CommandListener commandListener;

	public int getWidth() {
		return Display.getDisplay(MIDlet.instance).andCanvas.width;
	}

	public int getHeight() {
		return Display.getDisplay(MIDlet.instance).andCanvas.height;
	}

	public void addCommand(Command cmd) {
		cmd.owner = this;
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}
}
