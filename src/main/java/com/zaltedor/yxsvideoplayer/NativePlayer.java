/*
 * Implements PlayerBase on a VideoRenderer and an AudioThread that draw into a
 * CustomGLSurfaceView. open() needs setSurfaceView() to have supplied a view first. It then
 * creates the renderer and the audio thread, attaches the renderer to the view and marks the
 * player prepared. Most calls forward to the renderer only while it is non-null and prepared, and
 * otherwise return 0, -1 or null. Renderer events reach the listeners inherited from PlayerBase
 * through the listener field. close() shuts the renderer down, and release() also drops the
 * listeners and every reference.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class NativePlayer extends PlayerBase
{
    private static final String TAG = "e";

    private Context context;

    /**
     * Set by open() only when a surface view exists, and cleared by close().
     */
    private boolean prepared = false;
    private AudioThread audioThread;
    private VideoRenderer renderer;
    private CustomGLSurfaceView surfaceView;
    /**
     * The position when the last seek started, compared in onSeekCompleted.
     */
    private int seekStartPosition = -1;
    /**
     * Cleared by seek() and set again by onSeekCompleted, so only one seek runs at a time.
     */
    private boolean seekAllowed = true;

    public NativePlayer(Context context)
    {
        this.context = context;
    }

    /*
     * Set by play() and cleared by pause() and close(); completion is only
     * reported while playing.
     */
    private boolean playing = false;

    @Override
    public void play()
    {
        if (renderer != null && prepared)
        {
            renderer.nativePlayerPlay();
            playing = true;
        }
    }

    /*
     * Receive and act on feedback from the player.
     */
    private final VideoRenderer.PlayerCallback listener = new VideoRenderer.PlayerCallback()
    {
        @Override
        public final void onVideoPrepared()
        {
            // Fetched only while duration is still 0, which is also the value close() leaves it
            // at.
            if (duration == 0)
            {
                duration = getDuration();
            }
            if (preparedListener != null)
            {
                preparedListener.onPrepared();
            }
        }

        @Override
        public final void onPlaybackCompleted()
        {
            if (playing && completionListener != null)
            {
                completionListener.onCompletion();
            }
        }

        @Override
        public final void onVideoSizeChanged(int width, int height)
        {
            if (sizeListener != null)
            {
                sizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public final void onPlayerExit(int restartStatus)
        {
            // A restartStatus of 1 is reported as error 1, and any other value as error 100.
            int errorType = restartStatus == 1 ? 1 : 100;
            if (errorListener != null)
            {
                errorListener.onError(errorType);
            }
        }

        @Override
        public final void onSeekCompleted()
        {
            seekAllowed = true;
            // With a start of 5000, ending at 5008 gives false and ending at 12000 gives true; the
            // limit is 10 in getPosition units.
            boolean jumped =
                    Math.abs((int) getPosition() - seekStartPosition) > 10;
            if (seekListener != null)
            {
                seekListener.onSeekComplete(jumped);
            }
        }
    };

    @Override
    public void setSurfaceView(SurfaceView sView)
    {
        // When the player is already prepared and this is its first view, the view is shown and
        // focused here, since open() will not run again.
        if (prepared && surfaceView == null && sView != null)
        {
            sView.setVisibility(View.VISIBLE);
            sView.setFocusable(true);
            sView.requestFocus();
        }
        // The view must be a CustomGLSurfaceView or this cast throws ClassCastException; null is
        // accepted and stops a later open() from preparing.
        surfaceView = (CustomGLSurfaceView) sView;
    }

    @Override
    public void open(String pathname)
    {
        // Settings are applied even when there is no surface and nothing else happens.
        PlayerSettings.applySettings(pathname);

        // Without a surface view, nothing is created and isReady() stays false.
        if (surfaceView != null)
        {
            audioThread = new AudioThread();
            renderer = new VideoRenderer(listener, audioThread);

            SurfaceHolder holder = surfaceView.getHolder();
            // The view is added as its own holder callback before setRenderer attaches the
            // renderer.
            holder.addCallback(surfaceView);

            surfaceView.setRenderer(renderer);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.setFocusable(true);
            surfaceView.requestFocus();

            prepared = true;
            seekAllowed = true;
        }
    }

    @Override
    public boolean isReady()
    {
        return prepared;
    }

    @Override
    public long seek(long msec)
    {
        if (renderer != null && prepared)
        {
            // Read on every seek; a total of 0 or less means there is nothing to seek in, and the
            // result is -1.
            int totalDuration = renderer.nativePlayerTotalDuration();

            if (totalDuration <= 0)
            {
                return -1;
            }

            // While the previous seek has not completed, the call returns -1 without seeking.
            if (seekAllowed)
            {
                seekAllowed = false;
                // For example, with a total of 60000 a request for 75000 seeks to 60000 and
                // returns 60000.
                if (msec > totalDuration)
                {
                    msec = totalDuration;
                }
                seekStartPosition = (int) getPosition();
                renderer.nativePlayerSeek((int) msec);
                return msec;
            }
        }
        return -1;
    }

    /*
     * Selects the audio stream to decode.
     */
    @Override
    public void setAudioStream(int streamId)
    {
        if (renderer != null && prepared)
        {
            renderer.nativePlayerChangeAudioStream(streamId);
        }
    }

    /*
     * Selects the subtitle stream to show.
     */
    @Override
    public void setSubtitleStream(int type)
    {
        if (renderer != null && prepared)
        {
            renderer.nativePlayerChangeSubtitle(type);
        }
    }

    @Override
    public void setVolume(float vol)
    {
        if (audioThread == null)
        {
            // The volume is ignored before open() and after release().
            return;
        }

        audioThread.setVolume(vol);
    }

    @Override
    public void pause()
    {
        // Cleared first so completion stops being reported even when the player is not prepared.
        playing = false;
        if (renderer != null && prepared)
        {
            renderer.nativePlayerPause();
        }
    }

    @Override
    public void close()
    {
        playing = false;

        // A second close() returns here, so exitApp runs at most once per open().
        if (!prepared)
        {
            return;
        }
        prepared = false;

        if (renderer == null)
        {
            return;
        }

        // Position and duration are reset so the next onVideoPrepared fetches the duration again.
        this.position = 0;
        this.duration = 0;
        renderer.exitApp();
    }

    @Override
    public void release()
    {
        // Runs while the renderer is still set, so exitApp can be reached before the reference is
        // dropped.
        close();

        completionListener = null;
        infoListener = null;
        preparedListener = null;
        sizeListener = null;
        seekListener = null;
        errorListener = null;

        renderer = null;
        audioThread = null;
        surfaceView = null;
        context = null;
    }

    @Override
    public long getPosition()
    {
        if (renderer != null && prepared)
        {
            // The current position comes from nativePlayerDuration, and the total from
            // nativePlayerTotalDuration below.
            return renderer.nativePlayerDuration();
        }
        return 0;
    }

    @Override
    public long getDuration()
    {
        if (renderer != null && prepared)
        {
            return renderer.nativePlayerTotalDuration();
        }
        return 0;
    }

    @Override
    public CharSequence[] getAudioStreamNames()
    {
        if (renderer != null && prepared)
        {
            // Argument 1 returns descriptions and 0 returns names. The names array sets the count,
            // and descriptions are read at the same index.
            String[] descriptions = renderer.nativePlayerGetAudioStreamInfo(1);
            String[] names = renderer.nativePlayerGetAudioStreamInfo(0);
            CharSequence[] audioStreamList = new CharSequence[names.length];

            for (int i = 0; i < audioStreamList.length; ++i)
            {
                // An empty description falls back to "Audio #i", and a non-empty name is added in
                // parentheses, so index 1 with description "" and name "eng" gives "Audio #1
                // (eng)".
                if (descriptions[i].compareTo("") == 0)
                {
                    audioStreamList[i] = "Audio " + "#" + i;
                }
                else
                {
                    audioStreamList[i] = descriptions[i];
                }

                if (names[i].compareTo("") != 0)
                {
                    audioStreamList[i] = audioStreamList[i] + " (" + names[i] + ")";
                }
            }

            return audioStreamList;
        }
        return null;
    }

    @Override
    public int getAudioStreamIndex()
    {
        if (renderer != null && prepared)
        {
            return renderer.nativePlayerGetAudioListIndex();
        }
        return -1;
    }

    @Override
    public CharSequence[] getSubtitleStreamNames()
    {
        if (renderer != null && prepared)
        {
            String[] descriptions = renderer.nativePlayerGetSubtitleInfo(1);
            String[] names = renderer.nativePlayerGetSubtitleInfo(0);
            CharSequence[] subStreamList = new CharSequence[names.length];

            for (int i = 0; i < subStreamList.length; ++i)
            {
                // The same rule as for audio: an empty description at index 0 with name "eng"
                // gives "Subtitle #0 (eng)".
                if (descriptions[i].compareTo("") == 0)
                {
                    subStreamList[i] = "Subtitle " + "#" + i;
                }
                else
                {
                    subStreamList[i] = descriptions[i];
                }

                if (names[i].compareTo("") != 0)
                {
                    subStreamList[i] = subStreamList[i] + " (" + names[i] + ")";
                }
            }

            return subStreamList;
        }
        return null;
    }

    @Override
    public int getSubtitleStreamIndex()
    {
        if (renderer != null && prepared)
        {
            return renderer.nativePlayerGetSubtitleListIndex();
        }
        return -1;
    }

    @Override
    public int getAudioSessionId()
    {
        if (audioThread == null)
        {
            // 0 stands for no session before open() and after release().
            return 0;
        }
        return audioThread.getAudioSessionId();
    }
}
