/*
 * Opens a native text entry screen for a UTextField with two commands, and asks the Android input
 * method to show the soft keyboard for the inherited et view.
 */
package com.daltania.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class UInputUI extends TextBox implements CommandListener {
	UTextField textField;
	private Command okCommand;
	private Command cancelCommand;
	public UInputUI(UTextField textField, String title) {
		super("", title, 12, 2);
		this.textField = textField;
		okCommand = new Command("确认", Command.OK, 0);
		cancelCommand = new Command("取消", Command.CANCEL, 1);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		InputMethodManager imm = (InputMethodManager)MIDlet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 2);
	}
	@Override
	public void commandAction(Command c, Displayable displayable) {
		// Either command restores the field's previous screen and calls its onAction; only the OK
		// command first copies the typed text into the field.
		if(c.equals(okCommand)) {
			textField.setContent(getString());
		}
		Display.getDisplay(UManager.getInstance(textField.commandListener).midlet).setCurrent(textField.previousDisplayable);
		textField.onAction();
	}
}
