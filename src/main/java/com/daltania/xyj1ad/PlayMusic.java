/*
 * Wraps MIDP players for two channels and keeps each channel's volume and on/off switch beside its
 * player. loadMusic creates and prefetches a player, and startPlay applies the stored level and
 * starts it. stop, deallocate and close each release more of it. soundOn tracks channel 0 only.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Two channels, 0 music and 1 effects, each with one player, a level 0..100 and a switch.
 * soundOn tells that the music should be playing.
 */
public class PlayMusic {
	public boolean soundOn;
	Player[] players = new Player[2];
	int[] levels = new int[2];
	boolean[] canPlay = { true, true };

	/** level -1 keeps the channel's level; music loops. */
	public void loadMusic(String file, int level, int ch) {
		// Closes any earlier player on the channel first, so loading twice never leaves two
		// players open.
		delPlayer(ch);
		if (level >= 0) {
			levels[ch] = level;
		}
		try {
			players[ch] = Manager.createPlayer(Util.getResource(file), file.endsWith(".wav") ? "audio/x-wav"
					: file.endsWith(".mp3") ? "audio/mpeg" : "audio/midi");
			players[ch].realize();
			players[ch].prefetch();
			if (ch == 0) {
				players[ch].setLoopCount(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the channel is left empty, so startPlay does nothing.
			players[ch] = null;
		}
	}

	public void startPlay(int ch) {
		// Plays nothing while the channel is empty, switched off or at level 0.
		if (players[ch] == null || !canPlay[ch] || levels[ch] <= 0) {
			return;
		}
		try {
			setLevel(ch, levels[ch]);
			players[ch].start();
			if (ch == 0) {
				soundOn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPlayer(int ch) {
		if (ch == 0) {
			soundOn = false;
		}
		if (players[ch] != null) {
			try {
				players[ch].stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Gives back what the player holds; startPlay prepares it again. */
	public void defplayer(int ch) {
		stopPlayer(ch);
		if (players[ch] != null) {
			players[ch].deallocate();
		}
	}

	public void delPlayer(int ch) {
		stopPlayer(ch);
		if (players[ch] != null) {
			players[ch].close();
			players[ch] = null;
		}
	}

	public int getLevel(int ch) {
		return levels[ch];
	}

	public void setLevel(int ch, int level) {
		// Clamps to 0..100: 150 stores 100 and -5 stores 0.
		levels[ch] = level < 0 ? 0 : level > 100 ? 100 : level;
		if (players[ch] != null) {
			VolumeControl vc = (VolumeControl) players[ch].getControl("VolumeControl");
			// A player without a volume control just keeps the stored level.
			if (vc != null) {
				vc.setLevel(levels[ch]);
			}
		}
	}

	public void setCanPlay(boolean canPlay) {
		setCanPlay(0, canPlay);
		setCanPlay(1, canPlay);
	}

	public void setCanPlay(int ch, boolean canPlay) {
		this.canPlay[ch] = canPlay;
		if (!canPlay) {
			stopPlayer(ch);
		}
	}
}
