package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * A load failure only builds a log string and is never retried. onAdOpened() marks the interstitial
 * shown and pauses the demo. onAdClosed() restarts it.
 */
final class InterstitialAdListener extends AdListener {
    final AdManager adManager;
    final Context context;

    InterstitialAdListener(AdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        new StringBuilder("Interstitial: onAdFailedToLoad(").append(errorCode).append(")");
    }

    @Override
    public final void onAdOpened() {
        adManager.interstitialShown = true;
        Intent intent = new Intent(context, DemoService.class);
        intent.setAction("com.zaltedor.yxsvideoplayer.demo.action.pause");
        context.startService(intent);
    }

    @Override
    public final void onAdClosed() {
        Intent intent = new Intent(context, DemoService.class);
        intent.setAction("com.zaltedor.yxsvideoplayer.demo.action.restart");
        context.startService(intent);
    }
}
