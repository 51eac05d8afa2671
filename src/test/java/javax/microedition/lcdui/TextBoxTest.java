/*
 * Shows a numeric TextBox over the test MIDlet and checks that its edit view and both command
 * buttons are visible and that the edit view has focus. The test then types keys, clicks the
 * commands and switches back to the canvas. It reuses AndCanvasTest's TestMidlet and start, so the
 * canvas's hide and show entries reveal what each switch of the current screen did.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.AndCanvasTest.TestMidlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class TextBoxTest {

	@Test
	public void numericTextBoxShowsTakesTextAndCallsItsCommands() {
		TestMidlet m = AndCanvasTest.start(Robolectric.buildActivity(TestMidlet.class));
		// Initial text "1", at most 12 characters, constraint 2, which is NUMERIC in MIDP.
		final TextBox box = new TextBox("", "1", 12, 2);
		Command ok = new Command("OK", Command.OK, 0);
		Command cancel = new Command("Cancel", Command.CANCEL, 1);
		box.addCommand(ok);
		box.addCommand(cancel);
		final List<Command> got = new ArrayList<>();
		box.setCommandListener(new CommandListener() {
			@Override
			public void commandAction(Command c, Displayable d) {
				assertSame(box, d);
				got.add(c);
			}
		});
		m.calls.clear();
		Display display = Display.getDisplay(m);
		display.setCurrent(box);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.et.isShown() && box.et.hasFocus() && ok.isShown() && cancel.isShown());

		// With the caret after "1", the 2 key appends; the A key is refused by the numeric
		// constraint, leaving "12".
		box.et.setSelection(1);
		for (int key : new int[]{KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_A}) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("12", box.getString());

		// Each click calls the listener with the box itself, in click order.
		ok.performClick();
		cancel.performClick();
		assertEquals(List.of(ok, cancel), got);

		display.setCurrent(m.canvas);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(display.andCanvas.isShown() && display.andCanvas.hasFocus() && !box.et.isShown());
		// The log was cleared before the box was shown, so showing the box hides the canvas and
		// returning shows it again.
		assertEquals(List.of("hide", "show"), m.calls);
	}
}
