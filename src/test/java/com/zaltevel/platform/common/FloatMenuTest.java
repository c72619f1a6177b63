/*
 * Checks the floating button that FloatMenu's single instance shows after login(). It covers the
 * button's starting place, how drags are tracked in windowParams.x, snapping to the nearer screen
 * edge on release, and docking half off screen after idle time. It also covers the popup menu,
 * whose items start HTPFloatMainActivity on a tab. The tests read and drive FloatMenu's fields and
 * handler directly.
 */
package com.zaltevel.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lanbevex.lylx.htp.GameTestSupport;

import org.junit.Test;

import java.time.Duration;

/** The floating button: place, drag, snap, dock; the menu and its items. */
public class FloatMenuTest extends GameTestSupport {

	/**
	 * Sends an event at (x, 10) straight to the button, with down time and event time 0 and no
	 * meta state.
	 */
	private void touch(FloatMenu menu, int action, float x) {
		menu.floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/** Drags the button so that its left edge is at x, lets go, and lets the snap run. */
	private void drag(FloatMenu menu, int x) {
		// The touch goes down at x 10 and moves to x + 10, so the 10-pixel offset cancels and
		// windowParams.x ends at x. After release, the main looper's clock is advanced 2 seconds
		// so the snap that follows can complete.
		touch(menu, MotionEvent.ACTION_DOWN, 10);
		for (int i = 0; i < 6; i++) {
			touch(menu, MotionEvent.ACTION_MOVE, x + 10);
		}
		assertEquals(x, menu.windowParams.x);
		touch(menu, MotionEvent.ACTION_UP, x + 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private RelativeLayout.LayoutParams buttonParams(FloatMenu menu) {
		return (RelativeLayout.LayoutParams) menu.floatButton.getLayoutParams();
	}

	@Test
	public void buttonSitsDragsSnapsAndDocks() throws Exception {
		login();
		FloatMenu menu = FloatMenu.getInstance();
		int width = menu.screenWidth;
		assertEquals(0, menu.windowParams.x);
		assertEquals(game.getResources().getDisplayMetrics().heightPixels / 5, menu.windowParams.y);
		assertTrue(windows().contains(menu.floatLayout));

		// Half the width plus 20 snaps to width, and minus 20 snaps to 0. For example, with a
		// width of 480, 260 goes to 480 and 220 goes to 0.
		drag(menu, width / 2 + 20);
		assertEquals(width, menu.windowParams.x);
		drag(menu, width / 2 - 20);
		assertEquals(0, menu.windowParams.x);

		// About 6 seconds pass without a touch. Right after settle() the flag is still false;
		// waitFor then polls until it turns true. By that point the button sits at minus half its
		// width with background alpha 80.
		Thread.sleep(6000);
		settle();
		assertFalse(menu.marginResetPending);
		waitFor(() -> menu.marginResetPending);
		assertEquals(-menu.floatButton.getWidth() / 2, buttonParams(menu).leftMargin);
		assertEquals(80, menu.floatButton.getBackground().getAlpha());

		// A new touch down undocks the button: the margin goes back to 0 and alpha back to 255.
		touch(menu, MotionEvent.ACTION_DOWN, 10);
		assertEquals(0, buttonParams(menu).leftMargin);
		assertEquals(255, menu.floatButton.getBackground().getAlpha());
		touch(menu, MotionEvent.ACTION_UP, 10);
	}

	@Test
	public void dockOnTheRightSide() throws Exception {
		login();
		FloatMenu menu = FloatMenu.getInstance();
		menu.floatButton.setX(menu.screenWidth - 10);
		// Sending message 291 docks the button without waiting. With the button set 10 pixels
		// short of the right edge, it docks right: x becomes screenWidth and the negative
		// half-width goes to rightMargin instead.
		menu.handler.sendEmptyMessage(291);
		settle();
		assertEquals(menu.screenWidth, menu.windowParams.x);
		assertEquals(-menu.floatButton.getWidth() / 2, buttonParams(menu).rightMargin);
	}

	@Test
	public void tapOpensMenuWhoseItemsOpenTheirTabs() throws Exception {
		login();
		String[][] items = {{"账户", "HTPMyHomeFragment"}, {"礼包", "HTPGameGiftFragment"},
				{"新闻", "HTPGameNewsFragment"}, {"M币", "HTPMBPayFragment"}};
		for (String[] item : items) {
			// Clearing the queue each round makes getNextStartedActivity return this item's
			// intent.
			shadowOf(app).clearNextStartedActivities();
			tapFloatMenu(item[0]);
			assertTrue(FloatMenu.getInstance().menuPopup.isShowing());
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals("com.zaltevel.platform.activity.Float.HTPFloatMainActivity", intent.getComponent().getClassName());
			assertEquals(item[1], intent.getStringExtra("fragment"));
			// A tap on the button, down then up, while the popup shows closes it and sets
			// menuPopup to null, ready for the next item.
			touch(FloatMenu.getInstance(), MotionEvent.ACTION_DOWN, 10);
			touch(FloatMenu.getInstance(), MotionEvent.ACTION_UP, 10);
			assertEquals(null, FloatMenu.getInstance().menuPopup);
		}
	}
}
