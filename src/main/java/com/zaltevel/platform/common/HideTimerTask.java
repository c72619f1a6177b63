/*
 * Runs on the Timer's thread; if no touch has happened since its last run, it sends message 291 to
 * the handler to dock the button.
 */
package com.zaltevel.platform.common;

import java.util.TimerTask;

final class HideTimerTask extends TimerTask {
	private FloatMenuTouchListener listener;
	HideTimerTask(FloatMenuTouchListener listener) {
		this.listener = listener;
	}
	@Override
	public final void run() {
		if (this.listener.menu.recentTouch) {
			this.listener.menu.recentTouch = false;
		} else {
			this.listener.menu.handler.sendEmptyMessage(291);
		}
	}
}
