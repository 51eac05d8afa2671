/*
 * Absolute layout that places OK and CANCEL commands as 80 by 50 pixel views along the bottom edge
 * of the game view, OK at the left and CANCEL at the right; commands of any other type are not
 * added.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.widget.AbsoluteLayout;

import javax.microedition.midlet.MIDlet;

public class NomenView extends AbsoluteLayout {

	public NomenView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	LayoutParams commandParams = null;

	public void addCommand (Command command) {
		if (command.getCommandType() == Command.OK){
			commandParams = new AbsoluteLayout.LayoutParams (80,50,0,MIDlet.instance.gameViewll.getHeight()-50);
			addView(command,commandParams);
		} else if (command.getCommandType() == Command.CANCEL){
		commandParams = new AbsoluteLayout.LayoutParams (80,50,MIDlet.instance.gameViewll.getWidth()-80,MIDlet.instance.gameViewll.getHeight()-50);
			addView(command,commandParams);

		}
	}
}
