package com.daltania.xyj1ad;

import javax.microedition.rms.RecordStore;

/**
 * The save: one record store of RMS_SINGLENUM records, record id = index in rmsData + 1. A new
 * store gets 1-byte records, which loadRMS replaces by its seed records.
 */
public class RMS {
	public static int RMS_SINGLENUM = 7;
	public static final int RMS_SAVENUM = 7;
	public static int curSave = 0;

	public static final int RMS_SAVE_ACTOR = 0;
	public static final int RMS_SAVE_CARD = 1;
	public static final int RMS_SAVE_TALENT = 2;
	public static final int RMS_SAVE_ITEM = 3;
	public static final int RMS_SAVE_SMS = 4;
	public static final int RMS_SAVE_SKILL = 5;
	public static final int RMS_SAVE_EVENT = 6;

	/** bytes of the talent record: all points, unused points, then the levels row by row */
	public static final int RMS_TALENT_ALL = 0;
	public static final int RMS_TALENT_NOUSE = 1;
	public static final int RMS_TALENT_LEVEL = 2;

	String name;

	public RMS(String name) {
		this.name = name;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			for (int i = rs.getNumRecords(); i < RMS_SINGLENUM; i++) {
				rs.addRecord(new byte[1], 0, 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[][] getRecord() {
		byte[][] data = new byte[RMS_SINGLENUM][];
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			for (int i = 0; i < data.length; i++) {
				data[i] = rs.getRecord(i + 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public void modifyRecord(byte[][] data) {
		for (int i = 0; i < data.length; i++) {
			modifyRecord(i + 1, data[i]);
		}
	}

	public void modifyRecord(int id, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			rs.setRecord(id, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
