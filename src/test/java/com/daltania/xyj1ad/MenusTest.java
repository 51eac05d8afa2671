/*
 * Launches the game, presses through the start screens to map play, and then drives the menus with
 * keys, checking the world status after each step. The tests cover the game menu's screens and the
 * exit to the title with the music stopped, a potion and the home stone used from the bag, and the
 * SMS purchase screen before and after payment. Each test starts from a fresh process, and the app
 * it launches is handed over for the loop to be stopped afterwards.
 */
package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The menus, shops and settings, driven by keys through XYJ1 and World on the shipped data. */
@RunWith(MidpTestRunner.class)
public class MenusTest {
	XYJ1 app;
	final XYJ1Test game = new XYJ1Test();

	@Before
	public void freshProcess() {
		game.freshProcess();
	}

	@After
	public void stop() throws Exception {
		// Hands over the app this test launched, so that stopLoop acts on it.
		game.app = app;
		game.stopLoop();
	}

	/** Sound prompt, splash, main menu, "new game", yes: the hero in the town. */
	void newGame() throws Exception {
		app = Start.launch();
		// The four L presses answer the sound prompt, pass the splash, choose new game and confirm
		// it.
		keys("L", "L", "L", "L");
		until(3);
	}

	static void keys(String... ks) throws Exception {
		for (String k : ks) {
			feed(k);
		}
	}

	/**
	 * Polls every 50 ms for up to 30 seconds, then lets two more frames run before asserting, so
	 * the screen has settled.
	 */
	static void until(int status) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (World.worldStatus != status && System.currentTimeMillis() < end) {
			settle(50);
		}
		Start.frames(2);
		assertEquals(status, World.worldStatus);
	}

	static String label(int status, String title) {
		return World.ui[status].getUIFromTitle(title).getContent();
	}

	static int prop(int p) {
		return World.actor.getProperty((byte) p);
	}

	/**
	 * Returns the number held of the given item id, or 0 when the hero has none.
	 */
	static int count(int id) {
		Item i = World.actor.getItem(World.actor.getItem(), id);
		return i == null ? 0 : i.number;
	}

	@Test
	public void gameMenuOpensItsScreensAndGoesBackToTitle() throws Exception {
		newGame();
		keys("L");
		assertEquals(9, World.worldStatus);
		keys("L");
		assertEquals(10, World.worldStatus);
		keys("R", "DPAD_DOWN", "L");
		assertEquals(7, World.worldStatus);
		keys("R", "DPAD_RIGHT", "L");
		assertEquals(15, World.worldStatus);
		keys("R");
		assertEquals(9, World.worldStatus);
		keys("DPAD_LEFT", "DPAD_DOWN", "L");
		assertEquals(27, World.worldStatus);
		assertTrue(World.getInstance().player.players[0].getState() != javax.microedition.media.Player.STARTED);
	}

	@Test
	public void bagPotionGoesToTheQuickSlotAndHealsAndHomeStoneReturnsToTown() throws Exception {
		newGame();
		World.actor.setProperty((byte) 31, 100);
		keys("L", "DPAD_DOWN", "L", "L", "R", "R", "R");
		keys("S");
		// The potion on the quick slot heals 50, taking HP from 100 to 150 and the count of item 0
		// down to 2.
		assertEquals(150, prop(31));
		assertEquals(2, count(0));
		keys("L", "L", "DPAD_RIGHT", "DPAD_RIGHT", "L");
		until(3);
		assertEquals(0, count(4));
		// With no items at all, the bag screen's L11 label shows an empty string.
		World.actor.item = null;
		keys("L", "L");
		assertEquals(7, World.worldStatus);
		assertEquals("", label(7, "L11"));
	}

	@Test
	public void smsPurchaseFailsUnpaidAndRewardsWhenPaid() throws Exception {
		newGame();
		// Switches to status 16 while holding the World instance's lock, so the change cannot
		// interleave with other code synchronized on it.
		synchronized (World.getInstance()) {
			World.enterNextStatus(16);
		}
		keys("L:300"); // held past a frame of the loop
		until(1);
		// Unpaid, the purchase shows text 0 with its commas removed, and the SMS save entry reads
		// 1.
		assertEquals(World.text[0], label(1, "H0").replace(",", ""));
		assertEquals(1, World.rmsData[RMS.RMS_SAVE_SMS][1]);
		// Marking the bill as paid lets the next attempt succeed, which raises the stored value to
		// 2.
		sms.SmsBilling.paid = true;
		keys("R", "L");
		assertEquals(2, World.rms.getRecord()[RMS.RMS_SAVE_SMS][1]);
	}
}
