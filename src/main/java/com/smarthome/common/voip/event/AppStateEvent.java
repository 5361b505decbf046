/*
 * Carries an app state with an optional array of extra arguments; both can be changed through
 * setters, and the array is stored and returned as given, not copied.
 */
package com.smarthome.common.voip.event;

import com.smarthome.common.Constants;

public class AppStateEvent {
	private Constants.app_state.STATE state;
	private Object[] params;

	public AppStateEvent(Constants.app_state.STATE state, Object[] params) {
		super();
		this.state = state;
		this.params = params;
	}

	public Constants.app_state.STATE getState() {
		return state;
	}

	public Object[] getParams() {
		return params;
	}

	public void setState(Constants.app_state.STATE state) {
		this.state = state;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

}
