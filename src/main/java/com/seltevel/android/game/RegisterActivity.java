/*
 * Puts the register layout into AccountActivity's form, which adds a nickname field. At send time
 * the nickname is passed to GameAccountUtil.doRegister together with the e-mail and password.
 */
package com.seltevel.android.game;

import android.os.Bundle;
import android.widget.EditText;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.util.GameAccountUtil;

/**
 * Creates an account from nickname, e-mail and password. GameAccountUtil finishes this activity
 * with RESULT_OK once the account is signed in.
 */
public class RegisterActivity extends AccountActivity {
	private EditText nicknameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setForm(R.layout.register);
		// Looked up after setForm, once the register layout that holds the nickname view is in
		// place.
		nicknameEditText = (EditText) findViewById(R.id.nickname);
	}

	@Override
	protected void send(String email, String pwd) {
		// The nickname is read at submit time and trimmed, so surrounding spaces never reach the
		// server.
		GameAccountUtil.doRegister(this, ResourceHelper.getEditTextTrimString(nicknameEditText), email, pwd);
	}
}
