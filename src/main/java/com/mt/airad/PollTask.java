/*
 * Timer task whose every run calls AdManager.pollAds on the timer's background thread.
 */
package com.mt.airad;

import java.util.TimerTask;

final class PollTask extends TimerTask {
	final AdManager owner;

    PollTask(AdManager owner) {
	    this.owner = owner;
    }

	@Override
	public final void run() {
		owner.pollAds();
	}
}
