/*
 * Base surface view that registers itself for surface callbacks, records the screen size from the
 * activity's display metrics, and supplies empty defaults for the MIDP-style repaint, paint and
 * full-screen methods that AndCanvas overrides.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.midlet.MIDlet;

public abstract class NomenSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Field initialisers run before the constructor body, so the holder is already set when the
     * callback is added.
     */
    public SurfaceHolder surfaceHolder=getHolder();
	public int width,height;

    public NomenSurfaceView(Context context){
		super(context);
		surfaceHolder.addCallback(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		MIDlet.instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		width=displayMetrics.widthPixels;
		height=displayMetrics.heightPixels;
		// Focusable in touch mode so the view can receive key events after being touched.
		setFocusableInTouchMode(true);
	}
	public void repaint(){}
	public void repaint(int x, int y, int width, int height){postInvalidate();}
	public void serviceRepaints(){}
	public void paint(android.graphics.Canvas canvas){}
	public void setFullScreenMode(boolean b){}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
