/*
 * Mutable holder the floating menu fills through setters. Only menu is fixed at construction; icon
 * stays 0, and name and path stay null until they are set.
 */
package com.zaltevel.platform.common;

/**
 * One entry of the floating menu: its name, icon and the path it opens.
 */
final class FloatMenuItem {
	final FloatMenu menu;
	private String name;
	private int icon;
	private String path;

	FloatMenuItem(FloatMenu menu) {
		this.menu = menu;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	int getIcon() {
		return icon;
	}

	void setIcon(int icon) {
		this.icon = icon;
	}

	String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}
}
