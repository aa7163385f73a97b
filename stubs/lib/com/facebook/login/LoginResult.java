/* Stand-in for the Facebook SDK (not served by any registry): a successful login. */
package com.facebook.login;

/**
 * Empty in this stub, unlike the SDK's LoginResult, which carries the access token and the granted
 * and denied permissions.
 */
public final class LoginResult {
}
