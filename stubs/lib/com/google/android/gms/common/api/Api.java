/* Stand-in for Google Play services (not served by any registry): an API a GoogleApiClient is
 * built with, and the type of its options. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
