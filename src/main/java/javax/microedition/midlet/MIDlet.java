/*
 * A MIDlet is the Android activity that hosts the game. onCreate builds gameViewll, the layout that
 * holds the AndCanvas and bounds the game area, and starts the application; the activity's pause
 * and resume reach pauseApp and startApp.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.IOException;

import javax.microedition.lcdui.AndCanvas;

public abstract class MIDlet extends Activity {

	public static MIDlet instance;
	public LinearLayout gameViewll;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The game is laid out for the whole screen (Canvas.getWidth and getHeight), so neither a
		// title bar nor the status bar takes a part of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gameViewll = new LinearLayout(this);
		gameViewll.setOrientation(LinearLayout.VERTICAL);
		gameViewll.addView(new AndCanvas(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(gameViewll);
		startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		pauseApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which has started the application already.
		if (paused) {
			paused = false;
			startApp();
		}
	}

	/** Opens an asset; a leading '/' is dropped, as asset paths are relative. */
	public AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
		return getAssets().openFd(path.startsWith("/") ? path.substring(1) : path);
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public final void notifyDestroyed() {
		finish();
	}
}
