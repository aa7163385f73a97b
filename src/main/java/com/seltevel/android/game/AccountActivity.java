/*
 * Runs a form in which submitBtn, and an optional view that asks for the password e-mail, each run
 * a Runnable. Each Runnable first records itself in lastRequest, then validates the input through
 * GameAccountUtil before sending anything. Subclasses implement send and must call setForm before
 * setPasswordRequest, since both look up views in the content that setForm sets. onCreateDialog
 * builds GameAccountUtil's result dialogs: Try Again reruns lastRequest, Send Password runs the
 * password request, and Check Email moves focus to the e-mail field.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.util.GameAccountUtil;

/**
 * The e-mail and password form shared by LoginActivity and RegisterActivity, with the dialogs
 * GameAccountUtil shows on them after a request.
 */
abstract class AccountActivity extends CustomTitleActivity {
	protected EditText emailEditText;
	protected EditText passwordEditText;
	/**
	 * The request last asked for; a dialog's Try Again runs it again.
	 */
	private Runnable lastRequest;

	private final Runnable submitRequest = new Runnable() {
		public void run() {
			// Recorded before validation, so a later Try Again repeats this same request.
			lastRequest = this;
			submit();
		}
	};

	/**
	 * Asks for the password e-mail at whatever address the field holds at that moment, after
	 * validating it.
	 */
	private final Runnable passwordRequest = new Runnable() {
		public void run() {
			lastRequest = this;
			String email = GameAccountUtil.getValidatedEmail(AccountActivity.this, emailEditText);
			// Nothing is requested when getValidatedEmail returns null.
			if (email != null)
				GameAccountUtil.requestPasswordEmail(AccountActivity.this, email);
		}
	};

	/**
	 * Sends the form once its e-mail and password are valid.
	 */
	protected abstract void send(String email, String pwd);

	private void submit() {
		// The password is validated only after the e-mail passes, and send runs only when both
		// return non-null values.
		String email = GameAccountUtil.getValidatedEmail(this, emailEditText);
		if (email == null)
			return;
		String pwd = GameAccountUtil.getValidatedPassword(this, passwordEditText);
		if (pwd != null)
			send(email, pwd);
	}

	/**
	 * Sets the form layout; its submitBtn sends the form.
	 */
	protected void setForm(int layoutId) {
		setContentView(layoutId);
		emailEditText = (EditText) findViewById(R.id.email);
		passwordEditText = (EditText) findViewById(R.id.password);
		setRequest(R.id.submitBtn, submitRequest);
	}

	/**
	 * A click on the view asks for the password e-mail.
	 */
	protected void setPasswordRequest(int viewId) {
		setRequest(viewId, passwordRequest);
	}

	private void setRequest(int viewId, final Runnable request) {
		// Each click runs the request directly, on the main thread.
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request.run();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Moves focus to the e-mail field so that it can be corrected.
		Runnable checkEmail = new Runnable() {
			public void run() {
				emailEditText.requestFocus();
			}
		};
		// Read at the click, since a dialog is made once and shown again after later requests.
		Runnable retry = new Runnable() {
			public void run() {
				lastRequest.run();
			}
		};
		// Ids not listed here fall through to the default dialog handling.
		switch (id) {
		case GameAccountUtil.DIALOG_ID_LOGIN_INVALID_ACCOUNT:
			return createDialog(getString(R.string.loginFailInvalidAccount), 0, null);
		case GameAccountUtil.DIALOG_ID_LOGIN_INVALID_PASSWORD:
			// The invalid-password and duplicate-e-mail cases both offer the password e-mail
			// instead of a retry.
			return createDialog(ResourceHelper.getSpecialString(1), R.string.Send_Password, passwordRequest);
		case GameAccountUtil.DIALOG_ID_UPLOAD_EMAIL_DUPLICATE:
			return createDialog(ResourceHelper.getSpecialString(2), R.string.Send_Password, passwordRequest);
		case GameAccountUtil.DIALOG_ID_LOGIN_LOCAL_FAIL:
			return createDialog(ResourceHelper.getSpecialString(4), R.string.Try_Again, retry);
		case GameAccountUtil.DIALOG_ID_UPLOAD_LOCAL_FAIL:
			return createDialog(ResourceHelper.getSpecialString(5), R.string.Try_Again, retry);
		case GameAccountUtil.DIALOG_ID_REQUEST_PASSWORD_EMAIL_FAIL:
			return createDialog(ResourceHelper.getSpecialString(6), R.string.Check_Email, checkEmail);
		case GameAccountUtil.DIALOG_ID_UPLOAD_SERVER_FAIL:
			return createDialog(ResourceHelper.getSpecialString(7), R.string.Check_Email, checkEmail);
		case GameAccountUtil.DIALOG_ID_REQUEST_PASSWORD_EMAIL_SUCCESS:
			return createDialog(getString(R.string.requestPasswordEmailSuccess), 0, null);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Without an action the dialog has an OK button only; with one, its button runs the action
	 * and a Cancel button closes the dialog.
	 */
	private Dialog createDialog(String message, int buttonId, final Runnable action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getTitle()).setMessage(message);
		// The builder's setters return the builder, so the chain makes one dialog; with no action,
		// OK only closes it.
		if (action == null)
			return builder.setPositiveButton(android.R.string.ok, null).create();
		return builder.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						action.run();
					}
				}).create();
	}
}
