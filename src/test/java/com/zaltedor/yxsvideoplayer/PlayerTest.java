/*
 * Starts DemoMovieView on a file Uri and follows it from setup to destroy. The test expects a
 * banner first in the layout root, the path stored in PlayerSettings, and a renderer that runs
 * until the activity is destroyed. Pause and resume should switch activityResumed, and back should
 * finish the activity and show the interstitial.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaltedor.yxsvideoplayerdemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Before
    public void enoughMemoryForTheInterstitial() {
        // The ad stub keeps the forced error in a static field, so null here undoes a failure set
        // by an earlier test and lets the ads load.
        AdRequest.failLoadsWith(null);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 512 * 1024 * 1024 = 536870912 bytes; the L suffix keeps the product in long arithmetic.
        memoryInfo.availMem = 512L * 1024 * 1024;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
    }

    @Test
    public void playsTheFileWithBannerAboveAndInterstitialOnBack() throws Exception {
        Intent intent = new Intent("com.zaltedor.yxsvideoplayerdemo.action.VIEW",
                Uri.parse("file:///sdcard/Movies/film.mp4"));
        ActivityController<DemoMovieView> controller =
                Robolectric.buildActivity(DemoMovieView.class, intent).setup();
        DemoMovieView activity = controller.get();
        // The stub ads answer their loads through posts to the main looper, and this runs them, so
        // the interstitial counts as loaded before back is pressed.
        ShadowLooper.idleMainLooper();

        LinearLayout root = activity.findViewById(R.id.video_view_root);
        assertTrue(root.getChildAt(0) instanceof AdView);
        assertEquals("/sdcard/Movies/film.mp4", PlayerSettings.fileName);
        assertEquals("/sdcard/Movies/film.mp4", PlayerSettings.getCurrentFilePath());
        // the surface view runs the player's renderer once its surface exists
        Field renderer = CustomGLSurfaceView.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        // renderer is a private field, read by reflection; renaming it breaks this line.
        VideoRenderer videoRenderer = (VideoRenderer) renderer.get(activity.findViewById(R.id.video_surface));
        assertFalse(videoRenderer.isStopRequested());

        controller.pause();
        assertFalse(activity.playerController.activityResumed);
        controller.resume();
        assertTrue(activity.playerController.activityResumed);

        // The interstitial stub draws itself as an AlertDialog, which getLatestDialog then finds.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
        assertTrue("leaving the player stops the render thread", videoRenderer.isStopRequested());
    }
}
