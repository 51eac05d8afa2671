package com.daltania.xyj1ad;

import static org.junit.Assert.*;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class RMSTest {

	@Test
	public void seedRecordsAreWrittenAndReadBackAfterReopening() {
		World.loadRMS();
		// reopened: the seeds come from the store now
		World.loadRMS();
		assertEquals(RMS.RMS_SINGLENUM, World.rmsData.length);
		assertEquals(37, World.rmsData[RMS.RMS_SAVE_ACTOR].length);
		assertEquals(-1, World.rmsData[RMS.RMS_SAVE_ACTOR][0]);
		assertEquals(50, World.rmsData[RMS.RMS_SAVE_ACTOR][14]);
		assertEquals(26, World.rmsData[RMS.RMS_SAVE_CARD].length);
		assertArrayEquals(new byte[] {-99, -100, 1}, World.rmsData[RMS.RMS_SAVE_ITEM]);
		assertEquals(127, World.rmsData[RMS.RMS_SAVE_EVENT].length);

		World.saveRMS(RMS.RMS_SAVE_SMS, 1, new byte[] {8});
		World.loadRMS();
		assertArrayEquals(new byte[] {0, 8, 0}, World.rmsData[RMS.RMS_SAVE_SMS]);

		// a new game shortens the actor record, so the next load seeds every record again
		World.rms.modifyRecord(RMS.RMS_SAVE_ACTOR + 1, new byte[1]);
		World.loadRMS();
		assertArrayEquals(new byte[] {0, 1, 0}, World.rmsData[RMS.RMS_SAVE_SMS]);
	}
}
