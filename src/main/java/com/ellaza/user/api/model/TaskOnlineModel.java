package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * The online-time task as counted on this device: hours online, days logged in one after
 * another, and the balances earned that are not yet submitted.
 */
public class TaskOnlineModel extends BaseModel {
	private int onlineTime;
	private int continuedDay;
	private int localIntegration;

	public int getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}

	public int getContinuedDay() {
		return continuedDay;
	}

	public void setContinuedDay(int continuedDay) {
		this.continuedDay = continuedDay;
	}

	public void setLocalIntegration(int localIntegration) {
		this.localIntegration = localIntegration;
	}
}
