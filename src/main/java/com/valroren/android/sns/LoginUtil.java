/*
 * Turns a numeric sign-in choice into the matching account action and records it as a Firebase
 * sign-in event, and handles logout across the game account and the social sessions. Codes 1 and 2
 * create or sign in an account through the main activity, and codes 3 to 5 hand off to the main
 * activity's Facebook, Twitter and Google login. Both entry points are synchronized on the class,
 * so a sign-in dispatch and a logout never run at the same time.
 */
package com.valroren.android.sns;

import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.util.FirebaseConnector;
import com.valroren.android.util.GameAccountUtil;

public class LoginUtil {

    /**
     * An unknown type matches no case, so nothing happens and no event is logged. Each event is
     * logged after its action returns, so an action that throws logs no event.
     */
    public static synchronized void loginSNS(int type) {
        try {
            switch (type) {
                case 1:
                    ResourceHelper.getMainActivity().createAccount();
                    FirebaseConnector.logSignIn("Register Qiyo");
                    break;

                case 2:
                    ResourceHelper.getMainActivity().signInAccount();
                    FirebaseConnector.logSignIn("Login Qiyo");
                    break;

                case 3:
                    loginFacebook();
                    FirebaseConnector.logSignIn("Login Facebook");
                    break;

                case 4:
                    loginTwitter();
                    FirebaseConnector.logSignIn("Login Twitter");
                    break;

                case 5:
                    loginGooglePlus();
                    FirebaseConnector.logSignIn("Login Google+");
                    break;

                case 6:
                    loginAmazon();
                    FirebaseConnector.logSignIn("Login Amazon");
                    break;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public static void loginFacebook() {
        ResourceHelper.getMainActivity().loginFacebook();
    }

    public static void loginTwitter() {
        ResourceHelper.getMainActivity().loginTwitter();
    }

    public static void loginGooglePlus() {
        ResourceHelper.getMainActivity().loginGooglePlus();
    }

    private static void loginAmazon() {
    }

    public static synchronized void logout() {
        // Called outside the try, so if it throws, the exception propagates and the Facebook and
        // Google logouts are skipped.
        GameAccountUtil.doLogout();
        try {
            FacebookLoginConnector.getInstance().doLogout();
            GoogleAuthConnector.getInstance().doLogout();
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
