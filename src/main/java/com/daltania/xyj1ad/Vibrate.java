/*
 * Wraps the Android system vibrator with a fixed four-entry timing pattern; the argument to
 * playVibrate is the repeat index, and -1 plays the pattern once.
 */
package com.daltania.xyj1ad;

import android.content.Context;
import android.os.Vibrator;

/**
 *  震动
 */
public class Vibrate {
	Vibrator vibrator;
	long[] pattern;

	
	public Vibrate(Context context){
		pattern = new long[]{800,50,400,30};
	    vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	
	}
	
	public void Stop(){
		vibrator.cancel();
	}
	
	public void playVibrate(int sec){
		vibrator.vibrate(pattern, sec);
	}
	
	
	

}
