/*
 * Receives the command strings that forms and combo boxes build from COMMAND values.
 */
package com.daltania.ui;

public interface UCommandListener {
	public void execute(String command);
}
