/*
 * Volume control that forwards level changes to its PlayerNomen; the level and mute state are not
 * tracked.
 */
package javax.microedition.media.control;

import javax.microedition.media.PlayerNomen;

public class VolumeControlImplement implements VolumeControl {
	private PlayerNomen player;

	public VolumeControlImplement(PlayerNomen player) {
		this.player = player;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public int setLevel(int level) {
        // Buckets the level in steps of six: 0 stays 0, 1 to 6 gives 1, 50 gives 9, and anything
        // above 90 gives 16.
        player.setLevel(level==0 ? 0 : level<=6 ? 1 : level<=12 ? 2 : level <= 18 ? 3 : level <= 24 ? 4 : level <=30 ? 5 : level <= 36 ? 6 : level <= 42 ? 7 : level <= 48 ? 8 : level <= 54 ? 9 : level <= 60 ? 10 : level <= 66 ? 11 : level <= 72 ? 12 : level <=78 ? 13 : level <= 84 ? 14 : level <= 90 ? 15 : 16);
		return 0;
	}

	@Override
	public void setMute(boolean arg0) {
	}
}
