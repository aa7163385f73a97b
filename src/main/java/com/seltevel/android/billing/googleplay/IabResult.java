/*
 * Pairs a response code with a message. Only code 0 counts as success, so every store error and
 * every negative helper code is a failure.
 */
package com.seltevel.android.billing.googleplay;

/**
 * Outcome of a billing operation: the store's response code (or one of IabHelper's own negative
 * codes) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public boolean isUserCancel() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
	}

	@Override
	public String toString() {
		// This text becomes the message of IabHelper.IabException.
		return "IabResult [response=" + mResponse + ", message=" + mMessage + "]";
	}
}
