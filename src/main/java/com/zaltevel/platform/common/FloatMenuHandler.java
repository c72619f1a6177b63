/*
 * Does the two timed window moves on the menu's handler thread. Message 291 docks the button half
 * off its nearer side and dims it. Message 292 advances the snap animation by one step and reposts
 * itself every 16 ms until count steps are done.
 */
package com.zaltevel.platform.common;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

final class FloatMenuHandler extends Handler {
	final FloatMenu menu;
	FloatMenuHandler(FloatMenu menu) {
		this.menu = menu;
	}
	@Override
	public final void handleMessage(Message msg) {
		if (291 == msg.what) {
			// 乒乓球隐藏在侧边
			this.menu.marginResetPending = true;
			// A negative margin of half the button width pushes half of it out of its layout, e.g.
			// -75 px for a 150-pixel button.
			if (menu.isOnLeftSide()) {
				this.menu.windowParams.x = 0;
				((RelativeLayout.LayoutParams)menu.floatButton.getLayoutParams())
				.leftMargin = -menu.floatButton.getWidth() / 2;
			} else {
				this.menu.windowParams.x = this.menu.screenWidth;
				((RelativeLayout.LayoutParams)menu.floatButton.getLayoutParams())
				.rightMargin = -menu.floatButton.getWidth() / 2;
			}
			menu.floatButton.getBackground().setAlpha(80);
			this.menu.windowManager.updateViewLayout(this.menu.floatLayout, this.menu.windowParams);
			// A showing popup is dismissed first and the timer keeps running, so the next 291
			// message, finding no popup, cancels the timer.
			if (null != this.menu.menuPopup && this.menu.menuPopup.isShowing()) {
				this.menu.menuPopup.dismiss();
				this.menu.menuPopup = null;
			} else {
				if (null != this.menu.hideTimer) {
					this.menu.hideTimer.cancel();
				}
			}
		} else if (292 == msg.what) {
			if (0 < this.menu.count && this.menu.moveStep <= this.menu.count) {
				// x moves by step*distance/count and reaches the edge when step equals count.
				// Releasing at 810 on a 1080 screen gives distance -270 and count 10, so x grows
				// by 27 per step up to 1080.
				this.menu.windowParams.x = this.menu.startX - this.menu.moveStep * this.menu.distance
					/ this.menu.count;
				this.menu.windowManager.updateViewLayout(this.menu.floatLayout, this.menu.windowParams);
				this.menu.moveStep++;
				this.menu.handler.postDelayed(new FloatMenuHandlerRunnable(this), 16);
			} else if (0 == this.menu.count && this.menu.moveStep <= this.menu.count) {
				if (this.menu.windowParams.x <= this.menu.screenWidth / 2) {
					this.menu.windowParams.x = 0;
				} else {
					this.menu.windowParams.x = this.menu.screenWidth;
				}
				this.menu.windowManager.updateViewLayout(this.menu.floatLayout, this.menu.windowParams);
				this.menu.moveStep++;
			}
		}
	}
}
