/*
 * Runs Google Sign-In through one shared instance whose GoogleApiClient is built in onCreate with
 * the default sign-in options. doLogin launches the sign-in activity under RC_SIGN_IN, and the
 * host activity has to forward onActivityResult, which sends RC_SIGN_IN results to
 * handleSignInResult and REQUEST_RESOLVE_ERROR results to the reconnect logic. handleSignInResult
 * ends each attempt by calling GameAccountUtil to log in, cancel or fail. Connection failures
 * arrive at onConnectionFailed, which either starts the resolution activity or shows
 * ErrorDialogFragment. mResolvingError keeps a second resolution from starting while one is open;
 * it is saved and restored across activity recreation and cleared when the resolution returns or
 * the dialog closes.
 */
package com.valroren.android.sns;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.util.Util;
import com.valroren.android.util.GameAccountUtil;

/**
 * GoogleAuth連接器
 */
public class GoogleAuthConnector implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created eagerly so ErrorDialogFragment, which has no reference to it, can reach it through
     * getInstance.
     */
    private static GoogleAuthConnector ourInstance = new GoogleAuthConnector();

    public static GoogleAuthConnector getInstance() {
        return ourInstance;
    }

    /**
     * Must differ from REQUEST_RESOLVE_ERROR, because onActivityResult tells the two flows apart
     * by request code alone.
     */
    public static final int RC_SIGN_IN = 2002;

    public static final int REQUEST_RESOLVE_ERROR = 2001;
    private static final String STATE_RESOLVING_ERROR = "STATE_RESOLVING_ERROR";
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * True while a resolution activity or error dialog is open; connection failures are ignored
     * during that time.
     */
    private boolean mResolvingError = false;

    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;

    public Activity getActivity() {
        return mActivity;
    }

    private GoogleAuthConnector() {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // Saving the flag lets onCreate restore it, so a recreated activity does not start a
            // second resolution over one already showing.
            savedInstanceState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            mActivity = activity;
            // Configure sign-in to request the user's ID and basic profile,
            // which are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            // On a first creation the bundle is null and the flag starts false.
            mResolvingError = savedInstanceState != null
                    && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void doLogin() {
        try {
            // Relies on the client built in onCreate; if onCreate failed, the null client throws
            // and the exception is only logged.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            Util.loge(e);
        }
    }


    public void doLogout() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // Cleared whatever the result code, so that any later connection failure can start a
            // new resolution.
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    // Reconnects only after a successful resolution, and only when the client is
                    // neither connected nor connecting, to avoid a duplicate connect.
                    mGoogleApiClient.connect();
                }
            }
        }
        if (requestCode == RC_SIGN_IN) {
            // Checked separately from the block above; since the two request codes differ, at most
            // one of them runs for a given result.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    private void handleSignInResult(GoogleSignInResult result) {
        try {
            if (result.getStatus() != null) {
            }
            if (result.isSuccess()) {
                // Signed in successfully, log in with the Google account.
                GoogleSignInAccount acct = result.getSignInAccount();
                // Each value starts as null and is filled in its own try, so a getter that throws
                // still lets the login go ahead with null for the values it did not set.
                String uid = null;
                String nickname = null;
                String firstname = null;
                String lastname = null;
                String avatarUrl = null;
                try {
                    uid = acct.getId();
                    nickname = acct.getDisplayName();
                    firstname = acct.getGivenName();
                    lastname = acct.getFamilyName();
                } catch (Exception e) {
                    Util.loge(e);
                }
                try {
                    // An account without a photo has a null photo URL; toString then throws, the
                    // exception is logged, and login continues with avatarUrl null.
                    avatarUrl = acct.getPhotoUrl().toString();
                } catch (Exception e) {
                    Util.loge(e);
                }
                GameAccountUtil.doLoginWithSocialAccount(AuthorizerType.AUTHORIZER_TYPE_GOOGLE.getVendorCode(),
                        uid, nickname, firstname, lastname, avatarUrl);
            } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ||
                    result.getStatus().isCanceled()) {
                GameAccountUtil.onLoginCancel();
            } else {
                GameAccountUtil.onLoginFail();
            }
        } catch (Exception e) {
            Util.loge(e);
            // Any exception in handling the result, such as a null result or status, is reported
            // as a failed login, so the attempt still reaches one outcome.
            GameAccountUtil.onLoginFail();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Failures that arrive while a resolution or dialog is open are ignored.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    // Set before starting the resolution so that a failure reported meanwhile
                    // cannot start another one.
                    mResolvingError = true;
                    result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution available, the error dialog is shown and the flag blocks
                // later failures until onDialogDismissed clears it.
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The code is passed as fragment arguments, which the framework restores when it recreates
        // the fragment.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(mActivity.getFragmentManager(), "errordialog");
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed() {
        // Lets the next connection failure be handled again.
        mResolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * The framework recreates fragments through a public no-argument constructor, so this one
         * has to stay.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // The dialog uses REQUEST_RESOLVE_ERROR, so whatever the user does in it comes back
            // through the activity's onActivityResult and can trigger a reconnect.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Reaches the connector through the singleton, because the fragment holds no reference
            // to it.
            GoogleAuthConnector.getInstance().onDialogDismissed();
        }
    }
}
