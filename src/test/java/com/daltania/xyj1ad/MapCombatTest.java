/*
 * Starts a new game through the launcher (sound prompt, splash, then two taps on button B0) until
 * map play, status 3, and then plays it with keys fed to the view. Tests read and set hero and NPC
 * properties by index: 25 and 26 are x and y, 31 is current HP, 2 is maximum HP, 32 is MP, 12
 * reads 15 for a defeated NPC, and 19 is 1 on enemies. The combat test covers skills, a kill, a
 * level-up, a loot box, respawn, death and revival; the map-change test covers the new position
 * and the new music; the pause test covers status 33 and the music stopping.
 */
package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.Start.launch;
import static com.daltania.xyj1ad.Start.settle;
import static com.daltania.xyj1ad.Start.view;
import static org.junit.Assert.*;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.KeyEvent;

import java.util.Vector;

import javax.microedition.MidpTestRunner;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Combat, map change and pause in map play (status 3): a new game with the music on, on the shipped data. */
@RunWith(MidpTestRunner.class)
public class MapCombatTest {
	/**
	 * XYJ1Test supplies the fresh process before each test and stops the game loop after it.
	 */
	XYJ1Test start = new XYJ1Test();
	World w;

	@Before
	public void newGame() throws Exception {
		start.freshProcess();
		start.app = launch();
		feed("L"); // sound on
		feed("L"); // splash
		XYJ1Test.tap("B0");
		XYJ1Test.tap("B0");
		assertEquals(3, World.worldStatus);
		w = World.getInstance();
	}

	@After
	public void end() throws Exception {
		start.stopLoop();
	}

	@Test
	public void combat() throws Exception {
		assertTrue(walkOnto("DPAD_RIGHT", "郊外"));
		NPC enemy = enemy();
		int x0 = enemy.getProperty((byte) 25);
		boolean hurt = false;
		// Waits up to five seconds for the enemy's x to change, which shows that it moves by
		// itself.
		for (int i = 0; i < 50 && enemy.getProperty((byte) 25) == x0; i++) {
			feed("wait:100");
		}
		assertNotEquals("it patrols", x0, enemy.getProperty((byte) 25));
		// Each of keys 1, 3, 7 and 9 is tried up to 20 times until the enemy loses HP. Before each
		// try, MP is refilled to 1000 and HP to its maximum so the hero neither runs dry nor dies,
		// and any drop in HP is noted as a hit taken.
		for (String k : new String[] { "1", "3", "7", "9" }) {
			int hp = hp(enemy), mp = 0;
			for (int i = 0; i < 20 && hp(enemy) == hp; i++) {
				World.actor.setProperty((byte) 32, mp = 1000);
				hurt |= hp(World.actor) < World.actor.getProperty((byte) 2);
				World.actor.setProperty((byte) 31, World.actor.getProperty((byte) 2));
				nextTo(enemy);
				feed(k);
				feed("wait:600");
			}
			assertTrue("skill " + k + " hits", hp(enemy) < hp);
			assertTrue("skill " + k + " costs MP", World.actor.getProperty((byte) 32) < mp);
		}
		// Property 16 is experience; the kill's reward must lift property 23, the level, from 1 to
		// 2.
		World.actor.setProperty((byte) 16, 399); // one short of level 2
		Vector<String> tips = new Vector<>();
		// A tip may expire before the test checks for it, so the vector is replaced by one that
		// copies each tip's first string as it is added.
		World.tip.tips = new Vector<Object>() { // keeps each tip the game shows, however short-lived
			@Override
			public synchronized void addElement(Object tip) {
				tips.add(((String[]) tip)[0]);
				super.addElement(tip);
			}
		};
		// Attacks with key 5, healing fully each round, until the enemy reads 15 or 80 rounds have
		// passed.
		for (int i = 0; i < 80 && enemy.getProperty((byte) 12) != 15; i++) {
			hurt |= hp(World.actor) < World.actor.getProperty((byte) 2);
			World.actor.setProperty((byte) 31, World.actor.getProperty((byte) 2));
			nextTo(enemy);
			feed("5");
			feed("wait:200");
		}
		assertEquals(15, enemy.getProperty((byte) 12));
		assertTrue(tips.toString(), tips.stream().anyMatch(t -> t.matches("获得\\[\\d+\\]点经验")));
		assertTrue("it attacks the hero", hurt);
		assertEquals("the level rises", 2, World.actor.getProperty((byte) 23));
		// The loot box is expected to be the last NPC, with 4 in property 30.
		NPC box = (NPC) w.npcs.lastElement();
		assertEquals(4, box.getProperty((byte) 30));
		for (int i = 0; i < 3 && w.talkingNpc != box; i++) {
			// First lines the hero up at the box's y minus 2, then moves across to it; this is
			// tried up to three times until the box becomes the talking NPC.
			walkTo(px(), box.getProperty((byte) 26) - 2); // the hero's feet level with the box
			walkTo(box.getProperty((byte) 25), box.getProperty((byte) 26) - 2);
			feed("wait:200");
		}
		assertSame(box, w.talkingNpc);
		int pills = World.actor.getItem(World.actor.item, 0).number;
		feed("DPAD_CENTER");
		// Status 1 is the loot screen; the box is gone and the count of item 0 has grown.
		assertEquals(1, World.worldStatus);
		assertFalse(w.npcs.contains(box));
		assertTrue(World.actor.getItem(World.actor.item, 0).number > pills);
		feed("R");
		// Setting property 24 to 3 runs the enemy's respawn timer almost out.
		enemy.setProperty((byte) 24, 3); // its respawn time runs out
		feed("wait:300");
		assertNotEquals("it comes back", 15, enemy.getProperty((byte) 12));
		// At 1 HP the enemy's next blow kills the hero; status 14 follows, and pressing center
		// leads back to map play.
		World.actor.setProperty((byte) 31, 1);
		for (int i = 0; i < 40 && World.worldStatus == 3; i++) {
			nextTo(enemy);
			feed("wait:300");
		}
		assertEquals(14, World.worldStatus);
		feed("DPAD_CENTER");
		for (int i = 0; i < 50 && World.worldStatus != 3; i++) {
			feed("wait:100");
		}
		// revived in the main city (no id-72 gate saved another home): cell (10,17)
		assertTrue(World.map.mapFile.endsWith("003.map"));
		// Each coordinate is 16 times the cell plus 16; for example, cell (10,17) gives 160+16=176
		// and 272+16=288.
		assertEquals(176, px());
		assertEquals(288, py());
		assertEquals(hp(World.actor), World.actor.getProperty((byte) 2));
	}

	@Test
	public void mapChange() throws Exception {
		// The current player is kept so the test can prove a new one is made after the teleport.
		Player music = w.player.players[0];
		NPC guide = null;
		for (Object o : w.npcs) {
			// Keeps the last NPC that has 7 in property 30.
			guide = ((NPC) o).getProperty((byte) 30) == 7 ? (NPC) o : guide;
		}
		walkTo(guide.getProperty((byte) 25), guide.getProperty((byte) 26));
		feed("DPAD_CENTER");
		// Presses center through the dialogue (status 4) up to five times, until the destination
		// menu, status 29, appears.
		for (int i = 0; i < 5 && World.worldStatus == 4; i++) {
			feed("DPAD_CENTER");
		}
		assertEquals(29, World.worldStatus);
		feed("DPAD_CENTER"); // the first entry: the city itself, at cell (10,10)
		for (int i = 0; i < 50 && World.worldStatus != 3; i++) {
			feed("wait:100");
		}
		assertEquals(176, px());
		assertEquals(176, py());
		// The music must be playing, and from a new player object.
		assertTrue(playing() && w.player.players[0] != music);
		music = w.player.players[0];
		walkTo(200, 160);
		assertTrue(walkOnto("DPAD_RIGHT", "郊外"));
		// Cell (2,9) gives 2*16+16=48 and 9*16+16=160.
		assertEquals(48, px()); // cell (2,9)
		assertEquals(160, py());
		assertTrue("the map's music follows", playing() && w.player.players[0] != music);
	}

	@Test
	public void pause() throws Exception {
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pauses twice, resuming once with key 5 held for 200 ms and once with a tap; each resume
		// must return to status 3 with the music playing.
		for (String resume : new String[] { "5:200", "tap:100:100" }) {
			in.callActivityOnPause(start.app);
			feed("wait:300");
			assertEquals(33, World.worldStatus);
			assertFalse("music stopped", playing());
			in.callActivityOnResume(start.app);
			feed(resume);
			feed("wait:300");
			assertEquals(3, World.worldStatus);
			assertTrue(playing());
		}
	}

	boolean playing() {
		// True only when the first player exists and its state is STARTED.
		return w.player.players[0] != null && w.player.players[0].getState() == Player.STARTED;
	}

	NPC enemy() {
		// Returns the first NPC with 1 in property 19, or null if there is none.
		for (Object o : w.npcs) {
			if (((NPC) o).getProperty((byte) 19) == 1) {
				return (NPC) o;
			}
		}
		return null;
	}

	static int hp(NPC npc) {
		return npc.getProperty((byte) 31);
	}

	static int px() {
		return World.actor.getProperty((byte) 25);
	}

	static int py() {
		return World.actor.getProperty((byte) 26);
	}

	/** Holds the key until the map named is loaded; true if the loading screen (status 0) came up on the way. */
	static boolean walkOnto(String key, String map) throws Exception {
		// Turns a key name into an Android key code; for example, "DPAD_RIGHT" becomes
		// KEYCODE_DPAD_RIGHT.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
		boolean loading = false;
		// The press goes straight to the view, so the key stays held through the loop until the
		// matching key-up.
		view().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Waits up to 1000 settles of 10 ms for map play on the named map; passing status 0 on the
		// way records that a loading screen appeared.
		for (int i = 0; i < 1000 && !(World.worldStatus == 3 && World.map != null && World.map.name.equals(map)); i++) {
			loading |= World.worldStatus == 0;
			settle(10);
		}
		view().onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		feed("wait:300");
		return loading && World.map.name.equals(map);
	}

	void nextTo(NPC npc) throws Exception {
		// Targets the point 20 pixels to the left of the NPC at the same height.
		walkTo(npc.getProperty((byte) 25) - 20, npc.getProperty((byte) 26));
	}

	/** Steps towards the point with the arrow keys until near it or until play stops. */
	static void walkTo(int x, int y) throws Exception {
		// Stops after 200 steps, when play leaves status 3, or after three steps in a row that did
		// not move the hero.
		for (int i = 0, still = 0; i < 200 && World.worldStatus == 3 && still < 3; i++) {
			int dx = x - px(), dy = y - py();
			// Being within 5 pixels on both axes counts as arrival.
			if (Math.abs(dx) < 6 && Math.abs(dy) < 6) {
				return;
			}
			// Corrects x first while it is off by 6 or more, then y, holding each key for 60 ms.
			feed((Math.abs(dx) >= 6 ? (dx > 0 ? "DPAD_RIGHT" : "DPAD_LEFT") : (dy > 0 ? "DPAD_DOWN" : "DPAD_UP")) + ":60");
			// x - dx and y - dy give the position before the step, so equality means the step did
			// not move the hero.
			still = px() == x - dx && py() == y - dy ? still + 1 : 0; // blocked
		}
	}
}
