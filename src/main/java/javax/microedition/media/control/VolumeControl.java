package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * The volume of a Player, as a level from 0 to 100.
 */
public interface VolumeControl extends Control {
	int getLevel();

	boolean isMuted();

	int setLevel(int level);

	void setMute(boolean mute);
}
