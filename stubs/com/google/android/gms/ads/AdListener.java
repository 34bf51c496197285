/*
 * Stand-in for the ad service's AdListener (the ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }
}
