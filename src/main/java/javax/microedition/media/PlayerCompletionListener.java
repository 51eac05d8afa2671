package javax.microedition.media;

import android.media.MediaPlayer;

/**
 * Hands a PlayerNomen back the prefetched state when its sound has played to the end, as a Player
 * leaves the started state at the end of its media.
 */
public class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	private PlayerNomen player;

	public PlayerCompletionListener(PlayerNomen player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		player.playerState = Player.PREFETCHED;
	}
}
