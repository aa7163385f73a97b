/*
 * Sends a form-encoded POST to one service path under the game server root and returns the body as
 * text, or maps that body from JSON into a given class. The string getResponse builds the form
 * from the device locale, game constants and the caller's positional parameters, then tries the
 * request up to three times. The typed getResponse only adds a Gson step on top of it. A null
 * result from either method means no usable answer was obtained.
 */
package com.seltevel.android.game.util;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.UrlEncodedContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seltevel.android.game.GameConfig;
import com.seltevel.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class QiyoServerRequest {
    private String servicePath;

    public QiyoServerRequest(String servicePath) {
        this.servicePath = servicePath;
    }

    public String getResponse(String[] parameters) {
        String response = null;
        GenericUrl url = new GenericUrl(GameConfig.SERVER_SERVICE_ROOT + servicePath);
        HashMap<String, String> map = new HashMap<String, String>();

        // The server gets the count, then each parameter under a0..a(n-1); for example, two
        // parameters give n=2, a0 and a1. The parameters array must not be null, because its
        // length is read before any try block.
        map.put("n", String.valueOf(parameters.length));
        map.put("dg", GameUtil.getDefinedLanguage(ResourceHelper.getApplicationContext()));
        Locale locale = Locale.getDefault();
        map.put("g", locale.getLanguage().toLowerCase());
        map.put("r", locale.getCountry().toLowerCase());
        map.put("m", getMd5(parameters));
        map.put("game", GameConfig.GAME_CODE);
        map.put("platform", String.valueOf(GameConfig.PLATFORM));
        map.put("bs", String.valueOf(GameConfig.BILLING_SYSTEM));
        map.put("av", String.valueOf(GameUtil.getVersionCode(ResourceHelper.getMainActivity())));

        for (int i = 0; i < parameters.length; ++i)
            map.put("a" + i, parameters[i]);

        // Sets a process-wide system property, so every later HttpURLConnection in the app also
        // avoids persistent connections, not only this request.
        System.setProperty("http.keepAlive", "false");
        int tryCount = 0;
        // Allows up to three attempts. Any exception other than HttpResponseException moves on to
        // the next try, so two failures followed by a success still return the third body.
        while (response == null && tryCount < 3) {
            tryCount++;
            try {
                HttpRequest request = AndroidHttp.newCompatibleTransport()
                        .createRequestFactory(null)
                        .buildPostRequest(url, new UrlEncodedContent(map));
                HttpResponse httpResponse = request.execute();
                response = QiyoServerRequest.getResponseString(httpResponse);
            } catch (HttpResponseException e) {
                Util.loge(e);
                break;
            } catch (Throwable e) {
                Util.loge(e);
            }
        }

        return response;
    }


    /**
     * Returns null both when no text arrived and when Gson cannot map it; because Throwable is
     * caught, no exception leaves here despite the throws clause.
     */
    public final <T> T getResponse(String[] parameters, Class<T> classOfT) throws IOException {
        T result = null;
        try {
            String response = getResponse(parameters);
            if (response != null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                result = gson.fromJson(response, classOfT);
            }
        } catch (Throwable e) {
            Util.loge(e);
        }
        return result;
    }

    private static String getMd5(String[] parameters) {
        return ResourceHelper.getMd5(parameters);
    }


    public static String getResponseString(HttpResponse httpResponse) throws IOException {
        try {
            return httpResponse.parseAsString();
        } finally {
            if (httpResponse != null)
                httpResponse.disconnect();
        }
    }

}
