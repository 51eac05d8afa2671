/*
 * Volume control that forwards level changes to its PlayerNomen, which keeps the level; the mute
 * state is not tracked.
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
		return player.getLevel();
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public int setLevel(int level) {
		// Levels outside 0 to 100 are set to the nearest end.
		player.setLevel(Math.max(0, Math.min(100, level)));
		return player.getLevel();
	}

	@Override
	public void setMute(boolean mute) {
	}
}
