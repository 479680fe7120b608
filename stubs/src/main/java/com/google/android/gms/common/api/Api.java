// Stand-in for Google Play services Games (not served, see Games): an API added to a client.
package com.google.android.gms.common.api;

public final class Api {
}
