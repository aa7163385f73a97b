/*
 * Adds an optional subtitle to the activity title. If the launching intent carries a string
 * resource id under "subTitle", the title becomes "app name: subtitle"; when the extra is missing,
 * the error is caught and the title is left unchanged.
 */
package com.seltevel.android.game;

import android.os.Bundle;

import com.seltevel.android.game.pontoon21.R;

public class CustomTitleActivity extends GameBaseActivity {
	private Integer subTitleId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			subTitleId = (Integer) getIntent().getExtras().get("subTitle");
			if (subTitleId != null) {
				setTitle(String.format("%s: %s", getString(R.string.app_name),
						getString(subTitleId)));
			}
		} catch (Exception e) {
		}
	}
}
