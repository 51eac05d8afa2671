/*
 * Builds UI components directly in code and drives them with draw calls, pointer events and item
 * edits. Every command a component fires is recorded in a list, and that list is compared with
 * what each action should produce.
 */
package com.daltania.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The UI toolkit's components, built directly, without a layout file. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UComponentsTest {

	final List<String> commands = new ArrayList<String>();
	/**
	 * Appends each command it receives, so that tests can compare the order and count of the
	 * commands.
	 */
	final UCommandListener record = new UCommandListener() {
		public void execute(String command) {
			commands.add(command);
		}
	};

	@Test
	public void colourMarkersAreSkippedWholeWhenMeasuringAndWrapping() {
		UBaseUI base = new UBaseUI();
		base.setContentHAlign(2);
		base.drawText(Image.createImage(100, 40).getGraphics(), "^1ff0000AB", 0, 0, 100, 40);
		// After drawText, propertyI[10] holds the measured width; the marker adds nothing to it,
		// so the width equals that of "AB" alone.
		assertEquals(UBaseUI.CONTENT_FONT.stringWidth("AB"), base.propertyI[10]);

		// The newline splits the lines, and the marker stays on the line it was written in.
		assertArrayEquals(new String[] { "A^1ff0000", "B" }, base.wrapText("A^1ff0000\nB", 200));
		// The room is the width of "WW" plus one wide character, so two Ws fit but a third does
		// not; the marker's characters take no width.
		int room = UBaseUI.CONTENT_FONT.charWidth('一') + UBaseUI.CONTENT_FONT.stringWidth("WW");
		assertArrayEquals(new String[] { "^1ff0000WW", "W" }, base.wrapText("^1ff0000WWW", room));
	}

	@Test
	public void aTapOnASoftKeyRunsItsCommandOnce() {
		UForm form = new UForm("f", 0, 0, 240, 320);
		form.setCommandListener(record);
		// A press and release near the bottom-left corner of the 240x320 form, then the same near
		// the bottom-right, give cmdL and then cmdR, each exactly once.
		form.pointerPressed(10, 310);
		form.pointerReleased(10, 310);
		form.pointerPressed(230, 310);
		form.pointerReleased(230, 310);
		assertEquals("[cmdL, cmdR]", commands.toString());
	}

	@Test
	public void textBoxKeepsTheLastSegmentOfItsFirstContent() {
		UTextBox box = new UTextBox("t", "a,b", 0, 0, 100, 100);
		// Content "a,b" makes propertyB[13] read 2, and ui[1] keeps the last segment, "b".
		assertEquals(2, box.propertyB[13]);
		assertEquals("b", box.ui[1].getContent());
	}

	@Test
	public void removingTheLastGridItemKeepsASelectionThatStillExists() {
		UGrid grid = new UGrid("g", 0, 0, 90, 90, 3, 3, 0);
		grid.setCommandListener(record);
		grid.setCommand("go:");
		grid.addItem("a", "", null, null, 0);
		grid.addItem("b", "", null, null, 0);
		grid.addItem("c", "", null, null, 0);
		grid.removeEndItem();
		// propertyB[12] is the selected index; with index 0 selected, removing "c" leaves it at 0,
		// so acting fires the command prefix plus "a".
		assertEquals(0, grid.propertyB[12]);
		grid.gainFocus(new UForm("f", 0, 0, 240, 320));
		grid.onAction();
		assertEquals("[go:a]", commands.toString());

		// With index 1 selected and two items left, removing "b" pulls the selection back to 0;
		// removing the last item leaves -1, meaning no selection.
		grid.propertyB[12] = 1;
		grid.removeEndItem();
		assertEquals(0, grid.propertyB[12]);
		grid.removeEndItem();
		assertEquals(-1, grid.propertyB[12]);
	}

	@Test
	public void pageFrameWithoutPagesUpdates() {
		// update must run on a frame with no pages; once one page is added, that page (page 0)
		// becomes the active form.
		UPageFrame frame = new UPageFrame(0, 0, 240, 320);
		frame.update();
		frame.addItem("p");
		frame.update();
		assertEquals(frame.getForm(0), frame.getActiveForm());
	}
}
