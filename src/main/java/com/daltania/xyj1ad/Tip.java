/*
 * Shows two kinds of game tips. Short messages queue in tips, and update() copies them into the
 * wrapped UTextBox, counting each one down and growing the box upward from its original bottom
 * edge. Animated tips live in the parallel texts and tipParams vectors. render() advances each
 * animated tip, draws it as digit images or a string between its start and end points, and drops
 * it when its time runs out.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UTextBox;
import com.daltania.util.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文字提示类---主要用在伤害提示
 *
 */
public class Tip {
	int lastIndex = -1;
	int baseY = 0, baseHeight = 0;
	/**
	 * These are static, so every Tip shares them; after gc() nothing can be drawn until a new Tip
	 * reloads them.
	 */
	public static Image itemIcon[], smallNum[], face[], number[], bigNum[], combo;
	/**
	 * Index i of each vector is one animated tip; each tipParams entry is {color, type, startX,
	 * startY, endX, endY, frame count, elapsed frames}.
	 */
	Vector texts, tipParams;
	Vector tips;
	UTextBox textBox;
	String lastTip = "";

	public Tip(UBaseUI b) {
		textBox = (UTextBox) b;
		baseY = textBox.propertyI[1];
		baseHeight = textBox.propertyI[3];
		texts = new Vector();
		tipParams = new Vector();
		tips = new Vector();
		itemIcon = createImage(loadImageData(World.text[162],
				World.getInstance().iconBase + 8, World.text[163]));
		smallNum = createImage(loadImageData(World.text[164], 11,
				World.text[165]));
		face = createImage(loadImageData(World.text[156], 14, World.text[170]));
		smallNum = createImage(loadImageData(World.text[164], 11,
				World.text[165]));
		number = createImage(loadImageData(World.text[166], 10,
				World.text[167]));
		bigNum = createImage(loadImageData(World.text[168], 10,
				World.text[169]));
		combo = Util.loadImage("/Bin/combo.png");
	}

	/**
	 * Skips text equal to lastTip and keeps at most two messages, each stored as {text, ticks
	 * left}: adding A, B and C leaves B and C.
	 */
	public void addTip(String text) {
		if (!lastTip.equals(text)) {
			tips.addElement(new String[] { text, "40" });
			if (tips.size() > 2) {
				tips.removeElementAt(0);
			}
			lastTip = text;
		}
	}

	/**
	 * 
	 * @param text
	 *            显示字符
	 * @param color
	 *            颜色
	 * @param type
	 *            0:数字, 1:暴击, 2:PlusHP
	 * @param startPositionX
	 * @param startPositionY
	 * @param endPositionX
	 * @param endPositionY
	 * @param tipExplorerFrameCount
	 *            持续时间
	 */
	public void addTip(String text, int color, int type, int startPositionX,
			int startPositionY, int endPositionX, int endPositionY,
			int tipExplorerFrameCount) {
		texts.addElement(text);
		tipParams.addElement(new int[] { color, type, startPositionX,
				startPositionY, endPositionX, endPositionY,
				tipExplorerFrameCount, 0 });
	}

	public Image[] createImage(byte pngs[][]) {
		Image img[] = new Image[pngs.length];
		for (int i = 0; i < img.length; i++) {
			img[i] = Image.createImage(pngs[i], 0, pngs[i].length);
		}
		return img;
	}

	/**
	 * Centres a row of digit images on x, spaced by the width of digit 0, and returns the last
	 * image's x, or 0 when the string is empty; any other mode spaces by 0 and uses the small
	 * digits.
	 */
	public int drawNumber(Graphics g, String number, int x, int y, int mode) {
		// mode:0 小号数字, mode:1 普通数字, mode:2 大号数字
		int margin = 0;
		switch (mode) {
		case 0:
			margin = smallNum[0].getWidth();
			break;
		case 1:
			margin = this.number[0].getWidth();
			break;
		case 2:
			margin = bigNum[0].getWidth();
			break;
		}
		int drawX = 0;
		for (int i = 0; i < number.length(); i++) {
			// Example: "123" at x 100 with width 10 gives 100 - 30/2 = 85, then 95 and 105.
			drawX = margin * i + x - (number.length() * margin / 2);
			if (mode == 1) {
				g.drawImage(this.number[Util.str2int("" + number.charAt(i))],
						drawX, y, Graphics.TOP | Graphics.HCENTER);
			} else if (mode == 2) {
				g.drawImage(bigNum[Util.str2int("" + number.charAt(i))], drawX, y,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				int num = Util.str2int("" + number.charAt(i));
				// Only the small set loads an eleventh image, and it is used for any character
				// that Util.str2int maps to -1.
				if (num == -1)
					num = 10;
				g.drawImage(smallNum[num], drawX, y, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
		return drawX;
	}

	public void gc() {
		face = null;
		itemIcon = null;
		number = null;
		bigNum = null;
		smallNum = null;
		combo = null;
	}

	/**
	 * 抛物线运动
	 */
	public int getSqurNum(int start, int end, int tipExplorerFrameCount,
			int timeUse) {
		// timeUse is never zero when called from render(), since the counter is incremented before
		// drawing. At timeUse 1 the result is halfway between the two values, and it moves toward
		// end as the frames pass.
		return end - (end - start) / (timeUse * timeUse + 1);
	}

	/**
	 * 
	 * @param path 
	 * 			存放文件目录
	 * @param frameCount 
	 * @param frameName 
	 * 			 索引文件名
	 */
	public byte[][] loadImageData(String path, int frameCount, String frameName) {
		// Names run from frameName + 0 to frameName + (frameCount - 1) with one shared suffix, so
		// drawNumber can index the images by digit value.
		String fileNames[] = new String[frameCount];
		for (int i = 0; i < fileNames.length; i++) {
			fileNames[i] = frameName + i + World.text[161];
		}
		byte data[][] = Util.loadData(path, fileNames);
		return data;
	}

	public void removeTip() {
		tips.removeAllElements();
	}

	/**
	 * 绘制飚血提示
	 */
	public void render(Graphics g) {
		int tipParam[][] = null;
		int tipSize = tipParams.size();
		tipParam = new int[tipSize][8];
		for (int i = 0; i < tipSize; i++) {
			tipParam[i] = (int[]) tipParams.elementAt(i);
			tipParam[i][7]++;
			// The counter was raised first, so a tip is drawn for elapsed 1 to frameCount - 1 and
			// removed once elapsed reaches frameCount.
			if (tipParam[i][7] < tipParam[i][6]) {
				g.setColor(tipParam[i][0]);
				switch (tipParam[i][1]) {
				// x moves linearly and y follows getSqurNum: with x 0 to 40 over 10 frames,
				// elapsed 5 gives x 20; with y 100 to 60, y is 80 at elapsed 1 and 68 at elapsed
				// 2.
				case 0:
					// 飘血方式
					drawNumber(
							g,
							(String) texts.elementAt(i),
							tipParam[i][2]
									+ (tipParam[i][4] - tipParam[i][2])
									* tipParam[i][7] / tipParam[i][6],
							getSqurNum(tipParam[i][3], tipParam[i][5],
									tipParam[i][6], tipParam[i][7]), 1);
					break;

				// Stays at the end point and pulses in size: the mode is 1 at elapsed 1, 2 at
				// elapsed 2 and 3, 1 at 4 and 5, and so on.
				case 1:
					// 暴击方式
					drawNumber(g, (String) texts.elementAt(i), tipParam[i][4],
							tipParam[i][5], tipParam[i][7] % 4 / 2 + 1);
					break;

				// Uses normal digits at elapsed 1 and big digits afterwards; the combo image sits
				// 8 pixels right of the last digit's centre, at the midpoint of startY and endY.
				case 2:
					// 玩家提高
					int pw = drawNumber(
							g,
							(String) texts.elementAt(i),
							tipParam[i][2]
									+ (tipParam[i][4] - tipParam[i][2])
									* tipParam[i][7] / tipParam[i][6],
							tipParam[i][3]
									+ (tipParam[i][5] - tipParam[i][3])
									* tipParam[i][7] / tipParam[i][6],
							tipParam[i][7] < 3 ? tipParam[i][7] : 2);
					g.drawImage(combo, pw + 8, (tipParam[i][3] + tipParam[i][5]) / 2,
							Graphics.TOP | Graphics.LEFT);
					break;

				// Cases 3 to 5 draw plain text at the linearly interpolated point; in MIDP, anchor
				// 0 means TOP|LEFT.
				case 3:
					g.setColor(tipParam[i][0]);
					g.drawString(
							(String) texts.elementAt(i),
							tipParam[i][2]
									+ (tipParam[i][4] - tipParam[i][2])
									* tipParam[i][7] / tipParam[i][6],
							tipParam[i][3]
									+ (tipParam[i][5] - tipParam[i][3])
									* tipParam[i][7] / tipParam[i][6], 0);
					break;

				case 4:
					g.setColor(tipParam[i][0]);
					g.drawString(
							(String) texts.elementAt(i),
							tipParam[i][2]
									+ (tipParam[i][4] - tipParam[i][2])
									* tipParam[i][7] / tipParam[i][6],
							tipParam[i][3]
									+ (tipParam[i][5] - tipParam[i][3])
									* tipParam[i][7] / tipParam[i][6], 0);
					break;
				case 5:
					g.setColor(tipParam[i][0]);
					g.drawString(
							(String) texts.elementAt(i),
							tipParam[i][2]
									+ (tipParam[i][4] - tipParam[i][2])
									* tipParam[i][7] / tipParam[i][6],
							tipParam[i][3]
									+ (tipParam[i][5] - tipParam[i][3])
									* tipParam[i][7] / tipParam[i][6], 0);
					break;
				}
			} else {
				texts.removeElementAt(i);
				tipParams.removeElementAt(i);
				i--;
				tipSize--;
			}
		}
	}

	/**
	 * A message added with 40 ticks is shown for 40 calls and removed on the 41st; the box stays
	 * hidden unless some message remains, and an empty item always ends the list.
	 */
	public void update() {
		textBox.removeAllItem();
		textBox.setHide(true);
		for (int i = 0; i < tips.size(); i++) {
			String tip[] = (String[]) tips.elementAt(i);
			int time = Util.str2int(tip[1]);
			time--;
			if (time < 0) {
				tips.removeElementAt(i);
				i--;
			} else {
				textBox.setHide(false);
				textBox.addItem(tip[0]);
				tip[1] = "" + time;
				tips.setElementAt(tip, i);
			}
		}
		textBox.addItem("");
		if (tips.size() <= 0) {
			lastTip = "";
		}
		// Each message takes propertyB[2] + 2 × propertyB[3]; with two messages and values 12 and
		// 2, the height is 32 and the top is baseY + baseHeight - 32.
		textBox.propertyI[1] = baseY + baseHeight
				- tips.size()
				* (textBox.propertyB[2] + textBox.propertyB[3] * 2);
		textBox.propertyI[3] = tips.size()
				* (textBox.propertyB[2] + textBox.propertyB[3] * 2);

	}

}
