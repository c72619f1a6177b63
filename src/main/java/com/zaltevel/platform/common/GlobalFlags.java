package com.zaltevel.platform.common;

/**
 * Global debug flag.
 */
public final class GlobalFlags {
	/**
	 * Mutable static shared across the process; it starts false until a caller sets it.
	 */
	public static boolean debugMode = false;
}
