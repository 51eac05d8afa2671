/*
 * Checks that PlayMusic drives the platform MediaPlayer under Robolectric. A create listener
 * collects each MediaPlayer in creation order, so the test can inspect the player behind each
 * load. Channel 0 is started, stopped, restarted, silenced with setCanPlay, then loaded again. Its
 * level maps to the player's left volume as level / 100, and a second load builds a new player
 * that keeps the level.
 */
package com.daltania.xyj1ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.MidpTestRunner;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MidpTestRunner.class)
public class PlayMusicTest {

	/** Only hosts the assets. */
	public static class Host extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void musicPlaysStopsRestartsAndChangesLevel() {
		Robolectric.buildActivity(Host.class).create();
		final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		// Index 0 is the first load's player and index 1 the player from the second loadMusic.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(mp));
		// Every source is reported as 1000 ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PlayMusic music = new PlayMusic();
		music.setLevel(0, 50);
		music.loadMusic("/test/tone.wav", -1, 0);
		music.startPlay(0);
		MediaPlayer mp = created.get(0);
		assertTrue(mp.isPlaying() && mp.isLooping() && music.soundOn);
		// Level 50 set before loading gives 50 / 100 = 0.5.
		assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0.001f);

		music.stopPlayer(0);
		assertFalse(mp.isPlaying() || music.soundOn);
		music.startPlay(0);
		assertTrue(mp.isPlaying());

		music.setLevel(0, 80);
		assertEquals(0.8f, shadowOf(mp).getLeftVolume(), 0.001f);
		// With play disabled for channel 0, the startPlay below leaves the player stopped.
		music.setCanPlay(0, false);
		music.startPlay(0);
		assertFalse(mp.isPlaying());

		// the next map's music keeps the level and replaces the player
		music.setCanPlay(true);
		music.loadMusic("/test/tone.wav", -1, 0);
		music.startPlay(0);
		assertEquals(80, music.getLevel(0));
		assertTrue(created.get(1).isPlaying());
		// Level 80 carried over: 80 / 100 = 0.8.
		assertEquals(0.8f, shadowOf(created.get(1)).getLeftVolume(), 0.001f);
	}
}
