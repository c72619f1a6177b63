/*
 * Login action callbacks with empty defaults; subclasses override only the events they need.
 */
package com.zaltevel.platform.listener;

public abstract class LoginActionListener {
	public void onFinished(){};
	
	public void onExitAll(){};
	public void onExitCurrent(){};
}
