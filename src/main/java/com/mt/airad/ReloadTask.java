package com.mt.airad;

import java.util.TimerTask;

final class ReloadTask extends TimerTask {
	final AdManager t;

    ReloadTask(AdManager t) {
	    this.t = t;
    }

	@Override
	public final void run() {
		t.scheduleRefresh();
	}
}
