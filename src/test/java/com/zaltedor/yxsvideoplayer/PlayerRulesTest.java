/*
 * Checks how VideoRenderer turns the PlayerSettings indices into buffer sizes and an output mode,
 * and how AudioThread sizes, drains and releases its track. rendererValue reads private static int
 * fields of VideoRenderer by reflection, so renaming one of them makes a test fail with
 * NoSuchFieldException. The @After step restores the settings and reapplies them, because both
 * classes keep static state across tests.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private static int rendererValue(String name) throws Exception {
        Field field = VideoRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    @After
    public void defaults() {
        PlayerSettings.demuxBufferMinIndex = 0;
        PlayerSettings.demuxBufferMidIndex = 13;
        PlayerSettings.videoOutputMode = 2;
        // The renderer keeps its own copies, so restoring the settings alone would not reset them
        // for the next test.
        VideoRenderer.UpdateValuesFromSettings();
    }

    @Test
    public void rendererTakesTableIndicesAndKeepsTheLastValueForOutOfRange() throws Exception {
        VideoRenderer.UpdateValuesFromSettings();
        // Indices 0 and 13 give 51200 + 3072000 + 262144 = 3385344 bytes in total, the same figure
        // the next line expects for the audio buffer.
        assertEquals(51200 + 3072000 + 262144, rendererValue("demuxBufferTotal"));
        assertEquals(3385344, rendererValue("audioBufferTotal"));
        assertEquals(2, VideoRenderer.videoOutputMode);

        // Indices 12 and 21 are expected to give 2048 KiB for min and 20000 KiB for mid, and mode
        // 0 to pass through unchanged.
        PlayerSettings.demuxBufferMinIndex = 12;
        PlayerSettings.demuxBufferMidIndex = 21;
        PlayerSettings.videoOutputMode = 0;
        VideoRenderer.UpdateValuesFromSettings();
        assertEquals(2048 * 1024, rendererValue("demuxBufferMin"));
        assertEquals(20000 * 1024, rendererValue("demuxBufferMid"));
        assertEquals(0, VideoRenderer.videoOutputMode);

        // Min index 13, mid index -1 and output mode 3 are expected to leave the same values as
        // the update before: 2048 KiB, 20000 KiB and mode 0.
        PlayerSettings.demuxBufferMinIndex = 13;
        PlayerSettings.demuxBufferMidIndex = -1;
        PlayerSettings.videoOutputMode = 3;
        VideoRenderer.UpdateValuesFromSettings();
        assertEquals(2048 * 1024, rendererValue("demuxBufferMin"));
        assertEquals(20000 * 1024, rendererValue("demuxBufferMid"));
        assertEquals(0, VideoRenderer.videoOutputMode);
    }

    @Test
    public void audioBufferHasItsMarginAndQueuedBytesFollowThePlayedFrames() {
        AudioThread audio = new AudioThread();
        // Asks for 1 MiB and expects 25 percent more: 1048576 * 1.25 = 1310720 bytes, which is
        // also the length of getBuffer.
        int size = audio.initAudio(44100, 2, 1, 1 << 20);
        assertEquals((int) ((1 << 20) * 1.25f), size);
        assertEquals(size, audio.getBuffer().length);
        // The second call's arguments are ignored and the first size comes back, so the track made
        // by the first call stays in use.
        assertEquals("a second init keeps the track", size, audio.initAudio(8000, 1, 0, 1));

        // the test track plays each frame as soon as it is written: nothing stays queued
        audio.fillBuffer();
        audio.fillBuffer();
        assertEquals(0, audio.getNumOfBytesInAudioTrack());
        audio.deinitAudio();
        assertEquals(0, audio.getNumOfBytesInAudioTrack());
        // After deinitAudio, fillBuffer is expected to return 1.
        assertEquals(1, audio.fillBuffer());
    }

    @Test
    public void deinitReleasesTheTrackOnlyOutsideTheCallsThatHoldIt() throws Exception {
        AudioThread audio = new AudioThread();
        audio.initAudio(44100, 2, 1, 8192);
        Thread deinit = new Thread(audio::deinitAudio);
        synchronized (audio) {
            // as pauseAudioPlayback, resumeAudioPlayback and setVolume do while they use the track
            deinit.start();
            // The 300 ms join gives deinit time to reach the track, but it must wait for the
            // monitor held here, so resume still finds the track and returns 1.
            deinit.join(300);
            assertEquals("the track is still there", 1, audio.resumeAudioPlayback());
        }
        deinit.join();
        // Once the monitor is free, deinit completes and resume returns 0, the answer when there
        // is no track.
        assertEquals(0, audio.resumeAudioPlayback());
    }
}
