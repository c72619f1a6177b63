/*
 * Each event feeds FloatMenu's shared fields. ACTION_DOWN records the touch offset, ACTION_MOVE
 * rewrites windowParams, and ACTION_UP writes startX, distance and count for FloatMenuHandler and
 * then posts the first animation step. More than four moves in one gesture count as a drag; four
 * or fewer count as a tap, which builds the item row and popup fresh from menuItems each time. For
 * every action, the button is made opaque and a new hide timer replaces the old one.
 */
package com.zaltevel.platform.common;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

/**
 * Handles dragging, tapping to toggle the popup, and restarting the snap and hide timers. moveCount
 * counts the move events in the current gesture.
 */
final class FloatMenuTouchListener implements View.OnTouchListener {
	final FloatMenu menu;
	private int moveCount;
	FloatMenuTouchListener(FloatMenu menu) {
		this.menu = menu;
		this.moveCount = 0;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Marks recent activity so the hide task skips its next run.
		this.menu.recentTouch = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 重置乓乓球的margin
			if (this.menu.marginResetPending) {
				if (menu.isOnLeftSide()) {
					((RelativeLayout.LayoutParams)menu.floatButton.getLayoutParams())
					.leftMargin = 0;
				} else {
					((RelativeLayout.LayoutParams)menu.floatButton.getLayoutParams())
					.rightMargin = 0;
				}
				this.menu.windowManager.updateViewLayout(this.menu.floatLayout, this.menu.windowParams);
				this.menu.marginResetPending = false;
			}
			// While the popup is open the old offset is kept, because moves are ignored then.
			if (this.menu.menuPopup == null || !this.menu.menuPopup.isShowing()) {
				// 获取相对View的坐标，即以此View左上角为原点
				this.menu.touchOffsetX = event.getX();
				this.menu.touchOffsetY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.logError("ACTION_MOVE,index=" + this.moveCount);
			// No dragging while the popup is open.
			if (this.menu.menuPopup != null && this.menu.menuPopup.isShowing()) {
				break;
			}
			this.moveCount++;
			// The first four moves are ignored so a slightly shaky tap is not taken as a drag.
			if (4 < this.moveCount) {
				// 获取相对频幕的坐标，即以屏幕左上角为原点
				float rawX = event.getRawX();
				// The status bar height is subtracted from the raw screen Y before the touch
				// offset is applied, so the grabbed point stays under the finger.
				float rawY = event.getRawY() - this.menu.getStatusBarHeight();
				this.menu.windowParams.x = (int) (rawX - this.menu.touchOffsetX);
				this.menu.windowParams.y = (int) (rawY - this.menu.touchOffsetY);
				// 刷新
				this.menu.windowManager.updateViewLayout(this.menu.floatLayout, this.menu.windowParams);
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.logError("ACTION_UP,index=" + this.moveCount);
			// The snap target is the nearer side: an x at or left of half the width snaps to 0,
			// otherwise to screenWidth, which gives a negative distance.
			this.menu.startX = this.menu.windowParams.x;
			if (this.menu.windowParams.x <= this.menu.screenWidth / 2) {
				this.menu.distance = this.menu.windowParams.x;
			} else {
				this.menu.distance = this.menu.windowParams.x - this.menu.screenWidth;
			}
			this.menu.moveStep = 0;
			// Roughly 40 steps for a full screen width: x = 200 on a 1080 screen gives 8000/1080 =
			// 7 steps.
			this.menu.count = Math.abs(this.menu.distance) * 40 / this.menu.screenWidth;// 移动的步数
			Logger.logError("screenWidth=" + this.menu.screenWidth + ",wmParams.x=" + this.menu.windowParams.x 
					+ ",distance=" + this.menu.distance + ",gone_step=" + this.menu.moveStep + ",count=" + this.menu.count);
			// The first step waits 16 ms on the handler's queue, as each later step does.
			this.menu.handler.postDelayed(new DelayedMoveRunnable(this.menu), 16);// 使用handler自带的消息队列
			// Four or fewer moves make this a tap, and a tap while the popup is open closes it.
			if (4 >= this.moveCount) {
				// 打开弹出窗口
				if (null != this.menu.menuPopup
						&& this.menu.menuPopup.isShowing()) {
					this.menu.menuPopup.dismiss();
					this.menu.menuPopup = null;
				} else {
					RelativeLayout relativeLayout = new RelativeLayout(this.menu.activity);
					relativeLayout.setBackgroundResource(HTPResources.getResId(this.menu.activity, "htp_float_bg"));
					LinearLayout linearLayout = new LinearLayout(this.menu.activity);
					// With no items, no popup is built.
					if (this.menu.menuItems.size() > 0) {
						int itemIndex = 0;
						for (FloatMenuItem item : this.menu.menuItems) {
							// Zero width with weight 1 shares the row equally among the items,
							// each 44 dp high.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, this.menu.dipToPx(44));
							layoutParams.weight = 1;
							LinearLayout itemLayout = new LinearLayout(this.menu.activity);
							itemLayout.setLayoutParams(layoutParams);
							itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);// 表示控件里的视图的显示样式，Gravity Center表示居中
							itemLayout.setOrientation(LinearLayout.VERTICAL);
							ImageView imageView = new ImageView(this.menu.activity);
							imageView.setImageResource(item.getIcon());
							ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(
									this.menu.dipToPx(30), this.menu.dipToPx(30));
							itemLayout.addView(imageView, childParams);
							TextView textView = new TextView(this.menu.activity);
							textView.setText(item.getName());
							textView.setTextSize(10);
							textView.setTextColor(
									this.menu.activity.getResources().getColor(HTPResources.getColorId(menu.activity, "TextColorWhite")));
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							childParams = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, this.menu.dipToPx(14));
							itemLayout.addView(textView, childParams);
							itemLayout.setOnClickListener(new MenuItemClickListener(
									this.menu, item));
							// The keys item_0, item_1 and so on record creation order so the row
							// can be filled forwards or backwards below; keys from an earlier
							// popup are overwritten.
							menu.menuViews.put("item_" + itemIndex, itemLayout);
							itemIndex++;
						}

						// Row size inside the 306 x 50 dp popup, leaving room for a margin on one
						// side.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								this.menu.dipToPx(273), this.menu.dipToPx(44));// 这里使用的是像素点
						int[] loc = new int[2];
						v.getLocationOnScreen(loc);
						// Focusable, with a background drawable and outside touches allowed, so a
						// touch outside the popup dismisses it.
						this.menu.menuPopup = new PopupWindow(relativeLayout,
								this.menu.dipToPx(306), this.menu.dipToPx(50),
								true);
						this.menu.menuPopup.setFocusable(true);
						this.menu.menuPopup
								.setBackgroundDrawable(new BitmapDrawable());
						this.menu.menuPopup.setOutsideTouchable(true);
						// Button on the left half: items run in order, so item_0 sits next to the
						// button. The popup opens from a third of the way into the button, and the
						// row is aligned to the popup's right edge, leaving the strip under the
						// button empty.
						if (loc[0] < this.menu.screenWidth / 2) {
							for (int i = 0; i < menu.menuViews.size(); i++) {
								linearLayout
										.removeView(menu.menuViews.get("item_" + i));
								linearLayout
										.addView(menu.menuViews.get("item_" + i));
							}
							relativeLayout.removeView(linearLayout);
							linearLayout.setLayoutParams(layoutParams);
							relativeLayout.addView(linearLayout);
							RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) linearLayout
									.getLayoutParams();
							rp.setMargins(0, 0, 5, 0);
							rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							rp.addRule(RelativeLayout.CENTER_VERTICAL);
							linearLayout.setLayoutParams(rp);

							this.menu.menuPopup.update();

							this.menu.menuPopup.showAtLocation(relativeLayout,
									Gravity.NO_GRAVITY,
									loc[0] + v.getWidth() / 3, loc[1]);
						} else {
							// Button on the right half: items are added in reverse so item_0 still
							// sits next to the button. The popup ends two thirds into the button:
							// a 150-pixel button at x = 930 with a 918-pixel popup gives x = 112.
							for (int i = (menu.menuViews.size() - 1); i >= 0; i--) {
								linearLayout
										.removeView(menu.menuViews.get("item_" + i));
								linearLayout
										.addView(menu.menuViews.get("item_" + i));
							}
							layoutParams.leftMargin = 5;
							relativeLayout.removeView(linearLayout);
							linearLayout.setLayoutParams(layoutParams);
							relativeLayout.addView(linearLayout);
							RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) linearLayout
									.getLayoutParams();
							rp.setMargins(5, 0, 0, 0);
							rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							rp.addRule(RelativeLayout.CENTER_VERTICAL);
							linearLayout.setLayoutParams(rp);

							this.menu.menuPopup.showAtLocation(relativeLayout,
									Gravity.NO_GRAVITY, loc[0]
											- this.menu.menuPopup.getWidth()
											+ v.getWidth() * 2 / 3, loc[1]);
						}
					}
				}
			}
			// Reset for the next gesture.
			this.moveCount = 0;
			break;
		}
		// Any touch restores the full opacity that the hide message lowered to alpha 80.
		this.menu.floatButton.getBackground().setAlpha(255);
		if (null != this.menu.hideTimer) {
			this.menu.hideTimer.cancel();
		}
		this.menu.hideTimer = new Timer();
		// 五秒后乓乓球隐藏在侧边
		this.menu.hideTimer.schedule(new HideTimerTask(this), this.menu.hideDelayFactor * 5000, 2500);
		// Returning false leaves the event to the Button's own handling; as a clickable view it
		// accepts the gesture, so the later MOVE and UP events still reach this listener.
		return false;
	}
}
