package com.seltevel.android.game;

import android.app.Activity;

/**
 * Base of the game's screens. It sets no content view, so subclasses may still call
 * requestWindowFeature after super.onCreate.
 */
public class GameBaseActivity extends Activity {
}
