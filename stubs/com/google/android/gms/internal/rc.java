/*
 * Stand-in for the ad service's logger (short name rc; the ad service is not rebuilt here).
 */
package com.google.android.gms.internal;

import android.util.Log;

public final class rc {
    /** Logs a failure at that log priority. */
    public static void a(int priority) {
        Log.println(priority, "Ads", "ads call failed");
    }
}
