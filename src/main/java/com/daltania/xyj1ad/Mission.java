package com.daltania.xyj1ad;

import java.io.DataInputStream;

/**
 * One mission of the missions file. type is one of Data.MISSION_TYPE_*: kills of NPC targetId
 * (0), items targetId collected (1, 6) or a talk with NPC targetId (3). category is the NPC that
 * gives it, slot the NPC that takes it back, and minLevel the mission index that follows it.
 */
public class Mission {
	byte type;
	short missionId;
	short category;
	short slot;
	short targetId;
	int targetCount;
	int currentCount;
	int rewardExp;
	int rewardGold;
	int minLevel;
	boolean hidden;
	boolean free;
	Item[] rewards;
	/** rows {index into World.items, count} given when the mission starts */
	byte[][] requirements;
	String title;
	String description;
	String prompt;
	String hint;
	String targetMap;
	byte status = Data.MISSION_STATUS_UN;

	public boolean read(DataInputStream dis) {
		// One record, big-endian as DataInputStream reads it; the file is a short count of records:
		//   byte type, short missionId, short category (giver NPC), short slot (receiver NPC),
		//   short targetId, short targetCount, byte hidden (0/1), byte free (0/1),
		//   short minLevel (next mission index), int rewardExp, int rewardGold,
		//   byte n, n x (short World.items index, short count) rewards,
		//   byte m, m x (byte World.items index, byte count) requirements,
		//   UTF title, UTF description, UTF prompt, UTF hint, UTF targetMap ("map&x,y" or "-1").
		boolean result = false;
		try {
			type = dis.readByte();
			missionId = dis.readShort();
			category = dis.readShort();
			slot = dis.readShort();
			targetId = dis.readShort();
			targetCount = dis.readShort();
			hidden = dis.readByte() != 0;
			free = dis.readByte() != 0;
			minLevel = dis.readShort();
			rewardExp = dis.readInt();
			rewardGold = dis.readInt();
			rewards = new Item[dis.readByte()];
			for (int i = 0; i < rewards.length; i++) {
				short index = dis.readShort();
				rewards[i] = Item.copy(World.items[index], dis.readShort());
			}
			requirements = new byte[dis.readByte()][2];
			for (int i = 0; i < requirements.length; i++) {
				requirements[i][0] = dis.readByte();
				requirements[i][1] = dis.readByte();
			}
			title = dis.readUTF();
			description = dis.readUTF();
			prompt = dis.readUTF();
			hint = dis.readUTF();
			targetMap = dis.readUTF();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void start() {
		currentCount = 0;
		status = Data.MISSION_STATUS_EXECUTE;
	}

	public void complete() {
		status = Data.MISSION_STATUS_COMPLTED;
	}

	public void end() {
		status = Data.MISSION_STATUS_END;
	}

	public boolean isExecute() {
		return status == Data.MISSION_STATUS_EXECUTE;
	}

	public boolean isComplete() {
		return status == Data.MISSION_STATUS_COMPLTED;
	}

	public boolean isFree() {
		return free;
	}

	/**
	 * kind is the mission type the event belongs to: a kill counts one when value is targetId, a
	 * collect sets the count to value (the number in the bag). A collect that falls below
	 * targetCount again returns to execute.
	 */
	public void update(byte kind, int value, String s) {
		if (kind != type || !(isExecute() || isComplete())) {
			return;
		}
		if (type == Data.MISSION_TYPE_KILLED) {
			if (value == targetId && currentCount < targetCount) {
				currentCount++;
			}
		} else if (type == Data.MISSION_TYPE_GETIT || type == Data.MISSION_TYPE_GETITEM) {
			currentCount = value;
		} else {
			return;
		}
		status = currentCount >= targetCount ? Data.MISSION_STATUS_COMPLTED : Data.MISSION_STATUS_EXECUTE;
	}

	/** Progress line shown under the title, e.g. "3/10". */
	public String getTip() {
		if (type == Data.MISSION_TYPE_KILLED || type == Data.MISSION_TYPE_GETIT || type == Data.MISSION_TYPE_GETITEM) {
			return Math.min(currentCount, targetCount) + "/" + targetCount;
		}
		return "";
	}

	public String getTargetMap() {
		return targetMap;
	}
}
