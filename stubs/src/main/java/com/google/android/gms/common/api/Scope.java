// Stand-in for Google Play services Games (not served, see Games): an OAuth scope asked by a client.
package com.google.android.gms.common.api;

public final class Scope {
}
