/*
 * Checks AdManager's banner and interstitial handling under Robolectric, advancing the main looper
 * by hand. AdRequest.failLoadsWith makes later ad loads fail with a given error code, and the
 * After method turns that off so every test starts with loads that succeed. A failure that ends
 * the demo shows up as a terminate intent started toward DemoService, which terminateReason reads.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdManager manager = new AdManager(activity, "app");
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void loadsSucceedAgain() {
        // Passing null makes loads succeed again for the next test.
        AdRequest.failLoadsWith(null);
    }

    /** The reason of the terminate action sent to DemoService, or null when none was sent. */
    private Integer terminateReason() {
        // Each call consumes one started-service intent, so successive calls see successive
        // starts.
        Intent intent = application.getNextStartedService();
        if (intent == null) {
            return null;
        }
        assertEquals("com.zaltedor.yxsvideoplayer.demo.action.terminate", intent.getAction());
        // Returns -1 when the intent carries no reason extra.
        return intent.getIntExtra("reason", -1);
    }

    private View failingBanner(int errorCode) {
        AdRequest.failLoadsWith(errorCode);
        View banner = manager.createBannerView(activity, AdSize.BANNER, "unit");
        // Runs the first load, so the returned banner has already failed once.
        ShadowLooper.idleMainLooper();
        return banner;
    }

    @Test
    public void bannerShowsWhenLoaded() {
        View banner = manager.createBannerView(activity, AdSize.BANNER, "unit");
        // The banner stays hidden until the load result arrives on the main looper.
        assertEquals(View.GONE, banner.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void fiveNetworkErrorsInARowTerminateWithReason900() {
        View banner = failingBanner(2);
        assertEquals(View.GONE, banner.getVisibility());
        // With error 2, the first failure and its retries in the first 15 seconds stay under the
        // limit, so no terminate is sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull("four retries are allowed", terminateReason());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // By 25 seconds the fifth failure in a row has sent terminate with reason 900.
        assertEquals(Integer.valueOf(900), terminateReason());
    }

    @Test
    public void noFillRetriesWithoutEndAndOtherErrorsTerminateWithReason999() {
        failingBanner(3);
        // With error 3 the banner keeps retrying for a full minute without ever terminating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(terminateReason());
        // Stops the first banner's retries before the second case.
        manager.destroy();

        failingBanner(1);
        // Error 1 terminates after the first failure, with reason 999.
        assertEquals(Integer.valueOf(999), terminateReason());
    }

    @Test
    public void interstitialPausesAndRestartsTheDemo() {
        manager.interstitial = new InterstitialAd(activity);
        manager.interstitial.setAdListener(new InterstitialAdListener(manager, activity));
        manager.loadInterstitial();
        ShadowLooper.idleMainLooper();

        assertTrue(manager.showInterstitial());
        assertTrue(manager.interstitialShown);
        // Showing the interstitial sends pause to DemoService, and dismissing the ad dialog sends
        // restart.
        assertEquals("com.zaltedor.yxsvideoplayer.demo.action.pause", application.getNextStartedService().getAction());
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("com.zaltedor.yxsvideoplayer.demo.action.restart", application.getNextStartedService().getAction());
    }
}
