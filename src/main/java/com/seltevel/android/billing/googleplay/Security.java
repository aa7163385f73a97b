/*
 * Verifies a Google Play purchase in two stages: an RSA signature check of the signed purchase
 * data against a Base64 public key on the device, then a request to the game server whose parsed
 * VerifyResult must carry result 1. verifyPurchase runs both stages on the calling thread and
 * consumes a verified "inapp" item through GooglePaymentHelper. asyncVerifyPurchase does the local
 * check first, then hands the same inputs to a background AsyncTask that runs verifyPurchase,
 * repeating the local check, and delivers the outcome to the listener on the main thread through
 * an AsyncCallBack map.
 */
package com.seltevel.android.billing.googleplay;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GooglePaymentHelper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Verification of Google Play purchases, first against the signature locally and then with the game server.
 */
public class Security {
    /**
     * Algorithm names given to KeyFactory and Signature, so the key must be an X.509-encoded RSA
     * public key.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static class VerifyResult {
        @Key("result")
        public int result;
        @Key("error")
        public String error;

        @Override
        public String toString() {
            return "VerifyResult [result=" + result + ", error=" + error + "]";
        }
    }

    private static void logError(String info) {
    }

    /**
     * Returns true only when all three strings are non-empty and verify accepts the signature. A
     * malformed or invalid key does not become false: generatePublicKey throws
     * IllegalArgumentException, which leaves this method.
     */
    private static boolean verifySignedDataLocally(String base64PublicKey, String signedData, String signature) {
        boolean result = false;
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            logError("Purchase verification failed: missing data.");
        } else {
            PublicKey key = generatePublicKey(base64PublicKey);
            if (!verify(key, signedData, signature)) {
                logError("Purchase verification failed: local verify fail.");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Synchronously verifies a purchase locally and with the server; consumes verified in-app items.
     *
     * @return true if the purchase was verified
     */
    public static boolean verifyPurchase(String itemType, String base64PublicKey, String signedData, String signature) {
        boolean retVal = false;
        // The server is contacted only after the local signature check passes; otherwise the
        // method returns false without any request.
        if (verifySignedDataLocally(base64PublicKey, signedData, signature)) {
            try {
                QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_GOOGLE_PLAY_VERIFY);
                // Sends signed data, signature and user id in that order; the first and last go
                // through Util.NonNullBase64String, the signature as received.
                String[] parameters = {Util.NonNullBase64String(signedData), signature, Util.NonNullBase64String(OnlineGameUser.getInstance()
                        .getUserId())};
                VerifyResult verifyResult = request.getResponse(parameters, VerifyResult.class);
                // Verify the result from qiyo server
                retVal = verifyResult.result == 1;
                // Only server-verified purchases of type "inapp" are consumed; other item types
                // can still return true but are not consumed.
                if (retVal && "inapp".equals(itemType)) {
                    try {
                        Purchase product = new Purchase(itemType, signedData, signature);
                        GooglePaymentHelper.getInstance().consume(product);
                    } catch (JSONException e) {
                        Util.loge(e);
                    }
                }
            } catch (IOException e) {
                // An IOException from the server request is logged and leaves retVal false.
                Util.loge(e);
            }
        }
        return retVal;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input; it is not caught
            // here and reaches the caller, as does the rethrown InvalidKeySpecException.
            byte[] decodedKey = android.util.Base64.decode(encodedPublicKey, android.util.Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is treated as unrecoverable and rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            logError("Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature matches the computed signature on the data. Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data
     * @param signature  Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        // Starts true, and each failure path clears it, so only a successful sig.verify leaves it
        // true.
        boolean result = true;
        Signature sig;
        byte[] signatureBytes;
        try {
            // A malformed Base64 signature returns false before any signature work is done.
            signatureBytes = android.util.Base64.decode(signature, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            logError("Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                logError("Signature verification failed.");
                result = false;
            }
        } catch (NoSuchAlgorithmException e) {
            logError("NoSuchAlgorithmException.");
            result = false;
        } catch (InvalidKeyException e) {
            logError("Invalid key specification.");
            result = false;
        } catch (SignatureException e) {
            logError("Signature exception.");
            result = false;
        }
        return result;
    }

    /**
     * Asynchronously verifies a purchase; the listener receives the result.
     *
     * @return true if the verification was started
     */
    public static boolean asyncVerifyPurchase(final String itemType, String base64PublicKey, String signedData, String signature,
            final VerifyPurchaseFinishedListener listener) {
        // Returns true as soon as the task is queued, before the server has answered; the server
        // outcome goes only to the listener. If the local check fails or anything throws while
        // starting, the method returns false and the listener is never called.
        boolean result = false;
        try {
            if (verifySignedDataLocally(base64PublicKey, signedData, signature)) {
                AsyncVerifyPurchaseTask task = new AsyncVerifyPurchaseTask(new AsyncCallBack(null) {
                    @Override
                    public void run(HashMap<String, Object> params) {
                        try {
                            if (listener != null) {
                                // The listener may be null. The Boolean is unboxed from the
                                // "result" entry that onPostExecute puts in the map, and any
                                // exception thrown by the listener is logged.
                                listener.onVerifyPurchaseFinished((Boolean) params.get("result"));
                            }
                        } catch (Exception e) {
                            Util.loge(e);
                        }
                    }
                }); // background thread
                // This order must match the indexes read in doInBackground: itemType, signedData,
                // signature, base64PublicKey.
                String[] params = {itemType, signedData, signature, base64PublicKey};
                task.execute(params);
                result = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        return result;
    }

    /**
     * Runs verifyPurchase off the main thread and hands its Boolean to the callback, which
     * AsyncTask invokes on the main thread.
     */
    private static class AsyncVerifyPurchaseTask extends AsyncTask<String, Void, Boolean> {
        private AsyncCallBack callback;

        private AsyncVerifyPurchaseTask(AsyncCallBack callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String itemType = params[0];
            String signedData = params[1];
            String signature = params[2];
            String base64PublicKey = params[3];
            boolean result;
            // verifyPurchase repeats the local signature check before it makes the blocking server
            // request.
            result = verifyPurchase(itemType, base64PublicKey, signedData, signature);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Wraps the result under the "result" key, which is the key the callback in
            // asyncVerifyPurchase reads.
            HashMap<String, Object> params = new HashMap<>();
            params.put("result", result);
            callback.run(params);
        }
    }

    /**
     * Receives the combined local and server result. It is called only for purchases that passed
     * the local check before the task started.
     */
    public interface VerifyPurchaseFinishedListener {
        void onVerifyPurchaseFinished(boolean result);
    }
}
