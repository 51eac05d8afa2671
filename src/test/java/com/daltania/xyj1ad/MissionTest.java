/*
 * Writes two mission records with DataOutputStream, reads them back with Mission.read, and checks
 * how progress is counted by type, target and start state. A kill mission counts only kills of its
 * own target, and only after start. A collect mission tracks the item count it is given, so a
 * later, lower count makes it unfinished again.
 */
package com.daltania.xyj1ad;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {

	/**
	 * Writes one record in the field order that Mission.read consumes: shorts and bytes, two ints,
	 * a reward count, requirement pairs, then five UTF strings.
	 */
	private static void record(DataOutputStream out, int type, int target, int count, String map) throws Exception {
		out.writeByte(type);
		out.writeShort(4); // missionId
		out.writeShort(10); // giver
		out.writeShort(11); // receiver
		out.writeShort(target);
		out.writeShort(count);
		out.writeByte(0); // hidden
		out.writeByte(1); // free
		// Mission.read takes this value as minLevel, as the check on kill.minLevel below shows.
		out.writeShort(5); // next mission index
		out.writeInt(300);
		out.writeInt(50);
		out.writeByte(0); // no rewards
		// A count of one requirement, followed by its pair, which reads back as {2, 3}.
		out.writeByte(1); // one requirement
		out.writeByte(2);
		out.writeByte(3);
		out.writeUTF("title");
		out.writeUTF("description");
		out.writeUTF("prompt");
		out.writeUTF("hint");
		out.writeUTF(map);
	}

	@Test
	public void missionsFileCountsKillsAndItemsToCompletion() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		record(out, Data.MISSION_TYPE_KILLED, 7, 2, "004&3,4");
		record(out, Data.MISSION_TYPE_GETIT, 3, 4, "-1");
		// read as initMission does: a count, then records back to back
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Mission[] missions = new Mission[in.readShort()];
		for (int i = 0; i < missions.length; i++) {
			missions[i] = new Mission();
			assertTrue(missions[i].read(in));
		}
		// Reading -1 shows that the two reads consumed every byte written, with nothing left over.
		assertEquals(-1, in.read());

		Mission kill = missions[0];
		assertEquals(5, kill.minLevel);
		assertArrayEquals(new byte[] {2, 3}, kill.requirements[0]);
		assertEquals("004&3,4", kill.getTargetMap());
		kill.update(Data.MISSION_TYPE_KILLED, 7, "");
		// An update before start is ignored.
		assertEquals(0, kill.currentCount); // not started yet
		kill.start();
		// A kill of another target and a matching target of the wrong type are both ignored; only
		// the third update counts.
		kill.update(Data.MISSION_TYPE_KILLED, 8, "");
		kill.update(Data.MISSION_TYPE_GETIT, 7, "");
		kill.update(Data.MISSION_TYPE_KILLED, 7, "");
		assertEquals("1/2", kill.getTip());
		assertTrue(kill.isExecute());
		kill.update(Data.MISSION_TYPE_KILLED, 7, "");
		assertTrue(kill.isComplete());
		kill.end();
		assertFalse(kill.isComplete() || kill.isExecute());

		Mission collect = missions[1];
		collect.start();
		// A collect update sets the count rather than adding to it: 2 gives "2/4", 4 completes the
		// mission, and a later 1 puts it back in progress.
		collect.update(Data.MISSION_TYPE_GETIT, 2, "");
		assertEquals("2/4", collect.getTip());
		collect.update(Data.MISSION_TYPE_GETIT, 4, "");
		assertTrue(collect.isComplete());
		collect.update(Data.MISSION_TYPE_GETIT, 1, ""); // sold below the target
		assertTrue(collect.isExecute());
	}
}
