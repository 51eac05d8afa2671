/*
 * Children sit in a fixed ui array of maxItems slots. addItem stamps each child with an add order
 * and, if it takes tabs, a tab number; SELECTED_TAB names the child that indexOfUid resolves for
 * keys, updates and topmost drawing. In state 2 the form handles keys and selection itself. In
 * state 1 the selected child gets keys and updates, and focus moves between form and child through
 * gainFocus and returnFocus. Presses and releases hit-test children, while drags go through a
 * static track buffer shared by every form.
 */
package com.daltania.ui;

import com.daltania.util.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Top-level container: keeps up to maxItems children, routes soft keys to its listener, and
 * turns pointer drags into arrow keys.
 */
public class UForm extends UBaseUI implements UFocus {

	UCommandListener commandListener;
	/**
	 * When true and only one child takes tabs, update keeps that child focused on every call.
	 */
	boolean needGetFocusOnlyOne = true;
	/**
	 * When false, left soft always sends the form's own COMMAND plus L instead of acting on the
	 * selected child.
	 */
	boolean executeFocusCommand = true;

	public final static int TRACK_POS_BUF_DEPTH = 10;
	/**
	 * Static, so all forms write to the same ten drag points, and resetTrackPosBuffer clears them
	 * for every form.
	 */
	public static int[][] trackPosBuffer = new int[TRACK_POS_BUF_DEPTH][2];
	private static short trackPosIndex = 0;

	//command bar的高
	int commandBarHeight = 48;
	//command bar的宽
	int commandBarWidth = 90;

	public UForm(String title, int x, int y, int w, int h) {
		type = "F";
		info[UData.TITLE] = title;
		info[CONTENT] = title;
		propertyI[X] = x;
		propertyI[Y] = y;
		propertyI[W] = w;
		propertyI[H] = h;
		ui = new UBaseUI[maxItems];
		setIsUseTab(true);
		setState(2);
	}

	public static void resetTrackPosBuffer() {
		for (int i = 0; i < trackPosBuffer.length; i++) {
			trackPosBuffer[i][1] = trackPosBuffer[i][0] = 0;
		}
		trackPosIndex = 0;
	}

	@Override
	protected final void gainFocus(UFocus focus) {
		this.focus = focus;
		setState(2);
	}

	public boolean addItem(UBaseUI ui) {
		if (propertyB[UI_INDEX] > maxItems - 1) {
			System.out.println("Item index too large.");
			return false;
		} else {
			this.ui[propertyB[UI_INDEX]] = ui;
			// ADD_INDEX counts every add, while TAB_INDEX counts only tab-using children. Adding a
			// tab child, a non-tab child and a tab child gives add orders 0, 1, 2 and tab numbers
			// 0 and 1.
			this.ui[propertyB[UI_INDEX]].propertyB[ADD_INDEX] = propertyB[ADD_INDEX]++;
			if (this.ui[propertyB[UI_INDEX]].isUseTab()) {
				this.ui[propertyB[UI_INDEX]].propertyB[TAB] = propertyB[TAB_INDEX];
				propertyB[TAB_INDEX]++;
			}
			propertyB[UI_INDEX]++;
			return true;
		}
	}

	//子项的焦点事件
	@Override
	protected final void onAction() {
		// With no tab children there is nothing to focus, so the action becomes the form's left
		// command, and a listener must be set. Otherwise the owner is told 1, and the selected
		// child takes focus with this form as owner.
		if (propertyB[TAB_INDEX] <= 0) {
			if (focus != null) {
				focus.returnFocus(2);
			}
			commandListener.execute(info[COMMAND] + "L");
		} else {
			int index = indexOfUid(propertyB[SELECTED_TAB]);
			if (index != -1) {
				if (focus != null) {
					focus.returnFocus(1);
				}
				lostFocus();
				ui[index].gainFocus(this);//子项获得焦点
			}
		}
	}

	public boolean bufferTrackPos(int x, int y) {
		boolean bufferFilled = false;
		// A full buffer left by an earlier short drag is cleared before the next point is stored.
		if (trackPosIndex >= TRACK_POS_BUF_DEPTH) {
			resetTrackPosBuffer();
		}
		bufferFilled = trackPosIndex == TRACK_POS_BUF_DEPTH - 1;
		trackPosBuffer[trackPosIndex][0] = x;
		trackPosBuffer[trackPosIndex][1] = y;
		trackPosIndex++;
		// Once ten points are stored, the gesture is judged from the first point to this one;
		// points under 8 pixels apart count as no swipe.
		if (trackPosIndex > TRACK_POS_BUF_DEPTH - 1) {
			if (Util.p2pLength(x, y, trackPosBuffer[0][0], trackPosBuffer[0][1]) < 8) {
				return false;
			}
			int angle = Util.getAngle(x, y, trackPosBuffer[0][0],
					trackPosBuffer[0][1]);
			// Rounds the angle to the nearest of four 90-wide sectors. For example, 100 gives
			// 145/90=1, which is KEYUP, and 330 gives 375/90=4, then %4=0, which is KEYRIGHT.
			switch ((angle + 45) / 90 % 4) {
			case 0:
				keyUpdate(KEYRIGHT);
				break;
			case 1:
				keyUpdate(KEYUP);
				break;
			case 2:
				keyUpdate(KEYLEFT);
				break;
			case 3:
				keyUpdate(KEYDOWN);
				break;
			default:
				break;
			}
			resetTrackPosBuffer();
			// True only when this call stored the tenth point and the swipe was long enough.
			return bufferFilled;
		}
		return bufferFilled;
	}

	public UCommandListener getCommandListener() {
		return commandListener;
	}

	@Override
	public void keyUpdate(int keyCode) {
		// Soft keys are handled before the state switch, so they act whichever child holds focus.
		if (keyCode == UData.LSOFT) {
			if (propertyB[TAB_INDEX] <= 0) {
				commandListener.execute(info[COMMAND] + "L");
			} else {
				if (executeFocusCommand) {
					// Children whose type contains G or T are handed focus and run their own
					// onAction. Any other child only has its COMMAND sent to the listener.
					int index = indexOfUid(propertyB[SELECTED_TAB]);
					if (index != -1) {
						//需要立即写指令的操作不需要把焦点转移至子项 如折叠（用表格表示）
						if (ui[index].type.indexOf("G") >= 0) {
							ui[index].gainFocus(this);
							ui[index].onAction();
						} else if (ui[index].type.indexOf("T") >= 0) {
							ui[index].gainFocus(this);
							ui[index].onAction();
						} else {
							commandListener.execute(ui[index].info[COMMAND]);
						}
					}
				} else {
					commandListener.execute(info[COMMAND] + "L");
				}
			}
			return;
		}

		if (keyCode == UData.RSOFT) {
			commandListener.execute(info[COMMAND] + "R");
			return;
		}

		// Other keys go to the selected child in state 1 and to the form's own handleKey in state
		// 2; any other state ignores them.
		switch (propertyB[STATE]) {
		case 1:
			int index = indexOfUid(propertyB[SELECTED_TAB]);
			if (index >= 0) {
				ui[index].handleKey(keyCode);
			}
			break;
		case 2:
			handleKey(keyCode);
			break;
		default:
			break;
		}
	}

	public void pointerDragged(int x, int y) {
		bufferTrackPos(x, y);
	}

	public void pointerPressed(int x, int y) {
		// The bottom 36 pixels act as soft keys: the left 32 pixels are left soft and the right 32
		// pixels are right soft. They act on release (pointerReleased), so a tap runs them once.
		if (y > propertyI[H] - 36 && x < 32) {
			return;
		} else if (y > propertyI[H] - 36
				&& x > propertyI[W] - 32) {
			return;
		} else {
			for (int i = 0; i < propertyB[UI_INDEX]; i++) {
				if (x > ui[i].propertyI[X]
						&& x < ui[i].propertyI[X] + ui[i].propertyI[W]
						&& y > ui[i].propertyI[Y]
						&& y < ui[i].propertyI[Y] + ui[i].propertyI[H]) {
					// Every child the point falls strictly inside is focused in turn, and each
					// miss is set to state 0, so the last hit in array order ends up in
					// SELECTED_TAB.
					propertyB[SELECTED_TAB] = ui[i].propertyB[TAB];
					propertyB[STATE] = 1;
					ui[i].gainFocus(this);
				} else {
					ui[i].setState(0);
				}
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if (y > propertyI[H] - 36 && x < 32) {
			keyUpdate(UData.LSOFT);
		} else if (y > propertyI[H] - 36
				&& x > propertyI[W] - 32) {
			keyUpdate(UData.RSOFT);
		} else {
			int locatedIndex = -1;
			// Only tab-using children are hit-tested here, and the first one in array order wins.
			for (int i = 0; i < propertyB[UI_INDEX]; i++) {
				if (ui[i].useTab) {
					if (x > ui[i].propertyI[X]
							&& x < ui[i].propertyI[X] + ui[i].propertyI[W]
							&& y > ui[i].propertyI[Y]
							&& y < ui[i].propertyI[Y] + ui[i].propertyI[H]) {
						locatedIndex = i;
						break;
					}
				}
			}
			if (locatedIndex != -1) {
				for (int i = 0; i < propertyB[UI_INDEX]; i++) {
					if (locatedIndex == i) {
						propertyB[SELECTED_TAB] = ui[i].propertyB[TAB];
						propertyB[STATE] = 1;
						// Grid and text box children get the pointer in their own coordinates, so
						// setSelectedTab works relative to the child.
						if (ui[i].type.indexOf("G") >= 0) {
							((UGrid) ui[i]).setSelectedTab(x
									- ui[i].propertyI[X], y
									- ui[i].propertyI[Y]);
						} else if (ui[i].type.indexOf("T") >= 0) {
							((UTextBox) ui[i]).setSelectedTab(x
									- ui[i].propertyI[X], y
									- ui[i].propertyI[Y]);
						}
						ui[i].gainFocus(this);
					} else {
						ui[i].setState(0);
					}
				}
			}
		}
		// Every release ends a drag, so the next drag starts with an empty buffer.
		resetTrackPosBuffer();
	}

	public void removeAllItem() {
		// A new array drops the old children. ADD_INDEX is not reset, so add orders continue from
		// before.
		ui = new UBaseUI[maxItems];
		propertyB[UI_INDEX] = 0;
		propertyB[TAB_INDEX] = 0;
	}

	@Override
	public void render(Graphics g, int px, int py) {
		if (hidden) {
			return;
		}
		//背景
		paintBackground(g, px, py);

		for (int i = 0; i < propertyB[UI_INDEX]; i++) {
			if (ui[i] != null) {
				ui[i].render(g, px + propertyI[X], py + propertyI[Y]);
			}
		}
		// The selected child is drawn a second time after all others so it ends up on top, for
		// example an open combo-box list over its neighbours.
		int tempIndex = indexOfUid(propertyB[SELECTED_TAB]);
		if (tempIndex != -1) {
			ui[tempIndex]
					.render(g, px + propertyI[X], py + propertyI[Y]);
		}

		//边框
		drawBorder(g, px, py);
	}

	public boolean resetItem(int index, Image bgimage, Image selectedImage) {
		// An out-of-range index or an empty form returns false and changes nothing.
		if (index > propertyB[UI_INDEX] - 1) {
			System.out.println("Item index too large.");
			return false;
		} else if (propertyB[UI_INDEX] != 0) {
			ui[index].setBGImage(bgimage);
			ui[index].setSelectedBGImage(selectedImage);
			return true;
		}
		return false;
	}

	@Override
	public void returnFocus(int state) {
		// The child passes the state the form should resume, such as 2 from a combo box; the form
		// then tells its own owner, if any, 2.
		setState(state);
		if (focus != null) {
			focus.returnFocus(2);
		}
	}

	public void setCommandBarWidth(int commandBarWidth) {
		this.commandBarWidth = commandBarWidth;
	}

	public void setCommandListener(UCommandListener commandListener) {
		this.commandListener = commandListener;
	}

	public void setExecuteFocusCommand(boolean executeFocusCommand) {
		this.executeFocusCommand = executeFocusCommand;
	}

	public void setNeedGetFocusOnlyOne(boolean needGetFocusOnlyOne) {
		this.needGetFocusOnlyOne = needGetFocusOnlyOne;
	}

	@Override
	public void update() {
		int index = indexOfUid(propertyB[SELECTED_TAB]);
		// With one tab child and the option on, the form stays in state 1 and the child is
		// refocused on each update, so keys go straight to it.
		if (needGetFocusOnlyOne && propertyB[TAB_INDEX] == 1) {
			propertyB[STATE] = 1;
			if (index >= 0) {
				ui[index].focus = this;
				ui[index].setState(2);
			}
		}
		switch (propertyB[STATE]) {
		case 1:
			//若选中的UI存在，则为该UI赋予焦点；否则赋予UForm焦点
			if (index >= 0) {
				ui[index].updateSelection();
			}
			break;
		case 2:
			updateSelection();
			break;
		default:
			break;
		}
	}
}
