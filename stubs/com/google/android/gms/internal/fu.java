/*
 * Stand-in for the ad service's factory (short name fu; the ad service is not rebuilt here).
 */
package com.google.android.gms.internal;

import android.content.Context;

public final class fu {
    private static final fu instance = new fu();

    public static fu b() {
        return instance;
    }

    /** Makes the service state of gp.b. */
    public gp.Settings a(Context context) {
        return new gp.Settings();
    }
}
