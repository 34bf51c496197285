/*
 * Looks up the launcher activity through the package manager, so the run follows whatever the
 * manifest declares, and starts it with setup(). It then drains the main looper. If a dialog is
 * showing, the run prints its title, message and positive button, clicks the button and prints
 * whether the activity is finishing; with no dialog it prints the decor view. It asserts nothing:
 * the printed lines are its result.
 */
package com.zaltedor.yxsvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command of the README: starts the activity that the manifest marks as launcher,
 * under Robolectric, and prints what the screen shows and what its button does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws IndexOutOfBoundsException when no activity of this package answers MAIN
        // with LAUNCHER.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        System.out.println("launcher: " + launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Runs work posted during setup, such as showing a dialog, before the screen is read.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            System.out.println("screen: " + activity.getWindow().getDecorView());
            return;
        }
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        System.out.println("dialog title:   " + shadowOf(dialog).getTitle());
        System.out.println("dialog message: " + shadowOf(dialog).getMessage());
        System.out.println("dialog button:  " + button.getText());
        button.performClick();
        // Runs what the click posted, so that isFinishing shows its effect.
        ShadowLooper.idleMainLooper();
        System.out.println("after a click on \"" + button.getText() + "\": activity finishing = "
                + activity.isFinishing());
    }
}
