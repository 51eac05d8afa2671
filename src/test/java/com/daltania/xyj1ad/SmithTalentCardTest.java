package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.XYJ1Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Character info, smith, talents and cards, driven by keys and taps through XYJ1 and World on the shipped data. */
@RunWith(MidpTestRunner.class)
public class SmithTalentCardTest {
	XYJ1Test game = new XYJ1Test();

	@Before
	public void newGame() throws Exception {
		game.freshProcess();
		game.newGame();
	}

	@After
	public void stop() throws Exception {
		game.stopLoop();
	}

	static String label(int status, String title) {
		return World.ui[status].getUIFromTitle(title).getContent();
	}

	static int prop(int p) {
		return World.actor.getProperty((byte) p);
	}

	@Test
	public void infoShowsTheHerosPropertiesAndEquipmentAndEquips() throws Exception {
		feed("L");
		tap("B0");
		assertEquals(10, World.worldStatus);
		assertTrue(label(10, "L12").contains(World.text[87] + prop(5) + "\n"));
		assertTrue(label(10, "L13").contains("铁剑"));
		assertTrue(!label(10, "L13").contains("布衣"));
		int base = prop(6);
		tap("B2"); // the cloth's button sends its item id
		assertEquals(6, World.actor.equipSlots[1]);
		feed("R");
		tap("B0");
		assertTrue(label(10, "L13").contains("布衣"));
		feed("R");
		tap("B2"); // the bag recounts the equipment: the cloth adds 5 to property 6
		assertEquals(base + 5, prop(6));
	}

	@Test
	public void smithUpgradesTheSwordForItsPriceToItsLastLevel() throws Exception {
		for (int i = 0; i < 40 && prop(25) > 96; i++) {
			feed("DPAD_LEFT:100");
		}
		for (int i = 0; i < 40 && World.getInstance().talkingNpc == null; i++) {
			feed("DPAD_DOWN:100"); // down to the smith
		}
		feed("DPAD_CENTER");
		feed("L"); // his words end in his menu
		assertEquals(19, World.worldStatus);
		feed("L");
		assertEquals(18, World.worldStatus);
		int cost = Formula.getWeaponsUplevelMoney(2);
		assertEquals("2级青锋剑", label(18, "L14"));
		assertTrue(label(18, "L19").startsWith(World.text[33] + cost + World.text[63]));
		feed("L");
		assertEquals(World.text[35] + cost + World.text[36], label(2, "H0"));
		feed("L");
		assertEquals(5000 - cost, prop(33));
		assertEquals(3, World.actor.equipSlots[5]);
		assertNull(World.actor.getItem(World.actor.getItem(), 2));
		feed("R");
		feed("R"); // its messages closed
		feed("R");
		assertEquals(19, World.worldStatus);
		feed("L"); // the smith's upgrade again
		assertTrue(label(1, "H0").startsWith(World.text[107])); // the new sword has no next level
		assertEquals("", label(18, "L18")); // nor the picture or stats of one
		assertNull(World.ui[18].getUIFromTitle("L12").getImage(0));
	}

	@Test
	public void talentPointIsSpentShownAndSaved() throws Exception {
		feed("L");
		tap("B6");
		assertEquals(31, World.worldStatus);
		assertEquals(1, Talent.noUseTalentNum);
		feed("L"); // the first talent on the grid
		assertEquals(0, Talent.noUseTalentNum);
		assertEquals(1, World.getInstance().talents[0][1].level);
		assertTrue(label(31, "L19").contains("+5%到+10%"));
		feed("R");
		assertEquals(1, World.rms.getRecord()[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_LEVEL + 1]);
	}

	@Test
	public void cardIsRefusedInTheMainCityAndUsedOutside() throws Exception {
		World.rmsData[RMS.RMS_SAVE_CARD][0] = 1; // the card is in the record
		for (int outside = 0; outside < 2; outside++) {
			feed("L");
			tap("B7");
			assertEquals(32, World.worldStatus);
			assertEquals("变身为蓝色", label(32, "L11"));
			feed("L");
			assertEquals(1, World.worldStatus);
			if (outside == 0) {
				assertTrue(label(1, "H0").startsWith("非战斗场景"));
				assertEquals(0, prop(34));
				feed("R");
				feed("R");
				feed("R");
				feed("DPAD_RIGHT:3000"); // through the gate to the field
				assertTrue(World.map.mapFile.endsWith("004.map"));
			}
		}
		assertTrue(label(1, "H0").startsWith("变身卡" + World.text[112]));
		assertEquals(10, prop(34));
	}
}
