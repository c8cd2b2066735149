/*
 * Partial-update payload that carries a lifecycle state for OBAdapter's payload bind; OBAdapter
 * sends the shared ON_RESUME and ON_PAUSE instances.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

public class OBPayLoad {
	public final static int STATE_ON_RESUME = 1;
	public final static int STATE_ON_PAUSE = 2;
	public final static int STATE_ON_DESTROY = 3;

	private int state;

	public static final OBPayLoad ON_RESUME = new OBPayLoad(STATE_ON_RESUME);
	public static final OBPayLoad ON_PAUSE = new OBPayLoad(STATE_ON_PAUSE);
	public static final OBPayLoad ON_DESTROY = new OBPayLoad(STATE_ON_DESTROY);

	public OBPayLoad(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
