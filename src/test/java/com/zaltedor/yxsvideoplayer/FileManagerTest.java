/*
 * Tests the file helpers and the scan of FileManager against a temporary folder of six files and
 * one directory. Before each test, folderOfFiles builds the folder and collects in videos the
 * paths that isVideoFile accepts, in listFiles order. It also clears the static played set and
 * applies playback mode 1 with the first video. playedFiles and PlayerSettings are static and
 * outlive a test, so a test that changes them sets them back, as fileKinds does with
 * audioPlaybackMode.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The folder's videos in the order that the play-next order starts from: the file system's. */
    private final List<String> videos = new ArrayList<>();

    @Before
    public void folderOfFiles() throws Exception {
        for (String name : new String[] {"a.mp4", "b.MKV", "c.avi", "notes.txt", "song.mp3", "d.mov"}) {
            folder.newFile(name);
        }
        // A directory whose name ends in a video extension: the isFile check below keeps it out of
        // videos, and the next-file test expects getNextFile never to return it.
        folder.newFolder("sub.mp4");
        for (File file : folder.getRoot().listFiles()) {
            if (file.isFile() && FileManager.isVideoFile(file.getName())) {
                videos.add(file.getAbsolutePath());
            }
        }
        // Without this clear, files marked played by an earlier test would be skipped here.
        FileManager.playedFiles.clear();
        PlayerSettings.videoPlaybackMode = 1;
        PlayerSettings.applySettings(videos.get(0));
    }

    @Test
    public void nextPlaysEachVideoOnceFromTheCurrentFile() {
        // Four videos: a.mp4, b.MKV (an upper-case extension still counts), c.avi and d.mov;
        // notes.txt, song.mp3 and the folder sub.mp4 are left out.
        assertEquals(4, videos.size());
        String current = videos.get(0);
        for (int i = 1; i < videos.size(); i++) {
            current = FileManager.getNextFile(current);
            assertEquals(videos.get(i), current);
        }
        // Once every video has been played, the next call gives the empty string and is expected
        // to empty the played set, so a new round starts again from videos.get(1).
        assertEquals("all played", "", FileManager.getNextFile(current));
        assertTrue(FileManager.playedFiles.isEmpty());
        assertEquals(videos.get(1), FileManager.getNextFile(videos.get(0)));
    }

    @Test
    public void previousWrapsAroundAndKnowsNoFileOutsideTheFolder() {
        // Previous wraps around: before index 0 comes the last video, index 3. A path that is not
        // in the folder gives the empty string.
        assertEquals(videos.get(3), FileManager.getPreviousFile(videos.get(0)));
        assertEquals(videos.get(1), FileManager.getPreviousFile(videos.get(2)));
        assertEquals("", FileManager.getPreviousFile(new File(folder.getRoot(), "gone.mp4").getPath()));
    }

    @Test
    public void fileKinds() {
        assertTrue(FileManager.isVideoFile("/x/Film.MP4"));
        assertFalse(FileManager.isVideoFile(""));
        assertFalse(FileManager.isVideoFile("/x/song.mp3"));
        assertTrue(FileManager.isAudioFile("/x/song.mp3"));
        assertTrue(FileManager.isSubtitleFile("/x/film.srt"));
        assertFalse(FileManager.isSubtitleFile("/x/film.mp4"));
        // The mp3 takes audioPlaybackMode, and the mkv takes the video mode 1 set in
        // folderOfFiles.
        PlayerSettings.audioPlaybackMode = 2;
        assertEquals(2, FileManager.getPlaybackMode("/x/song.mp3"));
        assertEquals(1, FileManager.getPlaybackMode("/x/film.mkv"));
        PlayerSettings.audioPlaybackMode = 1;
    }

    @Test
    public void scanTellsItsCallbacksTheResultOnce() {
        // here the player's libraries cannot load, so the scan ends at once with false
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileManager manager = FileManager.getInstance();
        List<Boolean> results = new ArrayList<>();
        manager.callbacks.add(results::add);
        assertTrue(manager.startScan(RuntimeEnvironment.getApplication()));
        // The background work already ran inside startScan, and idling the main looper delivers
        // its result to the callback.
        ShadowLooper.idleMainLooper();
        // Exactly one false, and the callback list is emptied after delivery, so a callback hears
        // only the scan it was added for.
        assertEquals(List.of(false), results);
        assertTrue(manager.callbacks.isEmpty());
        assertTrue("the next scan may start", manager.startScan(RuntimeEnvironment.getApplication()));
        ShadowLooper.idleMainLooper();
        // The second scan had no callback, so results still holds one entry.
        assertEquals(1, results.size());
    }
}
