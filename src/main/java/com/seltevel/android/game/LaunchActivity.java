/*
 * Entry activity that takes on all of MainActivity's behaviour unchanged.
 */
package com.seltevel.android.game;

public class LaunchActivity extends MainActivity {
}
