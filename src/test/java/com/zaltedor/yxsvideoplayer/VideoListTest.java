package com.zaltedor.yxsvideoplayer;

import static com.zaltedor.yxsvideoplayer.CustomMediaProviderTest.VIDEO;
import static com.zaltedor.yxsvideoplayer.CustomMediaProviderTest.count;
import static com.zaltedor.yxsvideoplayer.CustomMediaProviderTest.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /** The list, once its loader has delivered that many rows (loaders load on a background thread). */
    private static ListView list(android.app.Activity activity, int rows) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter().getCount() != rows); i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            ShadowLooper.idleMainLooper();
            list = ((ListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getListView();
        }
        return list;
    }

    @Test
    public void cameraListPlaysAndExcludes() throws Exception {
        long camera1 = ContentUris.parseId(insert("/sdcard/DCIM/Camera/a.mp4", "Camera", 0));
        insert("/sdcard/DCIM/Camera/b.mp4", "Camera", 0);
        insert("/sdcard/Movies/c.mp4", "Video", 0);
        insert("/sdcard/DCIM/Camera/d.mp4", "Camera", 1);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ListView list = list(activity, 2);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoMovieView.class.getName(), play.getComponent().getClassName());
        assertEquals("com.zaltedor.yxsvideoplayerdemo.action.VIEW", play.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/Camera/a.mp4")), play.getData());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, camera1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, count(ContentUris.withAppendedId(VIDEO, camera1), "excluded == 1"));
        assertEquals(1, list(activity, 1).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(1);
        assertEquals(ExcludedFileList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void excludedListPutsCheckedRowsBackWhenPaused() throws Exception {
        insert("/sdcard/Movies/kept.mp4", "Video", 1);
        long back = ContentUris.parseId(insert("/sdcard/Movies/back.mp4", "Video", 1));
        insert("/sdcard/Movies/listed.mp4", "Video", 0);

        ActivityController<ExcludedFileList> controller =
                Robolectric.buildActivity(ExcludedFileList.class).setup();
        ListView list = list(controller.get(), 2);
        assertEquals(2, list.getAdapter().getCount());
        int position = list.getAdapter().getItemId(0) == back ? 0 : 1;
        list.performItemClick(null, position, back);

        controller.pause();
        assertEquals(1, count(ContentUris.withAppendedId(VIDEO, back), "excluded == 0"));
        assertEquals(2, count(VIDEO, "excluded == 0"));
    }
}
