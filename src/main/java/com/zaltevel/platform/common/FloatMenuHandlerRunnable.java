/*
 * Posted between animation frames, it sends the next snap-step message to the menu's handler.
 */
package com.zaltevel.platform.common;

final class FloatMenuHandlerRunnable implements Runnable {
	private FloatMenuHandler owner;
	FloatMenuHandlerRunnable(FloatMenuHandler owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		this.owner.menu.handler.sendEmptyMessage(292);
	}
}
