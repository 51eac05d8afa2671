/*
 * Declares a MIDP sound player: its life-cycle calls, listeners, controls, looping and timing,
 * with the state constants that getState reports.
 */
package javax.microedition.media;

/**
 * Plays one sound; PlayerNomen plays it through an Android MediaPlayer.
 */
public interface Player {
	int CLOSED = 0;
	int REALIZED = 200;
	/**
	 * PlayerCompletionListener sets this state when a sound plays to its end.
	 */
	int PREFETCHED = 300;
	int STARTED = 400;

	void addPlayerListener(PlayerListener playerListener);

	void close();

	void deallocate();

	String getContentType();

	Control getControl(String controlType);

	Control[] getControls();

	long getDuration();

	long getMediaTime();

	int getState();

	void prefetch();

	void realize();

	void removePlayerListener(PlayerListener playerListener);

	void setLoopCount(int count);

	long setMediaTime(long now);

	void start();

	void stop();
}
