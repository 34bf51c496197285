/*
 * Stand-in for the ad service's shared state (short name gp; the ad service is not rebuilt here).
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

public final class gp {
    /** The lock. */
    public static final Object a = new Object();
    private static gp instance;

    /** The initialised service, once made. */
    public Settings b;

    /** The shared instance. */
    public static gp a() {
        synchronized (a) {
            if (instance == null) {
                instance = new gp();
            }
            return instance;
        }
    }

    public static final class Settings {
        /** Initialise. */
        public void b() throws RemoteException {
        }

        /** The app id. */
        public void a(String appId) throws RemoteException {
        }
    }
}
