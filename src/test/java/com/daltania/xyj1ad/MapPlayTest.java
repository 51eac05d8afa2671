package com.daltania.xyj1ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.lcdui.AndCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import javax.microedition.MidpTestRunner;

/**
 * Map play (status 3) on the shipped data, started from XYJ1 as a player does: sound prompt,
 * splash, main menu, new game. Every step is a key or a tap through the AndCanvas; the screen is
 * 240x320 so that the 320-pixel maps scroll.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w240dp-h320dp")
public class MapPlayTest {
	ActivityController<XYJ1> app;
	World w;

	@Before
	public void newGame() throws Exception {
		// a fresh process: the status stack is static and outlives the previous test's World
		World.statusIndex = 0;
		World.statusStack = new byte[16];
		World.worldStatus = 0;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		app = Robolectric.buildActivity(XYJ1.class).setup();
		settle(800);
		for (int i = 0; i < 4 && World.worldStatus != 0 && World.worldStatus != 3; i++) {
			key("DPAD_CENTER", 100);
			settle(400);
		}
		assertTrue(until(3, 20000));
		w = World.getInstance();
	}

	@After
	public void end() throws Exception {
		// the loop may wait on a paint: let it finish its frame before the next test starts
		app.get().mc.stop();
		settle(1500);
	}

	@Test
	public void move() throws Exception {
		int x = px(), y = py(), cam = World.map.getCamera().getCameraPosition()[0];
		key("DPAD_RIGHT", 1500);
		assertTrue(px() > x + 40);
		assertEquals(y, py());
		assertTrue("camera follows", World.map.getCamera().getCameraPosition()[0] > cam);
		key("DPAD_LEFT", 6000);
		int wall = px();
		key("DPAD_LEFT", 500);
		assertEquals("the wall stops it", wall, px());
		assertTrue(wall >= 16 && wall < 40);
		assertEquals(0, World.map.getCamera().getCameraPosition()[0]);
		drag(60, 150, 160, 150);
		assertTrue("a drag moves it", px() > wall);
	}

	int px() {
		return World.actor.getProperty((byte) 25);
	}

	int py() {
		return World.actor.getProperty((byte) 26);
	}

	boolean until(int status, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && World.worldStatus != status) {
			settle(100);
		}
		settle(300);
		return World.worldStatus == status;
	}

	AndCanvas view() {
		return (AndCanvas) app.get().gameViewll.getChildAt(0);
	}

	void key(String name, long ms) throws Exception {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		view().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		settle(ms);
		view().onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(300);
	}

	void drag(int x1, int y1, int x2, int y2) throws Exception {
		long t = SystemClock.uptimeMillis();
		view().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			view().onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
			settle(30);
		}
		settle(600);
		view().onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
		settle(300);
	}

	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}
}
