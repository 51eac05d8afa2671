/*
 * Callback a child uses to hand focus back to its owner with a state.
 */
package com.daltania.ui;

public interface UFocus {
	public void returnFocus(int state);
}
