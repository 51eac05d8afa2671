package com.daltania.xyj1ad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileOutputStream;

import javax.microedition.lcdui.AndCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import javax.microedition.MidpTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start as the user runs it (README, "Start"): Robolectric hosts XYJ1, the game loop runs on
 * its own thread, the keys and taps of -Dkeys are fed through the AndCanvas, then the frame the
 * game paints is written to -Dpng and the status printed. Not a test: surefire picks it only by
 * name (-Dtest=Start).
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		XYJ1 app = launch();
		for (String k : System.getProperty("keys", "").split(",")) {
			if (k.trim().length() > 0) {
				feed(k.trim());
				System.out.println(k.trim() + " -> status " + World.worldStatus);
			}
		}
		String png = System.getProperty("png", "target/start.png");
		Bitmap frame = frame(app);
		try (FileOutputStream out = new FileOutputStream(png)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("status " + World.worldStatus + (World.map != null && World.worldStatus == 3 ? " map " + World.map.name : "")
				+ (app.isFinishing() ? " (finished)" : "") + ", frame " + frame.getWidth() + "x" + frame.getHeight() + " in " + png);
	}

	/** Starts XYJ1 as Android does; the host's media player takes the music files as 1 s long. */
	static XYJ1 launch() throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		XYJ1 app = Robolectric.buildActivity(XYJ1.class).setup().get();
		settle(300);
		return app;
	}

	static AndCanvas view() {
		return (AndCanvas) XYJ1.instance.gameViewll.getChildAt(0);
	}

	/**
	 * One input: an Android key name (DPAD_UP, DPAD_CENTER, L and R for the soft keys, 0-9, S for
	 * '*', O for '#'), optionally held for ":ms"; "tap:x:y"; "drag:x1:y1:x2:y2"; "wait:ms".
	 */
	static void feed(String k) throws Exception {
		String[] p = k.split(":");
		AndCanvas v = view();
		long t = SystemClock.uptimeMillis();
		if (p[0].equals("tap")) {
			int x = Integer.parseInt(p[1]), y = Integer.parseInt(p[2]);
			v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		} else if (p[0].equals("drag")) {
			int x1 = Integer.parseInt(p[1]), y1 = Integer.parseInt(p[2]), x2 = Integer.parseInt(p[3]), y2 = Integer.parseInt(p[4]);
			v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
			for (int i = 1; i <= 10; i++) {
				v.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
				settle(30);
			}
			settle(400);
			v.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
		} else if (p[0].equals("wait")) {
			settle(Integer.parseInt(p[1]));
			return;
		} else {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + p[0]);
			v.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			frames(1);
			settle(p.length > 1 ? Integer.parseInt(p[1]) : 0);
			v.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		frames(3);
	}

	/** Waits until the game loop has run n more frames (not in the pause screen, which has none). */
	static void frames(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; i < n && World.worldStatus != 33 && System.currentTimeMillis() < end; i++) {
			int f = World.frameCount;
			while (f == World.frameCount && System.currentTimeMillis() < end) {
				settle(10);
			}
		}
	}

	/** Lets the game thread run for ms while the main looper carries out what it posts. */
	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Stops the game loop and paints its current frame through the AndCanvas into a bitmap. */
	static Bitmap frame(XYJ1 app) throws InterruptedException {
		app.world.stop();
		settle(200);
		Bitmap b = Bitmap.createBitmap(app.world.getWidth(), app.world.getHeight(), Bitmap.Config.ARGB_8888);
		view().paint(b);
		return b;
	}
}
