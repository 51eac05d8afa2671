package com.mt.airad;

import java.util.TimerTask;

final class PollTask extends TimerTask {
	final AdManager t;

    PollTask(AdManager t) {
	    this.t = t;
    }

	@Override
	public final void run() {
		t.pollAds();
	}
}
