/*
 * Runs a whole native playback session inside onDrawFrame(). The session initializes the native
 * and audio callbacks, plays the chosen file, and then moves to the next or previous file until an
 * exit is requested, playback is single-file, or no file remains; it ends by tearing down the same
 * callbacks. Settings are copied from PlayerSettings into static 0/1 flags and buffer sizes by
 * UpdateValuesFromSettings(), which the constructor calls. The notification methods post to the
 * Handler, so PlayerCallback runs on the thread that built the renderer. exitApp() and
 * videoPrepared() share two volatile flags, so an exit requested before or after preparation still
 * reaches nativeDone().
 */
package com.zaltedor.yxsvideoplayer;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VideoRenderer extends CustomGLSurfaceView.SurfaceRenderer {
    private static final String LOG_TAG = "VideoRenderer";

    /**
     * Each method is called from a runnable posted to the renderer's Handler, never directly from
     * the playback thread.
     */
    interface PlayerCallback {
        void onVideoPrepared();
        void onVideoSizeChanged(int w, int h);
        void onPlaybackCompleted();
        void onSeekCompleted();
        void onPlayerExit(int exitcode);
    }
    private PlayerCallback callback;

    // Set on the UI thread by exitApp() and on the player's thread by videoPrepared().
    private volatile boolean exitRequested = false;
    private volatile boolean videoPrepared = false;

    /**
     * Set to false in onDrawFrame() for playback modes 0 and 2, which stops the file loop after
     * the first file.
     */
    public Boolean keepPlaying = true;
    /**
     * Captured from PlayerSettings.fileName at construction, then advanced by
     * getNextFile()/getPreviousFile(). Each step is written back to PlayerSettings.fileName.
     */
    String currentFileName = PlayerSettings.fileName;
    public boolean fileChanged = false;
    /**
     * Passed to nativePlayerMain() as loopSelected. It is 1 only for playback mode 2.
     */
    private int loopMode = 0;

    private AudioThread audioThread = null;
    private final Handler handler = new Handler();

    /**
     * Twenty-two byte sizes, indices 0 to 21, from 51200 (50 KiB) to 20480000 (20000 KiB). Min
     * settings may use indices 0 to 12 (up to 2048 KiB), max settings 0 to 15 (up to 5000 KiB),
     * and mid settings the whole table.
     */
    private static final int[] BUFFER_SIZE_STEPS = {
        50*1024, 100*1024, 150*1024, 200*1024, 256*1024, 380*1024, 500*1024, 620*1024, 750*1024, 870*1024, 1024*1024, 1500*1024, 2048*1024,
        3000*1024, 4000*1024, 5000*1024, 8000*1024, 10000*1024, 12000*1024, 14000*1024, 15000*1024, 20000*1024
    };

    private static int hardwareDecode = 0;
    private static int deinterlace = 0;
    private static int nativeAudioEnabled = 1;
    private static int subtitlesEnabled = 0;

    /**
     * Defaults used until UpdateValuesFromSettings() runs. That method recomputes each Total as
     * the sum of its Min, Mid and Max.
     */
    private static int demuxBufferMin = 50 * 1024;
    private static int demuxBufferMid = 3 * 1000 * 1024;
    private static int demuxBufferTotal = 25600*1000;
    private static int demuxBufferMax = 512 * 1024;
    private static int audioBufferMin = 50 * 1024;
    private static int audioBufferMid = 3 * 1000 * 1024;
    private static int audioBufferTotal = 25600*1000;
    private static int audioBufferMax = 512 * 1024;

    public static int loopPlayback = 0;
    public static int audioEnabled = 1;
    public static int videoEnabled = 1;

    public static int audioOutputMode = 0;
    public static int audioMixMode = 0;
    public static int videoOutputMode = 2;

    /**
     * Turns PlayerSettings booleans into 0/1 ints and table indices into byte sizes. An
     * out-of-range mode or index leaves the previous value in place. Example: demux indices min 0,
     * mid 13 and max 4 give 51200, 3072000 and 262144, so demuxBufferTotal is 3385344.
     */
    public static void UpdateValuesFromSettings() {
        if (PlayerSettings.hardwareDecodeEnabled) {
            hardwareDecode = 1;
        }
        else {
            hardwareDecode = 0;
        }
        if (PlayerSettings.deinterlaceEnabled) {
            deinterlace = 1;
        }
        else {
            deinterlace = 0;
        }

        if (PlayerSettings.audioEnabled) {
            audioEnabled = 1;
        }
        else {
            audioEnabled = 0;
        }

        if (PlayerSettings.loopPlayback) {
            loopPlayback = 1;
        }
        else {
            loopPlayback = 0;
        }

        if (PlayerSettings.audioOutputMode >= 0 && PlayerSettings.audioOutputMode <= 2) {
            audioOutputMode = PlayerSettings.audioOutputMode;
        }

        // Mode 0 enables subtitles and every other mode disables them; nativeAudioMode below uses
        // the same inverted sense.
        if (PlayerSettings.subtitleMode == 0) {
            subtitlesEnabled = 1;
        }
        else {
            subtitlesEnabled = 0;
        }

        if (PlayerSettings.nativeAudioMode == 0) {
            nativeAudioEnabled = 1;
        }
        else {
            nativeAudioEnabled = 0;
        }

        if (PlayerSettings.videoOutputMode >= 0 && PlayerSettings.videoOutputMode <= 2) {
            videoOutputMode = PlayerSettings.videoOutputMode;
        }

        if (PlayerSettings.demuxBufferMinIndex >= 0 && PlayerSettings.demuxBufferMinIndex <= 12) {
            demuxBufferMin = BUFFER_SIZE_STEPS[PlayerSettings.demuxBufferMinIndex];
        }
        if (demuxBufferMin < 50 * 1024)
            demuxBufferMin = 50 * 1024;

        if (PlayerSettings.demuxBufferMidIndex >= 0 && PlayerSettings.demuxBufferMidIndex <= 21) {
            demuxBufferMid = BUFFER_SIZE_STEPS[PlayerSettings.demuxBufferMidIndex];
        }
        if (demuxBufferMid < 50*1024)
            demuxBufferMid = 1000 * 1024;

        if (PlayerSettings.demuxBufferMaxIndex >= 0 && PlayerSettings.demuxBufferMaxIndex <= 15) {
            demuxBufferMax = BUFFER_SIZE_STEPS[PlayerSettings.demuxBufferMaxIndex];
        }
        if (demuxBufferMax < 50*1024)
            demuxBufferMax = 256 * 1024;

        demuxBufferTotal = demuxBufferMin + demuxBufferMid + demuxBufferMax;

        if (PlayerSettings.audioBufferMinIndex >= 0 && PlayerSettings.audioBufferMinIndex <= 12) {
            audioBufferMin = BUFFER_SIZE_STEPS[PlayerSettings.audioBufferMinIndex];
        }
        if (audioBufferMin < 50 * 1024)
            audioBufferMin = 50 * 1024;

        if (PlayerSettings.audioBufferMidIndex >= 0 && PlayerSettings.audioBufferMidIndex <= 21) {
            audioBufferMid = BUFFER_SIZE_STEPS[PlayerSettings.audioBufferMidIndex];
        }
        if (audioBufferMid < 50*1024)
            audioBufferMid = 1000 * 1024;

        if (PlayerSettings.audioBufferMaxIndex >= 0 && PlayerSettings.audioBufferMaxIndex <= 15) {
            audioBufferMax = BUFFER_SIZE_STEPS[PlayerSettings.audioBufferMaxIndex];
        }
        if (audioBufferMax < 50*1024)
            audioBufferMax = 256 * 1024;

        audioBufferTotal = audioBufferMin + audioBufferMid + audioBufferMax;
    }

    /**
     * Settings are read once here; later changes to PlayerSettings only apply after another
     * UpdateValuesFromSettings() call.
     */
    VideoRenderer(PlayerCallback callback, AudioThread audiothread)
    {
        super();
        this.callback = callback;
        audioThread = audiothread;
        UpdateValuesFromSettings();
    }

    @Override
    protected void finalize() 
    {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        new StringBuilder("VideoRenderer.onSurfaceChanged() w=").append(width).append(", h=").append(height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeInitJavaCallbacks();
        audioThread.nativeAudioInitJavaCallbacks();
        // A nonzero return is failure. Both callback sets are deinitialized again before throwing,
        // so every init stays paired with a deinit.
        if (nativePlayerInit(FileManager
                        .findSystemFontPath(), 0, FileManager
                        .getTextSize(), PlayerSettings.debugPrint, nativeAudioEnabled) != 0) {
            nativeDeinitJavaCallbacks();
            audioThread.nativeAudioDeinitJavaCallbacks();
            throw new IllegalStateException("nativePlayerInit failed!");
        }

        new StringBuilder("Player Filename:").append(PlayerSettings.fileName);
        int mediaPlaybackMode = FileManager.getPlaybackMode(PlayerSettings.fileName);
        // Mode 0 plays one file with loopMode 0. Modes 1 and 3 keep playing through further files
        // with loopMode 0. Mode 2 plays one file with loopMode 1. Any other mode leaves
        // keepPlaying and loopMode as they were.
        switch (mediaPlaybackMode) {
            case 0:
                keepPlaying = false;
                // falls through
            case 1:
            case 3:
                this.loopMode = 0;
                break;
            case 2:
                this.loopMode = 1;
                keepPlaying = false;
                break;
            default:
                break;
        }
        int samplerate = 0;
        // Stays 0 unless useNativeSampleRate is set, in which case the device's native output rate
        // for the music stream is passed.
        if (PlayerSettings.useNativeSampleRate) {
            samplerate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        }
        int result = 0;
        // Anything isVideoFile() rejects counts as audio (type 1). That also sets the static
        // audioOutputMode to 0, which stays until the loop meets a video.
        boolean isVideoFile = FileManager.isVideoFile(PlayerSettings.fileName);
        int audioFileType = isVideoFile ? 0 : 1;
        if (audioFileType == 1)
        {
            // audio-only files always use audio output mode 0
            audioOutputMode = 0;
        }
        new StringBuilder("nativePlayerMain(NewPlayer.fileName:").append(PlayerSettings.fileName)
                .append(", loopselected:").append(loopMode).append(", audioFileType: ").append(audioFileType).append(");");

        // When isAudioFile() holds for type 1, or isSubtitleFile() for type 0, the file's first
        // line is passed as the filename and the audio buffer sizes are used. Otherwise the path
        // itself is passed with the demux buffer sizes.
        if (audioFileType == 1 && FileManager.isAudioFile(PlayerSettings.fileName))
        {
            String firstLine = FileManager.readFirstLine(PlayerSettings.fileName);

            result = nativePlayerMain(firstLine, PlayerSettings.hwAccelEnabled, PlayerSettings.seekTarget, samplerate, loopMode, audioFileType, hardwareDecode, nativeAudioEnabled, subtitlesEnabled, deinterlace,
                    audioBufferMin, audioBufferMid, audioBufferTotal, audioBufferMax, loopPlayback, audioEnabled, audioOutputMode, audioMixMode, videoOutputMode);
        }
        else if (audioFileType == 0 && FileManager.isSubtitleFile(PlayerSettings.fileName))
        {
            String firstLine = FileManager.readFirstLine(PlayerSettings.fileName);
          
            result = nativePlayerMain(firstLine, PlayerSettings.hwAccelEnabled, PlayerSettings.seekTarget, samplerate, loopMode, audioFileType, hardwareDecode, nativeAudioEnabled, subtitlesEnabled, deinterlace,
                    audioBufferMin, audioBufferMid, audioBufferTotal, audioBufferMax, loopPlayback, audioEnabled, audioOutputMode, audioMixMode, videoOutputMode);
        }
        else
        {
            result = nativePlayerMain(PlayerSettings.fileName, PlayerSettings.hwAccelEnabled, PlayerSettings.seekTarget, samplerate, loopMode, audioFileType, hardwareDecode, nativeAudioEnabled, subtitlesEnabled, deinterlace,
                    demuxBufferMin, demuxBufferMid, demuxBufferTotal, demuxBufferMax, loopPlayback, audioEnabled, audioOutputMode, audioMixMode, videoOutputMode);
        }
        // Cleared once the first file returns, before the loop picks further files.
        FileManager.playedFiles.clear();
        // configure the next
        while (!exitRequested && keepPlaying) {
            // result 100 selects the previous file, anything else the next one
            if (result == 100) {
                currentFileName = FileManager.getPreviousFile(currentFileName);
                PlayerSettings.fileName = currentFileName;
            } else {
                currentFileName = FileManager.getNextFile(currentFileName);
                PlayerSettings.fileName = currentFileName;
            }

            // fileChanged is set before the empty-name check, so it is true even when no further
            // file exists. An empty name ends the loop; exitRequested and keepPlaying are checked
            // before each further file.
            fileChanged = true;
            if (currentFileName.equals("")) {
                break;
            }
            new StringBuilder("nextFile before:").append(currentFileName);
            isVideoFile = FileManager.isVideoFile(currentFileName);
            audioFileType = isVideoFile ? 0 : 1;
            if (audioFileType == 1)
            {
                // audio-only files always use audio output mode 0
                audioOutputMode = 0;
            }
            else if (PlayerSettings.audioOutputMode >= 0 && PlayerSettings.audioOutputMode <= 2)
            {
                // a video after an audio file gets the configured mode back
                audioOutputMode = PlayerSettings.audioOutputMode;
            }
            new StringBuilder("nativePlayerMain(fileName:").append(currentFileName).append(", loopselected:").append(loopMode)
                    .append(", audioFileType: ").append(audioFileType).append(");");

            if (audioFileType == 1 && FileManager.isAudioFile(currentFileName))
            {
                String firstLine = FileManager.readFirstLine(currentFileName);
                result = nativePlayerMain(firstLine, PlayerSettings.hwAccelEnabled, PlayerSettings.seekTarget, samplerate, loopMode, audioFileType, hardwareDecode, nativeAudioEnabled, subtitlesEnabled, deinterlace,
                        audioBufferMin, audioBufferMid, audioBufferTotal, audioBufferMax, loopPlayback, audioEnabled, audioOutputMode, audioMixMode, videoOutputMode);
            }
            else if (audioFileType == 0 && FileManager.isSubtitleFile(currentFileName))
            {
                String firstLine = FileManager.readFirstLine(currentFileName);
                result = nativePlayerMain(firstLine, PlayerSettings.hwAccelEnabled, PlayerSettings.seekTarget, samplerate, loopMode, audioFileType, hardwareDecode, nativeAudioEnabled, subtitlesEnabled, deinterlace,
                        audioBufferMin, audioBufferMid, audioBufferTotal, audioBufferMax, loopPlayback, audioEnabled, audioOutputMode, audioMixMode, videoOutputMode);
            }
            else
            {
                result = nativePlayerMain(currentFileName, PlayerSettings.hwAccelEnabled, PlayerSettings.seekTarget, samplerate, loopMode, audioFileType, hardwareDecode, nativeAudioEnabled, subtitlesEnabled, deinterlace,
                    demuxBufferMin, demuxBufferMid, demuxBufferTotal, demuxBufferMax, loopPlayback, audioEnabled, audioOutputMode, audioMixMode, videoOutputMode);
            }
        }

        // Teardown mirrors the start: the native player exits first, then the renderer's and the
        // audio thread's callbacks are deinitialized.
        nativePlayerExit();
        nativeDeinitJavaCallbacks();
        audioThread.nativeAudioDeinitJavaCallbacks();
        // The callback is notified only when the last nativePlayerMain result is 0. It reports 100
        // if a video was prepared, else 1, read here before videoPrepared is cleared below.
        if (result == 0) {
            final int exitCode = videoPrepared ? 100 : 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onPlayerExit(exitCode);
                }
            });
        }
        audioThread = null;
        // Cleared so the next session starts unprepared, and exitApp() will not call nativeDone()
        // until a new video is prepared.
        videoPrepared = false;
    }

    /**
     * The runnable reads callback when it runs, not when it is posted, so a null callback at that
     * time skips the notification.
     */
    public void playbackCompleted() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onPlaybackCompleted();
                }
            });
        }
    }

    public void seekCompleted() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSeekCompleted();
                    }
                }
            });
        }
    }

    @Override
    public void changePlayMode(int playMode) {
        nativePlayerChangePlayMode(playMode);
    }

    /**
     * The flag is set before videoPrepared is checked. If preparation has not happened yet,
     * videoPrepared() sees the flag later and calls nativeDone() itself.
     */
    public void exitApp()
    {
        exitRequested = true;
        if (videoPrepared)
            nativeDone();
    }

    /**
     * The flag is set before exitRequested is checked. After an exit request this finishes the
     * native player instead of notifying the callback, so onVideoPrepared() never fires for a
     * session being closed.
     */
    public void videoPrepared() {
        videoPrepared = true;
        if (exitRequested) {
            nativeDone();
        }
        else if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onVideoPrepared();
                    }
                }
            });
        }
    }

    public void videoSizeChanged(final int width, final int height) {
        new StringBuilder("videoSizeChanged(").append(width).append(", ").append(height).append(")");
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onVideoSizeChanged(width, height);
                    }
                }
            });
        }
    }

    /**
     * Converts the boolean from SwapBuffers() into 1 or 0.
     */
    public int swapBuffers() {
        if (SwapBuffers())
            return 1;
        return 0;
    }

    /**
     * Reports exitApp()'s request, which the base renderer can poll.
     */
    @Override
    public boolean isStopRequested() {
        return exitRequested;
    }

    public native void nativeResize(int w, int h);
    public native int nativePlayerPlay();
    public native int nativePlayerPause();
    public native int nativePlayerSeek(int miliSeconds);
    public native int nativePlayerChangePlayMode(int playMode);
    public native String[] nativePlayerGetAudioStreamInfo(int streamNum);
    public native int nativePlayerGetAudioListIndex();
    public native int nativePlayerChangeAudioStream(int streamListIndex);
    public native String[] nativePlayerGetSubtitleInfo(int streamNum);
    public native int nativePlayerGetSubtitleListIndex();
    public native int nativePlayerChangeSubtitle(int subtitleListIndex);
    public native int nativePlayerSetAspectRatio(int newAspectRatio);
    public native int nativePlayerTotalDuration();
    public native int nativePlayerDuration();
    public native int nativePlayerForward();
    public native int nativePlayerRewind();
    public native int nativePlayerPrev();
    public native int nativePlayerNext();

    /**
     * Returns nonzero on failure, which onDrawFrame() turns into an IllegalStateException.
     */
    private native int nativePlayerInit(String fontpath, int subtitledecodetagId, int charactersize, int debugprint, int audiosamplerate);
    /**
     * Its return value steers onDrawFrame(): 100 selects the previous file, anything else the next
     * one, and a final 0 posts onPlayerExit(). The audioBuffer parameters receive the demux sizes
     * when a plain path is played.
     */
    private native int nativePlayerMain(String filename, int hwaccelEnabled, int seekTarget, int sampleRate, int loopSelected, int audioFileType, int hardwareDecode,
        int nativeAudioEnabled, int isSubtitlesEnabled, int deinterlace, int audioBufferMin, int audioBufferMid, int audioBufferTotal, int audioBufferMax, int loopPlayback, int audioEnabled,
        int audioOutputMode, int audioMixMode, int videoOutputMode);
    private native int nativePlayerExit();
    private native void nativeInitJavaCallbacks();
    private native void nativeDeinitJavaCallbacks();
    private native void nativeDone();

    /**
     * Always returns 1.
     */
    public int exitFromNativePlayerView() {
        return (1);
    }

}
