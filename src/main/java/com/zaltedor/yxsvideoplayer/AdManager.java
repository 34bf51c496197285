/*
 * Creates and drives a banner AdView and an optional interstitial, and sends DemoService actions
 * to pause, restart or terminate as ads open, close or keep failing. createBannerView() builds the
 * banner hidden, installs a listener and sends the first request. The listener shows the banner on
 * success. On failure it hides the banner and either queues a reload on the shared Handler five
 * seconds later or asks DemoService to terminate. retryCount, adView and the Handler are shared
 * between the listener and the queued runnables, and destroy() detaches the listeners and drops
 * the banner.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.fu;
import com.google.android.gms.internal.gp;
import com.google.android.gms.internal.rc;

public final class AdManager {

    /**
     * Counts delayed reloads made after network errors (code 2). It is reset to 0 when a banner is
     * created and on every successful load.
     */
    int retryCount = 0;
    /**
     * Cleared by loadInterstitial() and set to true by InterstitialAdListener.onAdOpened().
     */
    boolean interstitialShown = false;
    InterstitialAd interstitial;
    // The request that loadInterstitial() has sent, null before.
    AdRequest pendingRequest;
    /**
     * Built with no Looper argument, so it is bound to the thread that constructs AdManager; the
     * delayed reloads run there.
     */
    final Handler handler = new Handler();
    AdView adView;

    /**
     * Holds the lock on gp.a while checking mobileAds.b, so only a constructor that finds
     * mobileAds.b still null makes the setup calls; later ones return at once. A RemoteException
     * is caught and passed to rc.a(5) instead of propagating.
     */
    public AdManager(Context applicationContext, String appId) {
        // one-time initialization of the shared ads state
        gp mobileAds = gp.a();
        synchronized (gp.a) {
            if (mobileAds.b != null) {
                return;
            }
            try {
                mobileAds.b = fu.b().a(applicationContext);
                mobileAds.b.b();
                if (appId != null) {
                    mobileAds.b.a(appId);
                }
            } catch (RemoteException e) {
                rc.a(5);
            }
        }
    }

    /**
     * Every call builds a new request and adds the emulator as a test device.
     */
    static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        return builder.build();
    }

    /**
     * Maps reason 10 to the extra 900 and any other reason to 999. For example, giving up on
     * network errors sends 900, and an unhandled error code sends 999.
     */
    static void requestTerminate(Context context, int reason) {
        Intent intent = new Intent(context, DemoService.class);
        intent.setAction("com.zaltedor.yxsvideoplayer.demo.action.terminate");
        intent.putExtra("reason", reason == 10 ? 900 : 999);
        context.startService(intent);
    }

    public final View createBannerView(final Context context, AdSize admobAdSize, String admobAppId)
    {
        // The banner stays GONE until the listener's onAdLoaded() makes it visible. onAdLoaded()
        // also resets the retry counter.
        retryCount = 0;
        adView = new AdView(context);
        adView.setAdSize(admobAdSize);
        adView.setAdUnitId(admobAppId);
        
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                retryCount = 0;
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    if (interstitial != null && !interstitial.isLoaded()) {
                        loadInterstitial();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                new StringBuilder("onAdFailedToLoad(").append(errorCode).append(")");
                // any failure hides the banner
                if (adView != null) {
                    // Queued callbacks are cleared first, so at most one reload is pending after
                    // each failure.
                    handler.removeCallbacksAndMessages(null);
                    adView.setVisibility(View.GONE);

                    switch (errorCode) {
                        // In the Mobile Ads SDK, 2 is the network error. Retries are counted: with
                        // retryCount 0 to 3 a reload is queued, and that reload increments the
                        // count. After the initial failure and four failed retries, the fifth
                        // failure finds retryCount 4 and calls requestTerminate(context, 10).
                        case 2:
                            if (retryCount < 4) {
                                handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adView != null) {
                                                retryCount++;
                                                adView.loadAd(buildAdRequest());
                                            }
                                        }
                                    },
                                    // 5 seconds
                                    5000);
                            } else {
                                // give up after repeated failures
                                requestTerminate(context, 10);
                            }
                            break;
                        // Codes 3 (no fill) and 0 (internal error) reload after five seconds
                        // without touching retryCount, so they retry without limit.
                        case 3:
                        case 0:
                            handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adView != null) {
                                            adView.loadAd(buildAdRequest());
                                        }
                                    }
                                },
                                // 5 seconds
                                5000);

                            break;
                        // Any other code, such as 1 for an invalid request, ends the demo at once
                        // with reason 11, sent as 999.
                        default: {
                            requestTerminate(context, 11);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the banner pauses the demo; onAdClosed() below restarts it.
                Intent intent = new Intent(context, DemoService.class);
                intent.setAction("com.zaltedor.yxsvideoplayer.demo.action.pause");
                context.startService(intent);
            }

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(context, DemoService.class);
                intent.setAction("com.zaltedor.yxsvideoplayer.demo.action.restart");
                context.startService(intent);
            }
        });

        // The listener is installed before this first loadAd(), so the result of the initial
        // request is not missed.
        adView.setVisibility(View.GONE);
        retryCount = 0;

        if (adView != null) {
            adView.loadAd(buildAdRequest());
        }

        return adView;
    }

    public final void resume() {
        if (adView != null) adView.resume();
    }

    public final void pause() {
        if (adView != null) adView.pause();
    }

    public final void destroy() {
        if (adView != null) {
            // The listener is detached before destroy(), so no callback touches the banner during
            // teardown. Queued reloads are dropped as well.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
            // The queued reload runnables also check adView for null, so one that fires after this
            // point does nothing.
            handler.removeCallbacksAndMessages(null);
        }
        if (interstitial != null) {
            interstitial.setAdListener(null);
            interstitial = null;
        }
    }

    public final void loadInterstitial()
    {
        // The flag is reset even when no interstitial exists and nothing is loaded.
        interstitialShown = false;
        if (interstitial != null) {
            // Each call replaces pendingRequest with a fresh request.
            pendingRequest = buildAdRequest();
            interstitial.loadAd(pendingRequest);
        }
    }

    public final boolean showInterstitial()
    {
        // Returns true only when interstitial.isLoaded() is true and interstitial.show() has been
        // called.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }
}
