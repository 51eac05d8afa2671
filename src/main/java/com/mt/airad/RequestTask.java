package com.mt.airad;

import java.util.TimerTask;

/**
 * Timer task that fetches the ad status for a key and value and hands the
 * result to its AdManager.
 * 
 */
final class RequestTask extends TimerTask {
	final AdManager owner;
	final String key;
	final String value;

	RequestTask(AdManager owner, String key, String value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void run() {
		owner.handleAdImages(owner.requester.fetchAdStatus(key, value));
	}
}
