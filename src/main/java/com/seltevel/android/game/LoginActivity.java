/*
 * Puts the login layout into AccountActivity's form and passes the entered e-mail and password to
 * GameAccountUtil.doLogin.
 */
package com.seltevel.android.game;

import android.os.Bundle;

import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.util.GameAccountUtil;

/**
 * Sign-in with e-mail and password. GameAccountUtil finishes this activity with RESULT_OK once
 * the account is signed in.
 */
public class LoginActivity extends AccountActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setForm(R.layout.login);
		// Makes sendPasswordLink request the forgotten password. The register form sets no such
		// link.
		setPasswordRequest(R.id.sendPasswordLink);
	}

	@Override
	protected void send(String email, String pwd) {
		GameAccountUtil.doLogin(this, email, pwd);
	}
}
