/*
 * Bridges an Android surface view to the current MIDP Canvas. Key and touch events are looked up
 * against the Display's current screen and passed to that Canvas. repaint draws the Canvas through
 * a Graphics wrapper into an off-screen bitmap, then copies that bitmap onto the locked surface.
 * The last Canvas seen is kept in meCanvas, so events and painting still reach it while another
 * Displayable is current.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

public class AndCanvas extends NomenSurfaceView implements SurfaceHolder.Callback{

	public Canvas meCanvas=null;
	public android.graphics.Canvas andCanvas;
	private Graphics graphics;
	//dibujo en buffer para impedir el parpadeo
	public Bitmap bit=Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_4444);
	android.graphics.Canvas bufferCanvas= new android.graphics.Canvas(bit);
	Paint paint=new Paint();//Para bufferdraw
	View placeholderView=new View(MIDlet.instance);

	public AndCanvas(Context context){
		super(context);
		this.setDrawingCacheEnabled(true);
		Display.getDisplay(MIDlet.instance).andCanvas=this;
	}

	/**
	 * Refreshes meCanvas from the display's current Displayable; if that is not a Canvas, the
	 * previous value is returned unchanged, which is still null before any Canvas has been shown.
	 */
	private Canvas syncCurrentCanvas(){
		Displayable d=Display.getDisplay(MIDlet.instance).getCurrent();
		if(d instanceof Canvas){
			meCanvas=(Canvas)d;
		}
		return meCanvas;
	}

	/**
	 * Translates an Android key code into the J2ME code passed to the Canvas: for example KEYCODE_0
	 * gives 48 and KEYCODE_9 gives 57, the D-pad up, down, left, right and centre give -1 to -5, and
	 * any code not listed gives 0.
	 */
	public static int keyMapFromAndroidToJ2me(int keyCode) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_K:
				return -5;
			case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
				return -5;
			case android.view.KeyEvent.KEYCODE_DPAD_UP:
		        return -1;
		    case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
		        return -2;
		    case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
		        return -4;
		    case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
		        return -3;
			case KeyEvent.KEYCODE_O:
				return 35;
			case KeyEvent.KEYCODE_S:
				return 42;
			case KeyEvent.KEYCODE_0:
				return 48;//0
			case KeyEvent.KEYCODE_1:
				return 49;//1
			case KeyEvent.KEYCODE_2:
				return 50;//2
			case KeyEvent.KEYCODE_3:
				return 51;//3
			case KeyEvent.KEYCODE_4:
				return 52;//4
			case KeyEvent.KEYCODE_5:
				return 53;//5
			case KeyEvent.KEYCODE_6:
				return 54;//6
			case KeyEvent.KEYCODE_7:
				return 55;//7
			case KeyEvent.KEYCODE_8:
				return 56;//8
			case KeyEvent.KEYCODE_9:
				return 57;//9
			case KeyEvent.KEYCODE_L:
				return -6;
			case KeyEvent.KEYCODE_R:
				return -7;
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		syncCurrentCanvas();
		// Key-down and key-up differ only in forwarding the mapped code to keyPressed versus
		// keyReleased; the event still goes to the superclass so default key handling keeps working.
		if(meCanvas!=null)
			meCanvas.keyPressed(keyMapFromAndroidToJ2me(keyCode));
		invalidate();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		syncCurrentCanvas();
		if(meCanvas!=null)
			meCanvas.keyReleased(keyMapFromAndroidToJ2me(keyCode));
		invalidate();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent ( MotionEvent event) {
		syncCurrentCanvas();
		// Press calls pointerPressed with no position, while release calls pointerReleased and move
		// calls pointerDragged with the touch coordinates truncated to int; returning true for every
		// action keeps the view receiving the rest of the gesture.
		if (meCanvas != null) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				meCanvas.pointerPressed();
			} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				meCanvas.pointerReleased((int) event.getX(), (int)event.getY());
			} else if(event.getAction() == android.view.MotionEvent.ACTION_MOVE){
				meCanvas.pointerDragged((int) event.getX(), (int)event.getY());
			}
		}
		return true;
	}

	//invocado para segir en buffer hasta que se invoque repaint generando un repaint con tol bufferbitmap
	public void paint(Bitmap bitmap){
		// A new Graphics wraps the given bitmap on each call, so the Canvas draws off-screen
		// rather than onto the surface.
		graphics= new Graphics(bitmap);
		syncCurrentCanvas();
		if(meCanvas!=null)
			meCanvas.paint(graphics);
	}

	@Override
	public void paint(android.graphics.Canvas andCanvas) {
        this.andCanvas=andCanvas;
		graphics= new Graphics(andCanvas);
		syncCurrentCanvas();
		if(meCanvas!=null)
			meCanvas.paint(graphics);

	}


	@Override
	public void repaint() {
		android.graphics.Canvas c = null;
		try {
			// lockCanvas returns null when the surface is not ready, and the frame is then
			// skipped.
			c = surfaceHolder.lockCanvas(null);
			if(c!=null){
				// The buffer is reallocated at the view's current size on every frame, so nothing
				// drawn in one frame carries over to the next.
				bit=Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
				paint(bit);
				c.drawBitmap(bit, 0, 0, paint);
			}
		} finally {
			// Unlocking in finally posts the surface even if the Canvas's paint throws, so the
			// surface is not left locked.
			if (c != null) {
        		surfaceHolder.unlockCanvasAndPost(c); }
		}
    }

	@Override
	public void repaint(int x, int y, int width, int height) {
		// The rectangle is ignored; the whole Canvas is painted at once, as repaint does, since
		// invalidating the surface view never reaches paint.
		repaint();
	}

	@Override
	public void serviceRepaints() {}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder=getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(meCanvas!=null)
			meCanvas.surfaceLost();
	}

	@Override
	public void setFullScreenMode(boolean b){
		// Only true changes the window, setting the fullscreen flag and asking to drop the title
		// bar; false leaves the window as it is.
		if(b){
			MIDlet.instance.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MIDlet.instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
	}
}
