/*
 * Drop-down selector. A comma-separated content string is split into child UButton items, and the
 * selected item is drawn in the box with a down arrow at its right. In state 2 every item is drawn
 * as a list below the box, or shifted above it when the form is too short. The owner gives focus
 * through gainFocus, which opens the list; onAction reports the pick to the command listener and
 * hands focus back with state 2. Children are stored in ui and counted by propertyB[UI_INDEX], and
 * the size, position and alignment setters forward to every child.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;

public class UComboBox extends UBaseUI implements UFocus {

	UForm form;
	UCommandListener commandListener;
	/**
	 * Width kept free at the right of each item for the arrow. It is three times propertyB[3],
	 * read once when the object is built, so propertyB[3]=4 gives 12.
	 */
	int itemInset = propertyB[3] * 3;

	/**
	 * The default content already makes two items, before any caller sets its own.
	 */
	public UComboBox(UForm form, String title, int x, int y, int w, int h) {
		this.form = form;
		info[TITLE] = title;
		propertyI[X] = x;
		propertyI[Y] = y;
		propertyI[W] = w;
		propertyI[H] = h;
		setIsUseTab(true);
		type = "C";
		setContent("是,否,");
	}

	@Override
	protected final void gainFocus(UFocus focus) {
		this.focus = focus;
		// Render treats state 2 as open, so gaining focus drops the list down.
		setState(2);
	}

	public boolean addItem(String content) {
		// Stops at maxItems items; later calls return false and add nothing.
		if (propertyB[UI_INDEX] > maxItems - 1) {
			System.out.println("Item index too big.");
			return false;
		} else {
			// The array grows by exactly one slot per item, and the existing items are copied
			// through temp into the new array.
			if (propertyB[UI_INDEX] == 0) {
				ui = new UBaseUI[propertyB[UI_INDEX] + 1];
			} else {
				UBaseUI[] temp = new UBaseUI[propertyB[UI_INDEX] + 1];
				System.arraycopy(ui, 0, temp, 0, propertyB[UI_INDEX]);
				ui = new UBaseUI[propertyB[UI_INDEX] + 1];
				System.arraycopy(temp, 0, ui, 0, propertyB[UI_INDEX]);
			}

			// Each item starts at the box's own X/Y and is narrower by itemInset, so the arrow
			// area stays uncovered.
			ui[propertyB[UI_INDEX]] = new UButton(content, propertyI[X],
					propertyI[Y], propertyI[W] - itemInset, propertyI[H]);
			ui[propertyB[UI_INDEX]].setBorder(borderVisible);
			ui[propertyB[UI_INDEX]].setTransparent(false);
			ui[propertyB[UI_INDEX]].setContent(content);
			ui[propertyB[UI_INDEX]]
					.setContentHAlign(propertyB[CONTENT_H_ALIGN]);
			ui[propertyB[UI_INDEX]].setBorderColor(propertyI[BORDER_C]);
			ui[propertyB[UI_INDEX]]
					.setSelectedColor(propertyI[BORDER_C]);
			ui[propertyB[UI_INDEX]]
					.setSelectedBGColor(propertyI[SELECTED_BG_C]);
			ui[propertyB[UI_INDEX]].setBGColor(propertyI[BGC]);
			ui[propertyB[UI_INDEX]].setContentColor(propertyI[CONTENT_C]);
			// Tab numbers are handed out in add order. With content a,b, the items get TAB 0 and
			// 1, and TAB_INDEX ends at 2.
			if (ui[propertyB[UI_INDEX]].isUseTab()) {
				ui[propertyB[UI_INDEX]].propertyB[TAB] = propertyB[TAB_INDEX]++;
			}
			propertyB[UI_INDEX]++;
			return true;
		}
	}

	@Override
	protected final void onAction() {
		// Needs a command listener and an owner from gainFocus. The listener gets this box's
		// COMMAND with the chosen item's COMMAND appended.
		ui[propertyB[SELECTED_TAB]].lostFocus();
		commandListener.execute(info[COMMAND] + ui[propertyB[SELECTED_TAB]].info[COMMAND]);
		focus.returnFocus(2);
		lostFocus();
	}

	public void removeAllItem() {
		// Only the counters are reset; the next addItem sees UI_INDEX 0 and starts a fresh
		// one-slot array.
		propertyB[UI_INDEX] = 0;
		propertyB[TAB_INDEX] = 0;
	}

	@Override
	public void render(Graphics g, int px, int py) {
		if (hidden) {
			return;
		}
		//绘制背景
		paintBackground(g, px, py);

		// An empty box gets one blank item, so the selected-item lookup below has something to
		// draw.
		if (propertyB[UI_INDEX] <= 0) {
			addItem("");
		}

		// The selected item copies this box's state and transparency, so it looks focused exactly
		// when the box does.
		ui[propertyB[SELECTED_TAB]].setState(propertyB[STATE]);
		ui[propertyB[SELECTED_TAB]].setTransparent(isTransparent());
		ui[propertyB[SELECTED_TAB]].render(g, px, py);

		switch (propertyB[STATE]) {
		case 2:
			ui[propertyB[SELECTED_TAB]].setTransparent(isTransparent());
			ui[propertyB[SELECTED_TAB]].render(g, px, py);
			// Open-list layout, with H=20, Y=100, three items and a form 150 high:
			// 100+4*20=180>150, so item i is drawn 80 pixels above its place below the box and the
			// list ends above it. At X==0 the list is drawn to the right of the box, level with
			// it, and moved up by two rows when too tall.
			for (int i = 0; i < propertyB[UI_INDEX]; i++) {
				ui[i].setTransparent(false);
				int bottom = 0;
				if(propertyI[X]==0){
					bottom = propertyI[W] + px;
					if(propertyI[Y] + (propertyB[UI_INDEX] + 1) * propertyI[H] > form.propertyI[H]){
						ui[i].render(g, bottom, propertyI[H] * i + py + 1
								- (propertyB[UI_INDEX] - 1) * propertyI[H]);
					}else{
						ui[i].render(g, bottom, propertyI[H] * i + py + 1);
					}
				}else{
					if(propertyI[Y] + (propertyB[UI_INDEX] + 1) * propertyI[H] > form.propertyI[H]){
						bottom = propertyI[H] * (i + 1) + py + 1
						- (propertyB[UI_INDEX] + 1) * propertyI[H];
						ui[i].render(g, px, bottom);
					}else{
						bottom = propertyI[H] * (i + 1) + py + 1;
						ui[i].render(g, px, bottom);
					}
				}
			}
			break;
		default:
			break;
		}

		//绘制边框
		drawBorder(g, px, py);
		g.setColor(propertyI[BORDER_C]);
		if (borderVisible) {
			// Down-pointing arrow in the itemInset area. With propertyB[3]=4, right edge R and top
			// T, the corners are (R-10,T+6), (R-2,T+6) and (R-6,T+10).
			int x1 = px + propertyI[X] + propertyI[W] - itemInset + propertyB[3] / 2;
			int y1 = py + propertyI[Y] + propertyB[3] + propertyB[3] / 2;
			int x2 = px + propertyI[X] + propertyI[W] - propertyB[3] / 2;
			int y2 = py + propertyI[Y] + propertyB[3] + propertyB[3] / 2;
			int x3 = px + propertyI[X] + propertyI[W] - itemInset / 2;
			int y3 = py + propertyI[Y] + propertyB[3] * 2 + propertyB[3] / 2;
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
	}

	@Override
	public void returnFocus(int state) {
		// The state passed by a child is not used; returning focus here just closes the box.
		lostFocus();
	}

	public void setCommandListener(UCommandListener commandListener) {
		this.commandListener = commandListener;
	}

	@Override
	public void setContent(String content) {
		// Only text that ends with a comma becomes an item, so a,b gives the single item a and the
		// last entry needs a trailing comma.
		removeAllItem();
		super.setContent(content);
		info[CONTENT] = content;
		int tempStart = 0;
		for (int i = 0; i < content.length(); i++) {
			if (content.charAt(i) == ',') {
				addItem(content.substring(tempStart, i));
				tempStart = i + 1;
			}
		}
	}

	@Override
	public void setContentHAlign(int align) {
		super.setContentHAlign(align);
		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			ui[i].setContentHAlign(propertyB[CONTENT_H_ALIGN]);
		}
	}

	@Override
	public void setContentVAlign(int align) {
		super.setContentVAlign(align);
		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			ui[i].setContentVAlign(align);
		}
	}

	@Override
	public void setHeight(int h) {
		propertyI[H] = h;
		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			ui[i].setHeight(h);
		}
	}

	@Override
	public void setTitle(String title){
		super.setTitle(title);
		// Re-applying width and X pushes the current values to every item again after the title
		// changes.
		setWidth(propertyI[W]);
		setX(propertyI[X]);
	}
	
	@Override
	public void setWidth(int w) {
		propertyI[W] = w;
		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			// Items keep itemInset less width than the box so the arrow stays visible.
			ui[i].setWidth(w - itemInset);
		}
	}

	@Override
	public void setX(int x) {
		propertyI[X] = x;
		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			ui[i].setX(x);
		}
	}

	@Override
	public void setY(int y) {
		propertyI[Y] = y;
		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			ui[i].setY(y);
		}
	}

}
