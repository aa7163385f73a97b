/*
 * Lists the sign-in providers with a fixed numeric code each and maps between constants, codes,
 * constant names and two-letter vendor codes. It also selects per-provider behavior: the icon
 * drawable, whether login runs in the embedded web view, and which OAuthAuthorizer implementation
 * to create.
 */
package com.seltevel.android.sso;

import com.google.api.client.util.Value;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.sso.twitter.TwitterAuthorizer;

public enum AuthorizerType {
    @Value("0") AUTHORIZER_TYPE_NONE(0),
    @Value("1") AUTHORIZER_TYPE_YAHOO(1),
    @Value("2") AUTHORIZER_TYPE_TWITTER(2),
    @Value("3") AUTHORIZER_TYPE_WEIBO(3),
    @Value("4") AUTHORIZER_TYPE_QQ(4),
    @Value("5") AUTHORIZER_TYPE_RENREN(5),
    @Value("6") AUTHORIZER_TYPE_MICROSOFT(6),
    @Value("7") AUTHORIZER_TYPE_GOOGLE(7),
    @Value("8") AUTHORIZER_TYPE_GOOGLE_ACCOUNT_MANAGER(8),
    @Value("9") AUTHORIZER_TYPE_FACEBOOK(9),
    @Value("10") AUTHORIZER_TYPE_FACEBOOK_SDK(10),
    @Value("12") AUTHORIZER_TYPE_AMAZON(12),
    @Value("99") AUTHORIZER_TYPE_QIYO(99),

    ;

    private int authorizerType;

    private AuthorizerType(int authorizerType) {
        this.authorizerType = authorizerType;
    }

    public int toValue() {
        return this.authorizerType;
    }

    /**
     * Linear search over all constants; an unknown code such as 11 returns null.
     */
    public static AuthorizerType fromValue(int authorizerType) {
        for (AuthorizerType value : AuthorizerType.values())
            if (value.toValue() == authorizerType) return value;
        return null;
    }

    /**
     * Expects the constant name, e.g. "AUTHORIZER_TYPE_TWITTER", not the number "2"; unknown names
     * and null both make valueOf throw, which turns into null.
     */
    public static AuthorizerType fromString(String s){
        try {
            return AuthorizerType.valueOf(s);
        } catch (Exception error) {
            return null;
        }
    }

    public boolean isEmbeddedInBrowser()
    {
        // True for every provider except GOOGLE_ACCOUNT_MANAGER and FACEBOOK_SDK.
        return (this != AUTHORIZER_TYPE_GOOGLE_ACCOUNT_MANAGER && this != AUTHORIZER_TYPE_FACEBOOK_SDK);
    }

    public boolean isUseAccountManager(){
        return (this == AUTHORIZER_TYPE_GOOGLE_ACCOUNT_MANAGER);
    }

    /**
     * Only TWITTER yields an authorizer; every other constant, including those not listed in the
     * switch, falls through to null.
     */
    public OAuthAuthorizer getAuthorizer(){
        switch (this){
            case AUTHORIZER_TYPE_NONE:
                break;
            case AUTHORIZER_TYPE_YAHOO:
                break;
            case AUTHORIZER_TYPE_TWITTER:
                return new TwitterAuthorizer();
            case AUTHORIZER_TYPE_WEIBO:
                break;
            case AUTHORIZER_TYPE_GOOGLE_ACCOUNT_MANAGER:
            case AUTHORIZER_TYPE_GOOGLE:
                break;
            case AUTHORIZER_TYPE_QQ:
                break;
            case AUTHORIZER_TYPE_RENREN:
                break;
            case AUTHORIZER_TYPE_MICROSOFT:
                break;
        }
        return null;
    }

    /**
     * Returns 0 for NONE, which is never a valid resource id; both Google types share one icon, as
     * do both Facebook types.
     */
    public int getIconResId() {
        switch (this) {
            case AUTHORIZER_TYPE_NONE: return 0;
            case AUTHORIZER_TYPE_YAHOO: return R.drawable.yahoo_logo;
            case AUTHORIZER_TYPE_TWITTER: return R.drawable.twitter_logo;
            case AUTHORIZER_TYPE_WEIBO: return R.drawable.sina_weibo;
            case AUTHORIZER_TYPE_QQ: return R.drawable.qq_logo_2;
            case AUTHORIZER_TYPE_RENREN: return R.drawable.renren_logo;
            case AUTHORIZER_TYPE_MICROSOFT: return R.drawable.ms_logo;
            case AUTHORIZER_TYPE_GOOGLE_ACCOUNT_MANAGER:
            case AUTHORIZER_TYPE_GOOGLE: return R.drawable.gplus_logo;
            case AUTHORIZER_TYPE_FACEBOOK: return R.drawable.f_logo;
            case AUTHORIZER_TYPE_FACEBOOK_SDK: return R.drawable.f_logo;
            case AUTHORIZER_TYPE_QIYO: return R.drawable.qiyo_logo;
            case AUTHORIZER_TYPE_AMAZON:return R.drawable.amazon_logo;
        }
        return 0;
    }

    /**
     * NONE has no vendor code. Codes are not unique: both Google types give "GL" and both Facebook
     * types give "FB".
     */
    public String getVendorCode() {
        switch (this) {
            case AUTHORIZER_TYPE_NONE: return null;
            case AUTHORIZER_TYPE_YAHOO: return "YA";
            case AUTHORIZER_TYPE_TWITTER: return "TR";
            case AUTHORIZER_TYPE_WEIBO: return "WB";
            case AUTHORIZER_TYPE_QQ: return "QQ";
            case AUTHORIZER_TYPE_RENREN: return "RR";
            case AUTHORIZER_TYPE_MICROSOFT: return "MS";
            case AUTHORIZER_TYPE_GOOGLE_ACCOUNT_MANAGER:

            case AUTHORIZER_TYPE_GOOGLE: return "GL";
            case AUTHORIZER_TYPE_FACEBOOK: return "FB";
            case AUTHORIZER_TYPE_FACEBOOK_SDK: return "FB";
            case AUTHORIZER_TYPE_QIYO: return "QY";
            case AUTHORIZER_TYPE_AMAZON: return "AM";
        }
        return null;
    }

    /**
     * Returns the first match in declaration order, so "GL" gives AUTHORIZER_TYPE_GOOGLE and "FB"
     * gives AUTHORIZER_TYPE_FACEBOOK; the account-manager and SDK types are never returned. Null
     * or unknown codes give null.
     */
    public static AuthorizerType getAuthorizerTypeByVendorCode(String vendorCode){
        if (vendorCode != null) {
            for (AuthorizerType type : AuthorizerType.values()) {
                if (vendorCode.equals(type.getVendorCode())) {
                    return type;
                }
            }
        }

        return null;
    }
}
