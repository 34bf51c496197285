package com.zaltedor.yxsvideoplayer;

/**
 * The player's settings, read by NativePlayer, VideoRenderer, AudioThread and FileManager.
 */
public final class PlayerSettings
{
    public static final String[] videoExtensions = { "3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4",
            "mpeg", "mpg", "ts", "vob", "webm", "wmv" };
    public static final String[] audioExtensions = { "aac", "flac", "m4a", "mp3", "ogg", "wav", "wma" };
    public static final String[] subtitleExtensions = { "ass", "smi", "srt", "ssa", "sub" };
    /** The video and the audio extensions. */
    public static final String[] playableExtensions = new String[videoExtensions.length + audioExtensions.length];

    static
    {
        System.arraycopy(videoExtensions, 0, playableExtensions, 0, videoExtensions.length);
        System.arraycopy(audioExtensions, 0, playableExtensions, videoExtensions.length, audioExtensions.length);
    }

    /** The file that VideoRenderer plays. */
    public static String fileName = "";
    private static String currentFilePath = "";
    public static String systemFontPath = null;

    /** 0 small, 1 medium, 2 large. */
    public static int textSize = 1;
    /** 0 one file, 1 and 3 the next files (3 again from the start), 2 the same file again. */
    public static int videoPlaybackMode = 1;
    public static int audioPlaybackMode = 1;

    public static float audioBufferMargin = 0.25f;
    public static int demuxBufferMinIndex = 0;
    public static int demuxBufferMidIndex = 13;
    public static int demuxBufferMaxIndex = 4;
    public static int audioBufferMinIndex = 0;
    public static int audioBufferMidIndex = 13;
    public static int audioBufferMaxIndex = 4;

    public static boolean hardwareDecodeEnabled = false;
    public static boolean deinterlaceEnabled = false;
    public static boolean audioEnabled = true;
    public static boolean loopPlayback = false;
    public static boolean useNativeSampleRate = false;
    public static int audioOutputMode = 0;
    /** 0 shows the subtitles. */
    public static int subtitleMode = 1;
    /** 0 plays the audio natively. */
    public static int nativeAudioMode = 0;
    public static int videoOutputMode = 2;
    public static int hwAccelEnabled = 0;
    public static int seekTarget = 0;
    public static int debugPrint = 0;

    private PlayerSettings()
    {
    }

    /** The current file of the play-next order. */
    public static String getCurrentFilePath()
    {
        return currentFilePath;
    }

    /** Makes path the file that VideoRenderer plays and the current file of the play-next order. */
    public static void applySettings(String path)
    {
        fileName = path;
        currentFilePath = path;
    }
}
