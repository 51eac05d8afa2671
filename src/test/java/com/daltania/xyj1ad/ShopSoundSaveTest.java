package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.MenusTest.count;
import static com.daltania.xyj1ad.SmithTalentCardTest.label;
import static com.daltania.xyj1ad.SmithTalentCardTest.prop;
import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.Start.settle;
import static com.daltania.xyj1ad.XYJ1Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import javax.microedition.MidpTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Shop, sound settings and save (issue 7), driven by keys and taps through XYJ1 and World on the shipped data. */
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
		feed("L"); // the first ware: the potion, 10 a piece, 3 carried of 20
		assertEquals(12, World.worldStatus);
		assertEquals(World.text[31] + "17]", label(12, "L7"));
		feed("DPAD_RIGHT"); // +10
		feed("L");
		assertEquals(5000 - 110, prop(33));
		assertEquals(14, count(0));
		feed("R"); // the message of the items got
		feed("L");
		String[] refused = { "7", World.text[28] + "最大购买数6个！", "0", World.text[32] };
		for (int i = 0; i < refused.length; i += 2) {
			tap("T0");
			type(refused[i]);
			tap("B0");
			assertTrue(label(1, "H0").startsWith(refused[i + 1]));
			feed("R");
			assertEquals(12, World.worldStatus);
		}
		assertEquals(14, count(0));
		feed("R");
		feed("R");
		feed("DPAD_DOWN");
		feed("L"); // sell
		assertEquals(30, World.worldStatus);
		feed("L"); // the potions, all 14 offered
		assertEquals(World.text[31] + "14]", label(12, "L7"));
		feed("DPAD_LEFT"); // -10
		feed("L");
		assertEquals(10, count(0));
		assertEquals(5000 - 110 + 4, prop(33));
	}
}
