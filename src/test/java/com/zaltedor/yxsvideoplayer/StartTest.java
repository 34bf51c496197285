/*
 * Starts DemoMainActivity, expects a dialog saying CPU not supported, clicks its positive button
 * and checks that the activity finishes. It then takes the activity through pause, stop and
 * destroy.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsCpuNotSupportedAndItsButtonFinishes() {
        ActivityController<DemoMainActivity> controller =
                Robolectric.buildActivity(DemoMainActivity.class).setup();
        // Lets a dialog that was posted during setup appear before it is looked up.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog gives null when no dialog was shown, and this line would then fail
        // with a NullPointerException.
        assertEquals("CPU not supported", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        // pausing and destroying without the ads and the demo client does not crash
        controller.pause().stop().destroy();
    }
}
