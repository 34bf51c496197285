/*
 * Exercises three video lists over the media table, which is filled and queried with
 * CustomMediaProviderTest's insert and count helpers: the tab fragment inside a host activity, the
 * camera list and the excluded list. Each row is inserted with a path, a Camera or Video value and
 * an excluded flag of 0 or 1, and each list is expected to show only the rows that fit it. Loaders
 * fill the lists on a background thread, so every row count goes through list(), which polls until
 * the adapter holds the wanted number.
 */
package com.zaltedor.yxsvideoplayer;

import static com.zaltedor.yxsvideoplayer.CustomMediaProviderTest.VIDEO;
import static com.zaltedor.yxsvideoplayer.CustomMediaProviderTest.count;
import static com.zaltedor.yxsvideoplayer.CustomMediaProviderTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /** A host of the video tabs that places an extra view below them, as DemoMainActivity does. */
    public static class TabsHost extends FragmentActivity implements MainActivity.VideoTabFragment.ExtraViewProvider {
        /**
         * Kept in a field so the test can check by identity that the tab fragment placed this very
         * view second in its column.
         */
        final View extraView = new View(RuntimeEnvironment.getApplication());

        @Override
        public View getExtraView() {
            return extraView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The tag videos is how the test finds this fragment again.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainActivity.VideoTabFragment(), "videos").commit();
        }
    }

    /** The list, once its loader has delivered that many rows (loaders load on a background thread). */
    private static ListView list(FragmentManager manager, int id, int rows) throws InterruptedException {
        ListView list = null;
        // Up to 200 rounds with a 10 ms sleep after the first, about 2 s in all. The fragment and
        // its ListView are looked up again each round because they may only appear after the main
        // looper runs. If the count never matches, the last list is returned, and the caller's
        // assertEquals reports the real count.
        for (int i = 0; i < 200 && (list == null || list.getAdapter().getCount() != rows); i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            ShadowLooper.idleMainLooper();
            list = ((ListFragment) manager.findFragmentById(id)).getListView();
        }
        return list;
    }

    private static ListView list(FragmentActivity activity, int rows) throws InterruptedException {
        return list(activity.getSupportFragmentManager(), android.R.id.content, rows);
    }

    @Test
    public void tabsListAllVideosAndCameraVideosAboveTheExtraView() throws Exception {
        // One Camera row and one Video row, neither excluded: the first tab should list both and
        // the camera tab only the first.
        insert("/sdcard/DCIM/Camera/a.mp4", "Camera", 0);
        insert("/sdcard/Movies/b.mp4", "Video", 0);
        TabsHost host = Robolectric.buildActivity(TabsHost.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment tabs = host.getSupportFragmentManager().findFragmentByTag("videos");
        LinearLayout column = (LinearLayout) tabs.getView();
        // Child 0 of the column is the TabHost, cast below, and child 1 is the host's extra view.
        assertSame(host.extraView, column.getChildAt(1));
        FragmentManager children = tabs.getChildFragmentManager();
        // The tabs keep their lists in the child fragment manager, in realtabcontent, under the
        // tags tab1 and tab2.
        assertEquals(2, list(children, com.zaltedor.base.R.id.realtabcontent, 2).getAdapter().getCount());
        assertTrue(((ListFragment) children.findFragmentByTag("tab1")).getView().isAttachedToWindow());

        ((TabHost) column.getChildAt(0)).setCurrentTab(1);
        // After switching to tab index 1, the same container holds the camera fragment, showing
        // only the Camera row.
        assertEquals(1, list(children, com.zaltedor.base.R.id.realtabcontent, 1).getAdapter().getCount());
        assertTrue(children.findFragmentByTag("tab2") instanceof CameraActivity.CameraFragment);
    }

    @Test
    public void cameraListPlaysAndExcludes() throws Exception {
        // parseId takes the row id from the Uri that insert returns; later it serves as the list
        // item id.
        long camera1 = ContentUris.parseId(insert("/sdcard/DCIM/Camera/a.mp4", "Camera", 0));
        insert("/sdcard/DCIM/Camera/b.mp4", "Camera", 0);
        insert("/sdcard/Movies/c.mp4", "Video", 0);
        // d.mp4 is a Camera row that is already excluded, so the list shows two of the four rows.
        insert("/sdcard/DCIM/Camera/d.mp4", "Camera", 1);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ListView list = list(activity, 2);
        assertEquals(2, list.getAdapter().getCount());

        // A click on the first row should start DemoMovieView with the player's VIEW action and a
        // file Uri of a.mp4.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoMovieView.class.getName(), play.getComponent().getClassName());
        assertEquals("com.zaltedor.yxsvideoplayerdemo.action.VIEW", play.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/Camera/a.mp4")), play.getData());

        // The long click opens a dialog whose item 0 should exclude camera1: its flag turns to 1
        // and the list drops to one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, camera1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, count(ContentUris.withAppendedId(VIDEO, camera1), "excluded == 1"));
        assertEquals(1, list(activity, 1).getAdapter().getCount());

        // Menu item id 1 should open ExcludedFileList.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(ExcludedFileList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void excludedListPutsCheckedRowsBackWhenPaused() throws Exception {
        // Two excluded rows and one listed row; only back gets checked in the list.
        insert("/sdcard/Movies/kept.mp4", "Video", 1);
        long back = ContentUris.parseId(insert("/sdcard/Movies/back.mp4", "Video", 1));
        insert("/sdcard/Movies/listed.mp4", "Video", 0);

        ActivityController<ExcludedFileList> controller =
                Robolectric.buildActivity(ExcludedFileList.class).setup();
        ListView list = list(controller.get(), 2);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two rows is not fixed, so the position of back is found from its item
        // id.
        int position = list.getAdapter().getItemId(0) == back ? 0 : 1;
        list.performItemClick(null, position, back);

        // Checked rows are written back only on pause: back then has excluded 0, which together
        // with listed makes two rows that are not excluded, while kept stays excluded.
        controller.pause();
        assertEquals(1, count(ContentUris.withAppendedId(VIDEO, back), "excluded == 0"));
        assertEquals(2, count(VIDEO, "excluded == 0"));
    }
}
