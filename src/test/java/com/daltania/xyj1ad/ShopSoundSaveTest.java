package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.MenusTest.count;
import static com.daltania.xyj1ad.SmithTalentCardTest.label;
import static com.daltania.xyj1ad.SmithTalentCardTest.prop;
import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.Start.settle;
import static com.daltania.xyj1ad.XYJ1Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import javax.microedition.MidpTestRunner;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** Shop, sound settings and save, driven by keys and taps through XYJ1 and World on the shipped data. */
@RunWith(MidpTestRunner.class)
public class ShopSoundSaveTest {
	XYJ1Test game = new XYJ1Test();

	@Before
	public void freshProcess() {
		game.freshProcess();
	}

	@After
	public void stop() throws Exception {
		game.stopLoop();
		settle(300); // the loop ends after its frame
	}

	/** New game, walk to the shopkeeper and talk to the end: the buy/sell choice. */
	void toShop() throws Exception {
		game.newGame();
		for (int i = 0; i < 40 && prop(25) > 96; i++) {
			feed("DPAD_LEFT:100");
		}
		for (int i = 0; i < 40 && World.getInstance().talkingNpc == null; i++) {
			feed("DPAD_UP:100");
		}
		feed("DPAD_CENTER");
		for (int i = 0; i < 5 && World.worldStatus == 4; i++) {
			feed("L");
		}
		assertEquals(13, World.worldStatus);
	}

	/** The app ends; the next start is a new process. */
	void restart() throws Exception {
		stop();
		game.freshProcess();
	}

	/** Types s into the numeric text box that the focused field opened, and confirms it. */
	void type(String s) throws Exception {
		settle(100);
		ViewGroup box = (ViewGroup) ((ViewGroup) game.app.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText(s);
		box.getChildAt(1).performClick();
		settle(100);
	}

	@Test
	public void shopBuysAndSellsWithinTheAllowedCount() throws Exception {
		toShop();
		feed("L");
		assertEquals(6, World.worldStatus);
		feed("DPAD_RIGHT");
		feed("DPAD_RIGHT");
		feed("L"); // the third ware: the home stone, 20 a piece, 1 carried of 5
		assertEquals(12, World.worldStatus);
		assertEquals(World.text[31] + "4]", label(12, "L7"));
		feed("DPAD_DOWN"); // +1
		feed("L");
		assertEquals(5000 - 40, prop(33));
		assertEquals(3, count(4));
		assertTrue(label(1, "H0").startsWith("获得[回城石]×2"));
		feed("R"); // the message of the items got
		feed("L");
		String[] refused = { "3", World.text[28] + "最大购买数2个！", "", World.text[32], "0", World.text[32] };
		for (int i = 0; i < refused.length; i += 2) {
			tap("T0");
			type(refused[i]);
			tap("B0");
			assertTrue(label(1, "H0").startsWith(refused[i + 1]));
			feed("R");
			assertEquals(12, World.worldStatus);
		}
		assertEquals(3, count(4));
		feed("R");
		feed("R");
		feed("DPAD_DOWN");
		feed("L"); // sell
		assertEquals(30, World.worldStatus);
		feed("DPAD_RIGHT");
		feed("L"); // the second item in the bag: the MP potions, all 3 offered
		assertEquals(World.text[31] + "3]", label(12, "L7"));
		feed("DPAD_LEFT"); // -10, no fewer than 1
		feed("L");
		assertEquals(2, count(1));
		assertEquals(5000 - 40 + 1, prop(33));
		assertTrue(label(1, "H0").contains("回神丹"));
	}

	@Test
	public void soundSettingsTakeEffectAndAreRestoredAtTheNextStart() throws Exception {
		game.toMenu(); // the prompt answered "off"
		tap("B2");
		assertEquals(15, World.worldStatus);
		PlayMusic p = game.app.world.player;
		assertEquals(50, p.getLevel(0)); // the saved level
		tap("B0"); // music +10: it plays at 60
		assertEquals(Player.STARTED, p.players[0].getState());
		assertEquals(60, ((VolumeControl) p.players[0].getControl("VolumeControl")).getLevel());
		for (int i = 0; i < 6; i++) {
			tap("B3"); // effects -10, down to 0 and no lower
		}
		assertEquals(0, p.getLevel(1));
		assertFalse(p.canPlay[1]);
		tap("B5"); // vibration off
		assertEquals(World.text[139], label(15, "L19"));
		feed("R"); // saved
		restart();
		game.app = Start.launch(); // the prompt answered "on"
		feed("L");
		feed("L");
		p = game.app.world.player;
		assertEquals(60, p.getLevel(0));
		assertEquals(0, p.getLevel(1));
		assertEquals(Player.STARTED, p.players[0].getState());
		tap("B2");
		assertEquals(World.text[139], label(15, "L19"));
		Vibrator v = (Vibrator) game.app.getSystemService(Context.VIBRATOR_SERVICE);
		World.getInstance().setVibrate(50); // what a combo's last hit asks for: nothing while off
		assertNull(Shadows.shadowOf(v).getPattern());
	}

	@Test
	public void aPurchaseIsSavedAndContinuedAfterARestart() throws Exception {
		toShop();
		feed("L");
		feed("L");
		feed("DPAD_DOWN"); // 2 potions
		feed("L");
		assertEquals(5, count(0));
		restart();
		game.toMenu();
		tap("B1"); // continue
		assertEquals(3, World.worldStatus);
		assertEquals(5, count(0));
		assertEquals(5000 - 20, prop(33));
		assertEquals(50, World.getInstance().player.getLevel(0)); // the saved sound settings kept
	}

	@Test
	public void theLastHitOfAComboVibratesWithVibrationOn() throws Exception {
		game.newGame(); // vibration on, as the save starts
		feed("DPAD_RIGHT:3000"); // through the gate to the field
		NPC enemy = (NPC) World.getInstance().npcs.elementAt(0);
		Vibrator v = (Vibrator) game.app.getSystemService(Context.VIBRATOR_SERVICE);
		for (int i = 0; i < 60 && Shadows.shadowOf(v).getPattern() == null; i++) {
			enemy.setProperty((byte) 25, prop(25) + 24); // in front of the hero, with life to take hits
			enemy.setProperty((byte) 26, prop(26));
			enemy.setProperty((byte) 31, 500);
			Start.view().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			Start.frames(1); // pressed again within the swing: the combo goes on
			Start.view().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
			Start.frames(1);
		}
		assertEquals(4, Shadows.shadowOf(v).getPattern().length);
	}
}
