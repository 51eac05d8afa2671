/*
 * Requests a new ad, passing true, for the view reached through the update task's handler.
 */
package com.ixtavia.android.ads;

/**
 * 广告刷新任务线程
 *
 */
final class AdRefreshTask implements Runnable {
	AdRefreshTask(AdUpdateTask task){
		this.task = task;
	}
	
	public final void run(){
		task.handler.adView.requestAd(true);
	}
	
	final AdUpdateTask task;
}
