package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.Start.launch;
import static com.daltania.xyj1ad.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UManager;

import javax.microedition.MidpTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The app started from XYJ1 on the shipped data, driven by keys and taps through the AndCanvas. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XYJ1Test {
	XYJ1 app;

	/** Each start is a new process: the statics of the previous start are gone. */
	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(UManager.class, "instance", null);
		World.statusIndex = 0;
	}

	/** Stops the game loop and waits for its thread to end, so that it cannot run on into the next start. */
	@After
	public void stopLoop() throws Exception {
		if (app != null && app.world != null) {
			app.world.stop();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(World.class.getName()) && e.getMethodName().equals("run")) {
					for (int i = 0; i < 100 && t.isAlive(); i++) {
						settle(50);
					}
					break;
				}
			}
		}
	}

	/** Taps the middle of the control named title on the screen of the current status. */
	static void tap(String title) throws Exception {
		UBaseUI c = World.ui[World.worldStatus].getUIFromTitle(title);
		feed("tap:" + (c.propertyI[0] + c.propertyI[2] / 2) + ":" + (c.propertyI[1] + c.propertyI[3] / 2));
	}

	/** Start, sound prompt answered, splash passed: the main menu. */
	void toMenu() throws Exception {
		app = launch();
		tap("B1");
		tap("B0");
		assertEquals(27, World.worldStatus);
	}

	void newGame() throws Exception {
		toMenu();
		tap("B0");
		assertEquals(2, World.worldStatus);
		assertEquals(World.text[202], World.ui[2].getUIFromTitle("H0").getContent());
		tap("B0");
		assertEquals(3, World.worldStatus);
	}

	@Test
	public void soundPromptThenSplashThenMainMenu() throws Exception {
		app = launch();
		assertEquals(23, World.worldStatus);
		feed("L"); // sound on
		assertEquals(26, World.worldStatus);
		assertEquals(50, app.world.player.getLevel(0));
		assertTrue(app.world.player.canPlay[0]);
		feed("L");
		assertEquals(27, World.worldStatus);
	}

	@Test
	public void soundOffAlsoReachesMainMenu() throws Exception {
		toMenu();
		assertFalse(app.world.player.canPlay[0]);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void wideScreenUsesItsOwnLayouts() throws Exception {
		toMenu();
		assertEquals("/ui800", World.uiPath);
		assertEquals(1280 - 72, World.ui[27].propertyI[3]);
	}

	@Test
	public void newGamePutsHeroOnMainCityWithHud() throws Exception {
		newGame();
		assertTrue(World.map.mapFile.endsWith("003.map"));
		assertTrue(World.map.isMainCity);
		assertEquals(5, World.getInstance().npcs.size());
		assertEquals(160, World.actor.getProperty((byte) 25));
		assertTrue(World.ui[3].getUIFromTitle("E0") != null && World.tip != null);
		assertEquals(100, World.actor.getProperty((byte) 31) * 100 / World.actor.getProperty((byte) 2));
	}

	@Test
	public void helpAndAboutShowTextsAndReturn() throws Exception {
		toMenu();
		tap("B3");
		assertEquals(20, World.worldStatus);
		assertTrue(World.ui[20].getUIFromTitle("H0").getContent().startsWith(World.text[68]));
		feed("R");
		assertEquals(27, World.worldStatus);
		tap("B4");
		assertEquals(28, World.worldStatus);
		assertTrue(World.ui[28].getUIFromTitle("H0").getContent().contains("android"));
		feed("R");
		assertEquals(27, World.worldStatus);
	}

	@Test
	public void exitEndsTheActivity() throws Exception {
		toMenu();
		tap("B5");
		assertTrue(app.isFinishing());
	}

	@Test
	public void continueRestoresTheSavedGameAlsoAfterARestart() throws Exception {
		newGame();
		feed("DPAD_RIGHT:3000"); // through the gate to the field
		assertTrue(World.map.mapFile.endsWith("004.map"));
		feed("DPAD_LEFT:1000"); // back through the field's gate to the main city, which saves it
		assertTrue(World.map.mapFile.endsWith("003.map"));
		World.actor.setProperty((byte) 33, 1234);
		feed("tap:5:" + (World.HEIGHT - 5)); // left soft: game menu
		tap("B6");
		assertEquals(31, World.worldStatus);
		feed("R"); // leaving the talents saves
		tap("B4"); // back to title
		assertEquals(27, World.worldStatus);
		for (int start = 0; start < 2; start++) {
			if (start == 1) { // the app started again, in the same process
				stopLoop();
				toMenu();
			}
			tap("B1"); // continue
			assertEquals(3, World.worldStatus);
			assertTrue(World.map.mapFile.endsWith("003.map"));
			assertEquals(15 * 16 + 16, World.actor.getProperty((byte) 25)); // at the saved cell (15,9)
			assertEquals(1234, World.actor.getProperty((byte) 33));
		}
	}
}
