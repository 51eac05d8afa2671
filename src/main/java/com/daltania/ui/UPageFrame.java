/*
 * Holds up to eight UForm pages and shows only the active one. Each page stores its page number in
 * its own propertyB[10], and propertyB[12] is the active page. updateSelection gives that page the
 * frame's state and focus, and every other page gets state 0. UManager creates one for layout mode
 * 1 and adds a page per Form record.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;

public class UPageFrame extends UBaseUI implements UFocus {
	public UPageFrame(int x, int y, int w, int h) {
		maxItems = 8;
		ui = new UBaseUI[maxItems];
		propertyI[0] = x;
		propertyI[1] = y;
		propertyI[2] = w;
		propertyI[3] = h;
		setState(2);
	}
	public boolean addItem(String name) {
		// At most maxItems (8) pages.
		if(propertyB[13] > maxItems - 1){
			System.out.println("Item index too big.");
			return false;
		}
		// The new page fills the whole frame, is tagged with the current count and becomes active,
		// so after adding pages 0, 1 and 2, page 2 is shown.
		ui[propertyB[13]] = new UForm(name, propertyI[0], propertyI[1], propertyI[2], propertyI[3]);
		ui[propertyB[13]].propertyB[10] = propertyB[11];
		ui[propertyB[13]].setContent(name);
		this.propertyB[12] = propertyB[11];
		propertyB[11]++;
		propertyB[13]++;
		updateSelection();
		return true;
	}
	@Override
	protected final void updateSelection() {
		for(int i = 0; i < propertyB[13]; i++){
				if(ui[i].propertyB[10] == propertyB[12]){
					ui[i].setState(propertyB[9]);
					ui[i].gainFocus(this);
				}else{
					ui[i].setState(0);
				}
		}
	}
	public UForm getActiveForm() {
		return (UForm)ui[propertyB[12]];
	}
	public UForm getForm(int index) {
		if(index < 0 || index >= propertyB[13])
			return null;
		return (UForm)ui[index];
	}
	@Override
	public void keyUpdate(int keyState) {
		// In states 0 and 1 every key goes to the active page; any state other than 0, 1 or 2
		// ignores keys.
		switch(propertyB[9]){
		case 0:
			getActiveForm().keyUpdate(keyState);
			break;
		case 1:
			getActiveForm().keyUpdate(keyState);
			break;
		case 2:
			switch(keyState){
			// In state 2 NUM1 moves to the previous page and NUM3 to the next, both
			// wrapping around.
			case NUM1:
				propertyB[12]--;
				if(propertyB[12] < 0)
					propertyB[12] = (byte) (propertyB[11] - 1);
				updateSelection();
				break;
			case NUM3:
				propertyB[12]++;
				if(propertyB[12] > propertyB[11] - 1)
					propertyB[12] = 0;
				updateSelection();
				break;
			default:
				getActiveForm().keyUpdate(keyState);
				break;
			}
			break;
		}
	}
	@Override
	public void render(Graphics g, int xl, int yl){
		if(propertyB[13] > 0)
			getActiveForm().render(g, xl, yl);
	}
	@Override
	public void returnFocus(int state) {
		setState(state);
		updateSelection();
	}
	@Override
	public void update() {
		// As in render, no pages means nothing to update.
		if(propertyB[13] > 0)
			((UForm)ui[propertyB[12]]).update();
	}
}
