/*
 * Build-flavor flags, also reachable through GameConfig because it extends this class.
 */
package com.seltevel.android.game;

public class GameConfigFlavor {
	public static final boolean IS_GOOGLE = true;
	public static final boolean IS_AMAZON = false;
	public static final boolean IS_DEBUG = false;
	public static final int FLAVOR = 22;
}
