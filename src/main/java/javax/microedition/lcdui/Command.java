/*
 * A command is shown as a button; a click calls the CommandListener of the Displayable it was added
 * to.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.Button;

import javax.microedition.midlet.MIDlet;

public class Command extends Button {

	public static final int CANCEL = 3;
	public static final int OK = 4;

	private final int commandType;
	Displayable owner;

	public Command(String label, int commandType, int priority) {
		super(MIDlet.instance);
		this.commandType = commandType;
		setText(label);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (owner != null && owner.commandListener != null)
					owner.commandListener.commandAction(Command.this, owner);
			}
		});
	}

	public int getCommandType() {
		return commandType;
	}
}
