package com.ixrilix.android.ads;

import android.os.Message;

import java.util.TimerTask;

/**
 * Gif动画定时任务
 * 
 */
public class GifTimerTask extends TimerTask {

	final ContentView view;
	
	public GifTimerTask(ContentView v) {
		view = v;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		
		// The handler was created on the thread that built the view. Posting to it moves the frame
		// update off the Timer thread; the 'what' value is not checked by handleMessage.
		view.handler.sendMessage(msg);
	}
}
