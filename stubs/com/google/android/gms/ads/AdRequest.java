/*
 * Stand-in for the ad service's AdRequest (the ad service is not rebuilt here). No network is
 * called: a load answers as loaded, unless a test has called failLoadsWith().
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private static Integer loadError = null;

    /** For tests: the next loads fail with that error code (null: they load again). */
    public static void failLoadsWith(Integer errorCode) {
        loadError = errorCode;
    }

    /** Answers a load through the listener, as the ad service would: later, on the main thread. */
    static void answer(final AdListener listener, final Runnable onLoaded) {
        final Integer error = loadError;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    onLoaded.run();
                }
                if (listener != null) {
                    if (error == null) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(error);
                    }
                }
            }
        });
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
