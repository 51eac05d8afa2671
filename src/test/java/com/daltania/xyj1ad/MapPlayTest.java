package com.daltania.xyj1ad;

import static com.daltania.xyj1ad.Start.feed;
import static com.daltania.xyj1ad.Start.settle;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import javax.microedition.MidpTestRunner;

/**
 * Map play (status 3) on the shipped data, started from XYJ1 as a player does: sound prompt,
 * splash, main menu, new game. Every step is a key or a tap through the AndCanvas; the screen is
 * 240x320 so that the 320-pixel maps scroll.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w240dp-h320dp")
public class MapPlayTest {
	/** XYJ1Test's start (a fresh process, the menus, a new game) and its stop of the loop. */
	final XYJ1Test start = new XYJ1Test();
	World w;

	@Before
	public void newGame() throws Exception {
		start.freshProcess();
		start.newGame();
		w = World.getInstance();
	}

	@After
	public void end() throws Exception {
		start.stopLoop();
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
		feed("drag:60:150:160:150");
		assertTrue("a drag moves it", px() > wall);
	}

	@Test
	public void talk() throws Exception {
		walkToNpc("村民");
		key("DPAD_CENTER", 100);
		assertEquals(4, World.worldStatus);
		String line = text("H0");
		assertTrue(line, line.equals("今天天气不错") || line.equals("听说城外有妖怪") || line.equals("铁匠的手艺很好"));
		key("DPAD_CENTER", 100);
		assertEquals(3, World.worldStatus);
		walkTo(170, 150); // the sign at cell (10,12): two pages
		walkTo(170, 208);
		assertEquals(4, World.worldStatus);
		assertEquals("告示:城外有妖怪出没", text("H0"));
		key("DPAD_CENTER", 100);
		assertEquals("小心行事", text("H0"));
		key("DPAD_CENTER", 100);
		assertEquals(3, World.worldStatus);
	}

	@Test
	public void missions() throws Exception {
		acceptFirstMission();
		assertTrue(until(3, 15000));
		assertTrue(World.mission.isExecute());
		toOutskirts();
		kill();
		assertTrue(World.mission.isComplete());
		assertTrue(World.ui[3].getUIFromTitle("L12").getContent().contains("1/1"));
		key("0", 100);
		assertEquals(11, World.worldStatus);
		assertEquals("除妖", text("L23"));
		key("R", 100);
		toCity();
		handIn();
		// the next one hands over its item; the herb it asks for drops from an enemy
		assertEquals(5, World.worldStatus);
		key("DPAD_CENTER", 100);
		pageThrough();
		assertEquals("采药", World.mission.title);
		key("R", 100);
		assertNotNull(World.actor.getItem(World.actor.item, 1));
		toOutskirts();
		kill();
		assertTrue(World.mission.isExecute());
		walkToNpc(World.text[74]); // the loot box
		key("DPAD_CENTER", 100);
		assertEquals(1, World.worldStatus);
		key("R", 100);
		assertTrue(World.mission.isComplete());
		toCity();
		handIn();
		assertNull(World.actor.getItem(World.actor.item, 5));
		// the third counts talking to the villager; then it is given up
		key("DPAD_CENTER", 100);
		pageThrough();
		assertEquals("传话", World.mission.title);
		walkToNpc("村民");
		key("DPAD_CENTER", 100);
		pageThrough();
		assertTrue(World.mission.isComplete());
		key("0", 100);
		key("DPAD_CENTER", 100);
		assertEquals(2, World.worldStatus);
		key("DPAD_CENTER", 100);
		assertNull(World.mission);
		assertEquals(3, World.worldStatus);
	}

	/** Hands the finished mission in to the elder; its reward message closed, the elder offers the next (status 5). */
	void handIn() throws Exception {
		int index = w.missionIndex, exp = World.actor.getProperty((byte) 16), gold = World.actor.getProperty((byte) 33);
		walkToNpc("长老");
		key("DPAD_CENTER", 100);
		pageThrough();
		assertNull(World.mission);
		assertEquals(index + 1, w.missionIndex);
		assertEquals(gold + 100, World.actor.getProperty((byte) 33));
		assertTrue(World.actor.getProperty((byte) 16) > exp || World.actor.getProperty((byte) 23) > 1);
		key("R", 100);
		key("DPAD_DOWN", 600); // a step away marks the elder as giver again
		walkToNpc("长老");
		key("DPAD_CENTER", 100);
	}

	@Test
	public void scriptedScene() throws Exception {
		acceptFirstMission();
		boolean scene = false;
		for (int i = 0; i < 100 && World.worldStatus != 3; i++) {
			scene |= World.worldStatus == 8 && w.actorLocked;
			settle(100);
		}
		assertTrue(scene);
		assertEquals(3, World.worldStatus);
		assertFalse(w.actorLocked);
	}

	void acceptFirstMission() throws Exception {
		walkToNpc("长老");
		key("DPAD_CENTER", 100);
		assertEquals(5, World.worldStatus);
		key("DPAD_CENTER", 100);
		pageThrough();
		assertEquals("除妖", World.mission.title);
	}

	void toOutskirts() throws Exception {
		walkOnto(290, 150, "郊外");
	}

	/** Walks to the gate at the point and waits until the map it leads to is in play. */
	void walkOnto(int x, int y, String name) throws Exception {
		walkTo(x, y);
		for (int i = 0; i < 150 && !(World.worldStatus == 3 && World.map != null && World.map.name.equals(name)); i++) {
			settle(100); // the gate fires at the next frame, which may come after the walk ends
		}
		assertEquals(name, World.map.name);
	}

	/** Kills the enemy nearest in height, weakened first (combat has its own test). */
	void kill() throws Exception {
		NPC enemy = null;
		for (int j = 0; j < w.npcs.size(); j++) {
			NPC n = (NPC) w.npcs.elementAt(j);
			if (n.getProperty((byte) 19) == 1 && n.getProperty((byte) 12) != 15
					&& (enemy == null || Math.abs(n.getProperty((byte) 26) - py()) < Math.abs(enemy.getProperty((byte) 26) - py()))) {
				enemy = n;
			}
		}
		for (int i = 0; i < 40 && enemy.getProperty((byte) 12) != 15; i++) {
			enemy.setProperty((byte) 31, Math.min(20, enemy.getProperty((byte) 31)));
			walkTo(enemy.getProperty((byte) 25) - 24, enemy.getProperty((byte) 26));
			key("DPAD_RIGHT", 60);
			key("5", 100);
		}
		assertEquals(15, enemy.getProperty((byte) 12));
	}

	/** Back through the outskirts' west gate. */
	void toCity() throws Exception {
		walkOnto(20, 152, "长安城");
	}

	void pageThrough() throws Exception {
		for (int i = 0; i < 6 && World.worldStatus == 4; i++) {
			key("DPAD_CENTER", 100);
		}
	}

	String text(String title) {
		String s = World.ui[World.worldStatus].getUIFromTitle(title).getContent();
		return s.endsWith(",") ? s.substring(0, s.length() - 1) : s; // a text box ends its content with ','

	}

	/**
	 * Steps towards the point with the arrow keys until near it or until play stops; after a step
	 * that did not move the hero (a loot box or an NPC in the way), the next one takes the other axis.
	 */
	void walkTo(int x, int y) throws Exception {
		for (int i = 0, still = 0; i < 200 && World.worldStatus == 3; i++) {
			int dx = x - px(), dy = y - py();
			if (Math.abs(dx) < 6 && Math.abs(dy) < 6) {
				return;
			}
			boolean across = Math.abs(dx) >= 6 && (still % 2 == 0 || Math.abs(dy) < 6);
			key(across ? (dx > 0 ? "DPAD_RIGHT" : "DPAD_LEFT") : (dy > 0 ? "DPAD_DOWN" : "DPAD_UP"), 80);
			still = px() == x - dx && py() == y - dy ? still + 1 : 0;
		}
	}

	/** Walks up to the NPC of that name on this map until the hero touches it. */
	void walkToNpc(String name) throws Exception {
		for (int i = 0; i < w.npcs.size(); i++) {
			NPC n = (NPC) w.npcs.elementAt(i);
			for (int j = 0; j < 10 && n.name.equals(name) && (w.talkingNpc != n || World.actor.getProperty((byte) 12) != 2); j++) {
				walkTo(n.getProperty((byte) 25), n.getProperty((byte) 26) + 12);
				key("DPAD_UP", 80);
			}
		}
		assertEquals(name, w.talkingNpc.name);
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
		return World.worldStatus == status;
	}

	void key(String name, long ms) throws Exception {
		feed(name + ":" + ms);
	}
}
