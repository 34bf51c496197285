/*
 * Stand-in for the ad service's interstitial (the ad service is not rebuilt here): a plain dialog
 * that reports opened when shown and closed when dismissed.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a plain AlertDialog reading Ad, where the real interstitial opens a full-screen ad;
     * dismissing the dialog reports onAdClosed.
     */
    public void show() {
        loaded = false;
        final AdListener shownTo = listener;
        new AlertDialog.Builder(context)
                .setMessage("Ad")
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (shownTo != null) {
                            shownTo.onAdClosed();
                        }
                    }
                })
                .show();
        if (shownTo != null) {
            shownTo.onAdOpened();
        }
    }
}
