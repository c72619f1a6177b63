/*
 * Posted after the finger lifts, it sends the first snap-animation step to the menu's handler.
 */
package com.zaltevel.platform.common;

final class DelayedMoveRunnable implements Runnable {
	private FloatMenu menu;
	DelayedMoveRunnable(FloatMenu menu) {
		this.menu = menu;
	}
	@Override
	public final void run() {
		this.menu.handler.sendEmptyMessage(292);
	}
}
