/*
 * Wraps an Android MediaPlayer behind the MIDP Player interface. Either constructor sets the data
 * source and prepares the player at once, so start can be called right away. realize and prefetch
 * only update playerState, and prefetch also caches the duration. Exceptions during setup are
 * printed and swallowed, leaving an unprepared player.
 */
package javax.microedition.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControlImplement;
import javax.microedition.midlet.MIDlet;

public class PlayerNomen implements Player {
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private long duration;
	private int volume = 100;
	public int playerState;

	public PlayerNomen(InputStream stream) {
		try {
			// The stream must be a FileInputStream, since its file descriptor is what the player
			// reads; any other stream fails the cast and ends up in the catch.
			FileInputStream in = (FileInputStream) stream;
			mediaPlayer.setDataSource(in.getFD());
			in.close();
			mediaPlayer.prepare();
		} catch (Exception e) {e.printStackTrace();}
	}

	public PlayerNomen(String uri) {
		try {
			AssetFileDescriptor afd = MIDlet.instance.getAssetFileDescriptor(uri);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
			// Only WAV assets get a completion listener, found by a case-sensitive check on the
			// two spellings of the extension.
			if(uri.endsWith(".wav") || uri.endsWith(".WAV")){
				mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public void addPlayerListener(PlayerListener playerListener) {
	}

	@Override
	public void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			playerState = Player.CLOSED;
		}
	}

	@Override
	public void deallocate() {

	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Control getControl(String type) {
			return new VolumeControlImplement(this);
	}

	@Override
	public Control[] getControls() {
		return null;
	}

	@Override
	public long getDuration() {
		// MediaPlayer reports milliseconds while Player uses microseconds, so a 2500 ms clip
		// reports 2500000; before prefetch, duration is 0.
		return duration * 1000;
	}

	@Override
	public long getMediaTime() {
		return mediaPlayer.getCurrentPosition() * 1000;
	}

	@Override
	public int getState() {
		return playerState;
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		playerState = Player.PREFETCHED;
	}

	@Override
	public void prefetch() {
		duration = mediaPlayer.getDuration();
		playerState = Player.PREFETCHED;
	}

	@Override
	public void realize() {
		playerState = Player.REALIZED;
	}

	@Override
	public void removePlayerListener(PlayerListener playerListener) {

	}

	public void setLevel(int volume) {
		this.volume = volume;
		if (mediaPlayer != null) {
			// MediaPlayer takes a gain from 0.0 to 1.0 for the level from 0 to 100.
			mediaPlayer.setVolume(this.volume / 100f, this.volume / 100f);
		}
	}

	public int getLevel() {
		return volume;
	}

	@Override
	public void setLoopCount(int count) {
		// Any count other than -1 turns looping off rather than playing a set number of times.
		mediaPlayer.setLooping(count == -1);
	}

	@Override
	public long setMediaTime(long now) {
		mediaPlayer.seekTo((int) now/1000);
		return 0;
	}

	@Override
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		playerState = Player.STARTED;
	}

	@Override
	public void stop() {
		// Pausing keeps the player prepared, so a later start plays on from here.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		playerState = Player.PREFETCHED;
	}
}
