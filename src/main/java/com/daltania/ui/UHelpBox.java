/*
 * Shows a text box's child lines a page at a time. Up and down keys move the first visible line
 * (propertyB[12]) by showRows. render draws that page, plus a proportional scrollbar when the
 * lines (propertyB[11]) outnumber showRows.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;

public class UHelpBox extends UTextBox {
	public UHelpBox(String name, String content, int x, int y, int w, int h) {
		super(name, content, x, y, w, h);
		type = "H";
	}

	@Override
	protected final void handleKey(int key) {
		switch(key) {
		case KEYUP:
		case NUM2:
			propertyB[12] -= showRows;
			if (propertyB[12] < 0) {
				propertyB[12] = 0;
			}
			if (propertyB[12] == propertyB[11] - 1) {
				eof = true;
			} else {
				eof = false;
			}
			break;
		case KEYDOWN:
		case MSOFT:
		case NUM8:
			eof = false;
			// With 10 lines and showRows 4, the start goes 0, 4, 8; the next step to 12 passes the
			// last index 9, so it returns to 8 and eof is set.
			propertyB[12] += showRows;
			if (propertyB[12] > propertyB[11] - 1) {
				propertyB[12] -= showRows;
				eof = true;
			}
			break;
		}
	}

	@Override
	public void render(Graphics g, int xl, int yl) {
		renderCount += 1;
		if (hidden)
			return;
		super.paintBackground(g, xl, yl);
		switch (propertyB[9]) {
		case 1:
			g.setColor(propertyI[7]);
			g.drawRect(propertyI[0] + xl - 1, propertyI[1] + yl - 1, propertyI[2] + 2, propertyI[3] + 2);
			break;
		case 2:
			if (!isTransparent()) {
				g.setColor(propertyI[5]);
				g.fillRect(propertyI[0] + xl, propertyI[1] + yl, propertyI[2], propertyI[3]);
			}
			break;
		}
		if (!isTransparent())
		{
			for (int i = 0; i < propertyB[13];i++)
			{
				ui[i].setTransparent(true);
			}
			ui[propertyB[12]].setTransparent(false);
		}
		for (int i = propertyB[12]; i < propertyB[12] + showRows && i < propertyB[11]; i++) {
			ui[i].setBGColor(propertyI[4]);
			byte offset = propertyB[3];
			ui[i].render(g, xl, offset/2+yl + (i - propertyB[12])*ui[i].propertyI[3]);
		}
		if (propertyB[11] > showRows) {
			g.setColor(propertyI[6]);
			g.drawRect(propertyI[0] + xl + propertyI[2] - padding - 1, propertyI[1] + yl, padding + 1, propertyI[3]);
			byte itemCount = propertyB[11];
			if(itemCount <= 0)
				itemCount = 1;
			int x = propertyI[0] + xl + propertyI[2] -padding + 1;
			int y = propertyI[1] + yl + 2;
			// The thumb starts at start*(h-3)/count and spans the visible rows times (h-3)/count.
			// With h 103, 10 lines and start 8, only 2 lines remain, giving top 80 and length 20.
			g.fillRect( x, y + propertyB[12] * (propertyI[3]-3) / itemCount, padding-2, (propertyB[11] - propertyB[12] > showRows)?showRows*(propertyI[3]-3)/itemCount:(propertyB[11]-propertyB[12])*(propertyI[3]-3)/itemCount);
		}
	}
}
