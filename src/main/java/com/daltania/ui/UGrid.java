/*
 * Lays out a grid of rows by columns cells, each holding a command, a description, a background
 * image, a selected-state image and a fill colour in parallel arrays. Items fill the cells in
 * order through addItem: the item count is in propertyB[11] and the selected cell in
 * propertyB[12]. onAction sends info[2] joined with the selected cell's command to the command
 * listener. init sizes the cells and replaces every array. So setContent, which parses the
 * "rows,cols,margin," string the constructor also stores in info[3], discards any items added
 * before it.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UGrid extends UBaseUI {
	/**
	 * Cell (x, y) maps to index x + y*cols in every per-cell array; only the first propertyB[11]
	 * entries hold items.
	 */
	public String []cmd;
	public String []description;
	public Image []bgImg;
	public Image []selectedBGImg;
	public int  bgColor[];
	public int gridW;
	public int gridH;
	int topMargin;
	UCommandListener commandListener;
	/**
	 * 创建一个UGrid
	 * @param name 名称
	 * @param x 起点x坐标
	 * @param y 起点y坐标
	 * @param w 宽
	 * @param h 高
	 * @param rows 行数
	 * @param cols 列数
	 * @param topMargin 在顶部留出的空白区域
	 */
	public UGrid(String name, int x, int y, int w, int h, int rows, int cols, int topMargin){
		this.info[1] = name;
		this.info[3] = rows + "," + cols + "," + topMargin +",";
		propertyI[0] = x;
		propertyI[1] = y;
		propertyI[2] = w;
		propertyI[3] = h;
		setIsUseTab(true);
		type = "G";
		init(rows, cols, topMargin);
	}
	@Override
	protected final void gainFocus(UFocus focus) {
		this.focus = focus;
		setState(2);
	}
	public boolean addItem(String content) {
		return true;
	}
	/**
	 * 添加一项
	 * @param cmd 命令
	 * @param description 描述
	 * @param bgImg 背景图
	 * @param selectedBGImg 被选择时的背景图
	 * @param bgColor 背景颜色
	 * @return
	 */
	public boolean addItem(String cmd, String description, Image bgImg, Image selectedBGImg, int bgColor) {
		// The post-increment writes to the slot equal to the current count and then grows the
		// count; past rows*cols items, setItem throws ArrayIndexOutOfBoundsException.
		setItem(this.propertyB[11]++, cmd, description, bgImg, selectedBGImg, bgColor);
		return true;
	}
	@Override
	protected final void onAction() {
		// Focus goes back to the owner before the command runs. The listener receives info[2]
		// directly followed by the selected command, so "menu" plus "open" gives "menuopen".
		focus.returnFocus(2);
		commandListener.execute(info[2] + cmd[propertyB[12]]);
		lostFocus();
	}
	/**
	 * 返回背景图
	 * @param index 条目号
	 * @return
	 */
	public Image getItemBGImage(int index) {
		return bgImg[index];
	}
	/**
	 * 返回命令
	 * @param index 条目号
	 * @return
	 */
	public String getItemCmd(int index) {
		return cmd[index];
	}
	/**
	 * 返回描述
	 * @param index 条目号
	 * @return
	 */
	public String getItemDescription(int index) {
		return description[index];
	}
	/**
	 * 返回选择时的背景图
	 * @param index 条目号
	 * @return
	 */
	public Image getItemSelectedBGImage(int index) {
		return selectedBGImg[index];
	}
	/**
	 *
	 * @param row 行数
	 * @param col 列数
	 * @param margin 在顶部留出的空白区域
	 */
	public void init(int row, int col, int margin) {
		propertyB[8] = (byte) col;
		propertyB[7] = (byte)row;
		// Example: width 120 and 3 columns give gridW 40; height 100 with a top margin of 10 and 3
		// rows give gridH (100 - 10) / 3 = 30. Zero rows or columns throws ArithmeticException.
		gridW = propertyI[2] / this.propertyB[8];
		topMargin = margin;
		gridH = (propertyI[3] - topMargin) / this.propertyB[7];
		propertyB[13] = 0;
		propertyB[11] = 0;
		propertyB[12] = 0;
		cmd = new String[row*col];
		description = new String[row*col];
		bgImg = new Image[row*col];
		selectedBGImg = new Image[row*col];
		bgColor = new int[row*col];
	}
	/**
	 * 删除所有选项
	 */
	public void removeAllItem() {
		for(int i = 0; i < this.propertyB[11]; i++) {
			setItem(i, "", "", null, null, 0);
		}
		propertyB[13] = 0;
		propertyB[11] = 0;
	}
	/**
	 * 删除最后一项
	 */
	public void removeEndItem() {
		int i = this.propertyB[11] - 1;
		cmd[i] = "";
		description[i] = "";
		bgImg[i] = null;
		selectedBGImg[i] = null;
		this.propertyB[11]--;
		// Selection steps back only when it stood on the removed item, so it becomes -1 once the
		// grid is empty; render treats a negative selection as no selection.
		if(this.propertyB[12] > this.propertyB[11] - 1)
			this.propertyB[12]--;
		update();
	}
	@Override
	public void render(Graphics g, int xl, int yl){
		if(hidden)
			return;
		super.paintBackground(g, xl, yl);
		// Selected index 5 in a 3-column grid of 40 by 30 cells is column 5 % 3 = 2 and row 5 / 3
		// = 1, so the fill starts 80 right and 30 down from the grid origin.
		if(!isTransparent() && propertyB[12] >= 0){
			g.setColor(propertyI[5]);
			g.fillRect(propertyI[0] + xl + propertyB[12] % propertyB[8] * gridW, propertyI[1] + yl + propertyB[12] / propertyB[8]*gridH, gridW, gridH);
		}
		super.drawBorder(g, xl, yl);
		// Cell images, fills and outlines are drawn only when borderVisible is set. A cell's fill
		// is painted only when the cell has a background image and its colour is not -1.
		if(borderVisible){
			for(int y = 0; y < propertyB[7]; y++ )
				for(int x = 0; x < propertyB[8]; x++){
					if(bgImg[x + y*propertyB[8]] != null) {
						if(bgColor[x + y*propertyB[8]] != -1) {
							g.setColor(bgColor[x + y*propertyB[8]]);
							g.fillRect(propertyI[0] + xl + x * gridW, propertyI[1] + yl + y * gridH, gridW, gridH);
						}
						int w = bgImg[x + y*propertyB[8]].getWidth();
						int h = bgImg[x + y*propertyB[8]].getHeight();
						drawAlignedImage(g, bgImg[x + y*propertyB[8]], w, h, xl + x * gridW, y*gridH +yl + 1, gridW, gridH, propertyB[0]);
					}
					g.setColor(propertyI[6]);
					g.drawRect(propertyI[0] + xl + x * gridW, propertyI[1] + yl + y*gridH, gridW, gridH);
			}
			if(propertyB[12] >= 0){
				g.setColor(propertyI[7]);
				g.drawRect(propertyI[0] + xl + propertyB[12] % propertyB[8] * gridW, propertyI[1] + yl + propertyB[12] / propertyB[8]*gridH, gridW, gridH);
				g.drawRect(propertyI[0] + xl + propertyB[12] % propertyB[8] * gridW+1, propertyI[1] + yl + propertyB[12] / propertyB[8]*gridH+1, gridW - 2, gridH - 2);
			}
		}
		// The selected-state image is drawn whether or not the border is visible, on top of the
		// cell outlines.
		if(propertyB[12] >= 0 && selectedBGImg[propertyB[12]] != null){
			int w = selectedBGImg[propertyB[12]].getWidth();
			int h = selectedBGImg[propertyB[12]].getHeight();
			drawAlignedImage(g, selectedBGImg[propertyB[12]], w, h, xl + propertyB[12] % propertyB[8] * gridW, propertyB[12] / propertyB[8]*gridH + yl + 1, gridW, gridH, propertyB[0]);
		}
		g.setColor(propertyI[8]);
		for(int y = 0; y < propertyB[7]; y++ )
			for(int x = 0; x < propertyB[8]; x++)
				if(description[x + y*propertyB[8]] != null)
					drawText(g, description[x + y*propertyB[8]], x * gridW, y * gridH, gridW, gridH);
	}
	public void setCommandListener(UCommandListener listener) {
		commandListener = listener;
	}
	@Override
	public void setContent(String content){
		int n = 0;
		int index = 0;
		// Only text followed by a comma is parsed: the first field sets rows, the second columns
		// and every later one topMargin. So "3,3,0," gives a 3 by 3 grid with no margin, and a
		// trailing field without a comma is ignored.
		for(int i = 0; i < content.length(); i++){
			if(content.charAt(i) == ',') {
				if(n == 0) {
					propertyB[7] = (byte) Integer.parseInt(content.substring(index, i));
				}else if(n == 1) {
					propertyB[8] = (byte) Integer.parseInt(content.substring(index, i));
				}else {
					topMargin = Integer.parseInt(content.substring(index, i));
				}
				n++;
				index = i +1;
			}
		}
		init(propertyB[7], propertyB[8], topMargin);
	}
	@Override
	public void setHeight(int h) {
		propertyI[3] = h;
		gridH = (propertyI[3] - topMargin) / propertyB[7];
	}
	/**
	 * 设置格子内容
	 * @param i 条目号
	 * @param cmd 命令
	 * @param description 描述
	 * @param bgImg 背景图
	 * @param selectedBGImg 被选择时背景图
	 * @param bgColor 背景颜色
	 * @return
	 */
	public boolean setItem(int i, String cmd, String description, Image bgImg, Image selectedBGImg, int bgColor) {
		this.cmd[i] = cmd;
		this.description[i] = description;
		this.bgImg[i] = bgImg;
		this.selectedBGImg[i] = selectedBGImg;
		this.bgColor[i] = bgColor;
		return true;
	}
	public void setSelectedTab(int x, int y){
		// x and y are measured from the grid's own top-left corner. With 40 by 30 cells, (85, 35)
		// gives column 2 and row 1, index 5, which becomes the selection only if at least six
		// items exist.
		int xc = x / gridW;
		if(xc < 0 || xc >= propertyB[8])
			return;
		int yc = y / gridH;
		if(yc < 0 || yc >= propertyB[7])
			return;
		byte index = (byte) (xc + yc * propertyB[8]);
		if(index < propertyB[11])
			propertyB[12] = index;
	}
	@Override
	public void setWidth(int w) {
		propertyI[2] = w;
		gridW = propertyI[2] / propertyB[8];
	}
}
