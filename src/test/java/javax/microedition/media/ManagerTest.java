/*
 * Plays a bundled WAV asset through Manager.createPlayer on Robolectric's shadow MediaPlayer. The
 * shadow only plays media registered under a data source, so each file descriptor is mapped to the
 * text form of its bytes and the asset's bytes are registered under that key. A create listener
 * captures the shadow and makes invalid state changes fail the test. The test then walks the
 * player's states and checks how VolumeControl levels reach the shadow's volume.
 */
package javax.microedition.media;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.util.Arrays;

import javax.microedition.MidpTestRunner;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(MidpTestRunner.class)
public class ManagerTest {

	@Test
	public void assetSoundPlaysStopsPlaysAgainAndTakesVolumeLevels() throws Exception {
		// The player only knows media whose file holds exactly the asset's bytes.
		byte[] wav = RuntimeEnvironment.getApplication().getAssets().open("test/tone.wav").readAllBytes();
		// A read error yields the exception text as the key, which matches no registered media.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return Arrays.toString(new FileInputStream(fd).readAllBytes());
			} catch (Exception e) {
				return e.toString();
			}
		});
		// Registers a duration of 100 ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Arrays.toString(wav)), new MediaInfo(100, 0));
		// A one-element array lets the listener lambda hand the shadow back to the test.
		ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, s) -> {
			s.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
			shadow[0] = s;
		});

		Player p = Manager.createPlayer(RuntimeEnvironment.getApplication().getAssets().open("test/tone.wav"), "audio/x-wav");
		p.realize();
		p.prefetch();
		assertEquals(Player.PREFETCHED, p.getState());
		// getDuration is in microseconds: 100 ms gives 100000.
		assertEquals(100000, p.getDuration());
		p.setLoopCount(-1);
		p.start();
		assertEquals(Player.STARTED, p.getState());
		p.stop();
		// stop only pauses the Android player, so the next start resumes it.
		assertEquals(State.PAUSED, shadow[0].getState());
		p.start();
		assertEquals(State.STARTED, shadow[0].getState());

		VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
		assertEquals(100, volume.getLevel());
		// Levels map linearly onto the player's volume: 30 gives 0.3.
		for (int level = 0; level <= 100; level += 10) {
			assertEquals(level, volume.setLevel(level));
			assertEquals(level / 100f, shadow[0].getLeftVolume(), 1e-6);
		}
		// Levels out of range are clamped, 120 to 100 and -10 to 0, and a fresh control lookup
		// sees the last level set.
		assertEquals(100, volume.setLevel(120));
		assertEquals(0, volume.setLevel(-10));
		assertEquals(0, ((VolumeControl) p.getControl("VolumeControl")).getLevel());
		p.close();
		assertEquals(Player.CLOSED, p.getState());
	}
}
