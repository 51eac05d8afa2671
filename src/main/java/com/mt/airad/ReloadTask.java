/*
 * Timer task that calls AdManager.scheduleRefresh on each run, from the timer's background thread.
 */
package com.mt.airad;

import java.util.TimerTask;

final class ReloadTask extends TimerTask {
	final AdManager owner;

    ReloadTask(AdManager owner) {
	    this.owner = owner;
    }

	@Override
	public final void run() {
		owner.scheduleRefresh();
	}
}
