/*
 * When a popup item is tapped, opens that item's screen and marks a touch so the hide timer waits.
 */
package com.zaltevel.platform.common;

import android.content.Intent;
import android.view.View;

import com.zaltevel.platform.activity.Float.HTPFloatMainActivity;

import java.util.Locale;

final class MenuItemClickListener implements View.OnClickListener {
	private FloatMenu menu;
	private FloatMenuItem item;
	MenuItemClickListener(FloatMenu menu, FloatMenuItem item) {
		this.menu = menu;
		this.item = item;
	}
	@Override
	public final void onClick(View v) {
		this.menu.recentTouch = true;
		String path = this.item.getPath();
		if (path.toLowerCase(Locale.CHINESE).indexOf("app://") == 0) {// 是否打开应用的界面
			path = path.substring(6);
			Intent intent = new Intent(this.menu.activity, HTPFloatMainActivity.class);
			intent.putExtra("fragment", path);
			this.menu.activity.startActivity(intent);
		}
	}
}
