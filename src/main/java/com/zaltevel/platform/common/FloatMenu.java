/*
 * Shows a draggable button in its own window above an activity, and holds the state that the touch
 * listener, the handler and the hide timer share. show() first calls close() to remove any earlier
 * window, then builds the four menu items and the window parameters, and attaches the button. The
 * touch listener then drives dragging and the popup, and writes startX, distance and count, which
 * FloatMenuHandler reads to animate the snap. getInstance lazily creates one shared instance.
 * dipToPx and getStatusBarHeight need show() to have set activity first.
 */
package com.zaltevel.platform.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class FloatMenu {
	private static FloatMenu instance = null;
	private static boolean attached = false;
	/**
	 * Set when the hide message has pushed the button half off-screen with a negative margin; the
	 * next ACTION_DOWN restores the margin and clears this flag.
	 */
	boolean marginResetPending = false;
	Activity activity;
	/**
	 * Touch point inside the button at ACTION_DOWN, subtracted from the raw screen coordinates
	 * while dragging so the button does not jump under the finger.
	 */
	float touchOffsetX;
	float touchOffsetY;
	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;
	RelativeLayout floatLayout;
	Button floatButton;
	PopupWindow menuPopup;
	public static FloatMenu getInstance() {
		if (null == instance) {
			instance = new FloatMenu();
		}
		return instance;
	}
	/**
	 * Set by every touch and every menu click; HideTimerTask clears it instead of hiding, so any
	 * touch within one timer period postpones the hide.
	 */
	boolean recentTouch;
	/**
	 * Multiplies the 5000 ms first delay of the hide timer.
	 */
	int hideDelayFactor = 1;
	
	/**
	 * 打开悬浮窗
	 * @param activity 显示悬浮窗的Activity
	 */
	public final void show(Activity activity) {
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		// Removes a button left over from an earlier show and cancels its hide timer, so only one
		// window is added.
		this.close();
		attached = true;
		this.activity = activity;
		// Clears the cached status bar height, because the new activity may differ in being
		// fullscreen.
		statusBarHeight = 0;
		statusBarResolved = false;
		this.menuItems = new ArrayList<FloatMenuItem>();
		this.menuViews = new HashMap<String, LinearLayout>();

		FloatMenuItem menu1 = new FloatMenuItem(this);
		menu1.setName("账户");
		menu1.setIcon(HTPResources.getResId(activity, "htp_float_home"));
		menu1.setPath("app://HTPMyHomeFragment");
		this.menuItems.add(menu1);
		FloatMenuItem menu2 = new FloatMenuItem(this);
		menu2.setName("礼包");
		menu2.setIcon(HTPResources.getResId(activity, "htp_float_gift"));
		menu2.setPath("app://HTPGameGiftFragment");
		this.menuItems.add(menu2);
		FloatMenuItem menu3 = new FloatMenuItem(this);
		menu3.setName("新闻");
		menu3.setIcon(HTPResources.getResId(activity, "htp_float_news"));
		menu3.setPath("app://HTPGameNewsFragment");
		this.menuItems.add(menu3);
		FloatMenuItem menu4 = new FloatMenuItem(this);
		menu4.setName("M币");
		menu4.setIcon(HTPResources.getResId(activity, "htp_float_mb"));
		menu4.setPath("app://HTPMBPayFragment");
		this.menuItems.add(menu4);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Logger.logError("screenWidth=" + screenWidth + ",screenHeight=" + screenHeight);
		windowParams = new WindowManager.LayoutParams();
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		windowParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the activity beneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.gravity = Gravity.TOP | Gravity.START;
		windowParams.x = 0;
		// Starts at the left edge, a fifth of the way down: y = 384 on a screen 1920 pixels high.
		windowParams.y = screenHeight / 5;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		floatButton = new Button(activity);
		floatButton.setBackgroundResource(HTPResources.getResId(activity, "htp_float_main"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dipToPx(50), dipToPx(50));
		floatLayout = new RelativeLayout(activity);
		floatLayout.addView(floatButton, layoutParams);
		floatButton.setOnTouchListener(new FloatMenuTouchListener(this));
		windowManager.addView(floatLayout, windowParams);
	}
	/**
	 * The implicit Handler constructor binds to the Looper of the thread that creates this object.
	 * HideTimerTask relies on that to move its work off the Timer thread.
	 */
	Handler handler = new FloatMenuHandler(this);
	/**
	 * 关闭悬浮窗
	 */
	public final void close() {
		// attached is static, so a second call, or a call before any show(), does nothing.
		if (attached) {
			if (null != this.hideTimer) {
				this.hideTimer.cancel();
			}
			// A failure while removing the view is printed and ignored, so attached is still
			// reset.
			try {
				this.floatLayout.removeAllViews();
				Logger.logError(this.floatLayout.toString());
				this.windowManager.removeViewImmediate(this.floatLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FloatMenu.attached = false;
		}
	}
	/**
	 * Snap-animation state written on ACTION_UP and read by FloatMenuHandler: startX is the
	 * release x, distance is the pixels to the nearer edge (negative toward the right), count is
	 * the number of steps and moveStep is the next step.
	 */
	int startX;
	int distance;
	int screenWidth;
	int moveStep = 0;
	int count;
	/**
	 * Replaced on every touch, and cancelled by close() or by the hide message once no popup
	 * remains.
	 */
	Timer hideTimer;
	ArrayList<FloatMenuItem> menuItems;
	HashMap<String, LinearLayout> menuViews;
	/**
	 * Rounds to the nearest pixel: 273 dip at density 1.5 is 409.5, and adding 0.5 before
	 * truncating gives 410.
	 */
	int dipToPx(float dip) {
		Resources resources = this.activity.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float fpx = dip * metrics.density;
		return (int) (fpx + 0.5f);
	}

	/**
	 * Compares the button's current left edge on screen with half the width stored by show().
	 */
	public final boolean isOnLeftSide() {
		int[] loc = new int[2];
		this.floatButton.getLocationOnScreen(loc);
		int x = loc[0];
		return x < this.screenWidth / 2;
	}
	
	private int statusBarHeight;
	private boolean statusBarResolved = false;
	/**
	 * The height is cached after the first successful lookup. statusBarResolved stops a fullscreen
	 * result of 0 from being looked up again. If the lookup throws, the flag stays false and the
	 * next call retries.
	 */
	final int getStatusBarHeight() {
		if (statusBarHeight == 0 && !this.statusBarResolved) {
			try {
				WindowManager.LayoutParams attrs = this.activity.getWindow().getAttributes();
				int flag = attrs.flags; 
				// A fullscreen window has no status bar above it, so the height stays 0.
				if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) { 
					this.statusBarHeight = 0; 
				} else { 
					// Reads the platform's status_bar_height dimension; if the resource is missing
					// (id 0), the height stays 0.
					int resourceId = this.activity.getResources().getIdentifier("status_bar_height", "dimen", "android"); 
					if (0 < resourceId) {
						this.statusBarHeight = this.activity.getResources().getDimensionPixelSize(resourceId);
					}
				}
				this.statusBarResolved = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
}
