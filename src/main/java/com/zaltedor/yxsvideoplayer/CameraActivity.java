/*
 * Shows one video-list fragment limited to entries whose videoholder is 'Camera', and adds it to
 * the content view only on first creation.
 */
package com.zaltedor.yxsvideoplayer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class CameraActivity extends FragmentActivity {
    private static final String TAG = "b";

    public static class CameraFragment extends BaseVideoFragment {
        @Override
        public final void applyFilter(Bundle savedInstanceState) {
            // Assigned before super.applyFilter() runs, so the value is in place during that call.
            extraSelection = " AND videoholder == 'Camera'";
            super.applyFilter(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add the camera fragment only if the content view holds none yet
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the restored fragment is already attached, so this check
        // keeps a second copy from being added.
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            CameraFragment fragment = new CameraActivity.CameraFragment();
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
