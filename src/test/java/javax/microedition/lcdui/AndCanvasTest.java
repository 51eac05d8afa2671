/*
 * Drives a MIDlet that is also an Android activity through Robolectric, with a Recorder canvas
 * that logs each callback it receives as a string. The MIDlet's lifecycle calls go into the same
 * list, so one ordered log shows how Android key, touch and lifecycle events are turned into MIDP
 * calls and in what order. start runs setup and then drains the main looper, so that work posted
 * by setCurrent has finished before a test looks at the log. The last test swaps in a fake surface
 * holder to follow a region repaint down to the surface.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import javax.microedition.MidpTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(MidpTestRunner.class)
public class AndCanvasTest {

	/** Records what reaches it, the way World's overrides receive it. */
	static class Recorder extends Canvas {
		/**
		 * TestMidlet aliases this list, so canvas and MIDlet events interleave in a single log.
		 */
		final List<String> calls = new ArrayList<>();
		@Override protected void paint(Graphics g) { calls.add("paint"); }
		@Override protected void keyPressed(int keyCode) { calls.add("press " + keyCode); }
		@Override protected void keyReleased(int keyCode) { calls.add("release " + keyCode); }
		/**
		 * This pointerPressed takes no coordinates, so a touch down is logged as plain "tap".
		 */
		@Override protected void pointerPressed() { calls.add("tap"); }
		@Override protected void pointerReleased(int x, int y) { calls.add("up " + x + "," + y); }
		@Override protected void pointerDragged(int x, int y) { calls.add("drag " + x + "," + y); }
		@Override protected void hideNotify() { calls.add("hide"); }
		@Override protected void showNotify() { calls.add("show"); }
	}

	public static class TestMidlet extends MIDlet {
		final Recorder canvas = new Recorder();
		final List<String> calls = canvas.calls;
		@Override protected void startApp() {
			// Logs the canvas size seen at startApp; the tests expect 320x470 under the test
			// runner's screen.
			calls.add("startApp " + canvas.getWidth() + "x" + canvas.getHeight());
			Display.getDisplay(this).setCurrent(canvas);
		}
		@Override protected void pauseApp() { calls.add("pauseApp"); }
		@Override protected void destroyApp(boolean unconditional) { }
	}

	static TestMidlet start(ActivityController<TestMidlet> controller) {
		TestMidlet m = controller.setup().get();
		// Idling runs tasks queued on the main thread; without it the effects of setCurrent might
		// still be pending.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	@Test
	public void keysAndTouchReachTheCurrentCanvasWithMidpCodes() {
		TestMidlet m = start(Robolectric.buildActivity(TestMidlet.class));
		// Drops the startApp and show entries so only the input events are compared.
		m.calls.clear();
		// Each key goes down then up; DPAD_DOWN comes out as -2 and DPAD_CENTER as -5, as asserted
		// below.
		for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		AndCanvas view = Display.getDisplay(m).andCanvas;
		long t = SystemClock.uptimeMillis();
		// Down at 10,20 gives "tap", the move to 15,25 gives "drag 15,25" and the up gives "up
		// 15,25".
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 15, 25, 0));
		assertEquals(List.of("press -2", "release -2", "press -5", "release -5", "tap", "drag 15,25", "up 15,25"), m.calls);
	}

	@Test
	public void lifecycleReachesTheMidletAndTheCanvasPaintsThroughTheView() {
		ActivityController<TestMidlet> controller = Robolectric.buildActivity(TestMidlet.class);
		TestMidlet m = start(controller);
		// Pause then resume adds pauseApp and a second startApp, with no second "show".
		controller.pause().resume();
		m.canvas.repaint();
		// Painting the view onto a 4x4 bitmap must reach the canvas's paint exactly once.
		Display.getDisplay(m).andCanvas.paint(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
		assertEquals(List.of("startApp 320x470", "show", "pauseApp", "startApp 320x470", "paint"), m.calls);
		// The canvas must report the same height as gameViewll.
		assertEquals(m.canvas.getHeight(), m.gameViewll.getHeight());
	}

	@Test
	public void regionRepaintPaintsTheCanvasOntoTheSurface() {
		TestMidlet m = start(Robolectric.buildActivity(TestMidlet.class));
		AndCanvas view = Display.getDisplay(m).andCanvas;
		// a surface that is ready, as on a device
		final List<String> posted = new ArrayList<>();
		// lockCanvas hands out a canvas over a 4x4 bitmap and unlockCanvasAndPost records each
		// post, so the test sees one paint reach the surface.
		view.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public android.graphics.Canvas lockCanvas(Rect dirty) {
				return new android.graphics.Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			}
			@Override public void unlockCanvasAndPost(android.graphics.Canvas canvas) { posted.add("posted"); }
		};
		m.calls.clear();
		// The region repaint must paint and post at once, with no looper idle in between.
		view.repaint(0, 0, 10, 10);
		assertEquals(List.of("paint"), m.calls);
		assertEquals(List.of("posted"), posted);
	}
}
