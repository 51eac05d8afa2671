/*
 * Wraps its content to the label width and draws it as stacked lines, keeping the line count in
 * propertyB[15] and one measured pixel width per line.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;

public class ULabel extends UBaseUI{
	String []lines;
	int []lineWidths;
	public ULabel(String content, int x, int y, int w, int h){
		this.info[1] = content;
		borderVisible = false;
		propertyI[0] = x;
		propertyI[1] = y;
		propertyI[2] = w;
		propertyI[3] = h;
		type = "L";
		setContent(content);
	}
	@Override
	public void render(Graphics g, int xl, int yl){
		if(hidden)
			return;
		super.paintBackground(g, xl, yl);
		for(int i = 0; i < lineWidths.length; i++){
			// Each drawText call runs with that line's measured width in propertyI[10]; lines are
			// spaced propertyB[2] plus half of propertyB[3] apart.
			propertyI[10] = lineWidths[i];
			super.drawText(g, lines[i], xl, yl + (propertyB[2] + propertyB[3]/2) * i, propertyI[2], propertyI[3]);
		}
		super.drawBorder(g, xl, yl);
	}
	@Override
	public void setContent(String content) {
		info[3] = content;
		lines = wrapText(info[3], propertyI[2]);
		lineWidths = new int[lines.length];
		propertyB[15] = (byte) lineWidths.length;
		for(int i = 0; i < lines.length; i++){
			lineWidths[i] = CONTENT_FONT.stringWidth(lines[i]);
		}
	}
}
