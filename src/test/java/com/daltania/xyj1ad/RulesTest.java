package com.daltania.xyj1ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The game's rules called directly: AI choice and commands, event conditions, talent prerequisites, missions, the small font. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	NPC actor;
	Map map;
	Action[] actions;
	World instance;
	Mission[] missions;
	Mission mission;
	byte talentPoints;

	@Before
	public void keepStatics() {
		actor = World.actor;
		map = World.map;
		actions = World.actions;
		instance = World.instance;
		missions = World.missions;
		mission = World.mission;
		talentPoints = Talent.noUseTalentNum;
		World.actor = npc(100, 100);
		World.map = new Map();
		World.map.mapWidth = 320;
		World.map.mapHeight = 320;
		World.actions = new Action[1]; // the NPCs' sprites point at an empty slot: no actions to play
	}

	@After
	public void restoreStatics() {
		World.actor = actor;
		World.map = map;
		World.actions = actions;
		World.instance = instance;
		World.missions = missions;
		World.mission = mission;
		Talent.noUseTalentNum = talentPoints;
	}

	static NPC npc(int x, int y) {
		NPC n = new NPC();
		n.setProperty(Data.XPOS, x);
		n.setProperty(Data.YPOS, y);
		n.sprite = new Sprite();
		return n;
	}

	static AI ai(int mode, short[][] commands, short[][][] conditions, NPC owner) {
		AI ai = new AI();
		ai.mode = (byte) mode;
		ai.commands = commands;
		ai.conditions = conditions;
		ai.worldConditions = new short[commands.length][0][];
		ai.setOwner(owner);
		return ai;
	}

	@Test
	public void aiRunsTheOneMatchingCommandOfHighestPriorityAndEndsAMoveAlreadyThereOnce() {
		// mode 0: row 0 has the highest priority but fails (property 0 > 100); of the others, row 2 wins
		NPC owner = npc(50, 50); // off the actor's row and column: facing the actor turns it
		AI ai = ai(0, new short[][] { { 7, 5, 0, 0 }, { 1, 1, 0, 0 }, { 7, 2, 0, 0 } },
				new short[][][] { { { 0, 3, 100 } }, {}, {} }, owner);
		ai.update();
		assertEquals(2, ai.currentIndex);
		assertFalse(ai.commandDone);
		assertEquals("row 1 (face the actor) did not run", 0, owner.getProperty(Data.ANGLE));
		// mode 0: rows 2, 1, 0 all match with priorities 1, 2, 0: only row 1 runs, not row 2 on the way
		owner = npc(50, 50);
		ai = ai(0, new short[][] { { 7, 0, 0, 0 }, { 7, 2, 0, 0 }, { 1, 1, 0, 0 } }, new short[3][0][], owner);
		ai.update();
		assertEquals(1, ai.currentIndex);
		assertEquals("row 2 (face the actor) did not run", 0, owner.getProperty(Data.ANGLE));
		// mode 1: a move to the point the NPC stands on ends once, and the next command follows
		owner = npc(50, 100);
		ai = ai(1, new short[][] { { 2, 0, -1, -1 }, { 7, 0, 0, 0 }, { 7, 0, 0, 0 } }, new short[3][0][], owner);
		ai.update();
		ai.update();
		assertEquals(1, ai.commandIndex);
		assertEquals(1, ai.currentIndex);
	}

	@Test
	public void eventConditionsKeepTheirRowsAndACopyKeepsItsArea() {
		Event e = new Event();
		e.conditions = new short[3][3];
		e.addCondition(1, 1, 1);
		e.addCondition(2, 2, 2);
		e.addCondition(3, 3, 3);
		e.removeCondition(0);
		e.addCondition(4, 4, 4);
		assertEquals(3, e.conditionCount);
		assertArrayEquals(new short[] { 2, 2, 2 }, e.conditions[0]);
		assertArrayEquals(new short[] { 3, 3, 3 }, e.conditions[1]);
		assertArrayEquals(new short[] { 4, 4, 4 }, e.conditions[2]);
		e.setArea(16, 32, 48, 64);
		assertArrayEquals(new int[] { 16, 32, 48, 64 }, e.copy().getArea(0, 0, 0, 0));
	}

	@Test
	public void talentNeedsAllPrerequisitesAndNamesATotalPointsOne() {
		Talent[][] grid = new Talent[4][4];
		grid[0][0] = new Talent("根基", 0, 0);
		grid[0][0].level = 1;
		Talent t = new Talent("进阶", 1, 0); // at its top level: met prerequisites would answer 2
		grid[1][0] = t;
		// the first row's level holds but its type-2 total of 5 points does not (1 above); the second holds
		t.prerequisites = new byte[][] { { 0, 1, 2, 5 }, { 0, 1, 0, 0 } };
		Talent.noUseTalentNum = 1;
		assertEquals(-1, t.addTalent(grid));
		// position -1: 3 talent points in all
		t.prerequisites = new byte[][] { { -1, 0, 0, 3 } };
		assertTrue(t.getConditionString(grid).contains("^1FF00FF3"));
	}

	@Test
	public void noNpcIsMarkedAsSenderAfterTheLastMission() {
		World w = new World();
		Mission m = new Mission();
		m.category = 6;
		World.missions = new Mission[] { m };
		World.mission = null;
		NPC elder = npc(10, 10);
		elder.setProperty((byte) 0, 6);
		w.npcs = new Vector();
		w.npcs.addElement(elder);
		w.missionIndex = 0;
		w.tryToScanMissionSenderAndReceive();
		assertEquals(6, elder.getProperty((byte) 12));
		elder.setProperty((byte) 12, 0);
		w.missionIndex = 1; // the last one handed in
		w.tryToScanMissionSenderAndReceive();
		assertEquals(0, elder.getProperty((byte) 12));
	}

	@Test
	public void smallFontIsTheSmallSize() {
		assertTrue(Data.smallFont.stringWidth("WWWW") < Font.getFont(0, 0, 16).stringWidth("WWWW"));
		assertEquals(Font.getFont(0, 0, 8).stringWidth("WWWW"), Data.smallFont.stringWidth("WWWW"));
	}
}
