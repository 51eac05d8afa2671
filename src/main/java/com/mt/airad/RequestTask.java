package com.mt.airad;

import java.util.TimerTask;

/**
 * Timer task that fetches the ad status for a request type and ad ID and hands the
 * result to its AdManager.
 * 
 */
final class RequestTask extends TimerTask {
	final AdManager owner;
	final String type;
	final String id;

	RequestTask(AdManager owner, String type, String id) {
		this.owner = owner;
		this.type = type;
		this.id = id;
	}

	@Override
	public final void run() {
		owner.handleAdImages(owner.requester.fetchAdStatus(type, id));
	}
}
