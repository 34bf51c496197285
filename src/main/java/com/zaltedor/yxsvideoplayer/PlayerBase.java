/*
 * Declares what a player must do: open a file, report readiness, play, pause, seek, select audio
 * and subtitle streams, close and release. A player reports back through the six listener fields.
 * They are package-private, so PlayerController assigns them directly in its constructor. Times
 * are in milliseconds, as seek's msec parameter shows, and PlayerController uses getPosition and
 * getDuration in the same unit for its seek bar.
 */
package com.zaltedor.yxsvideoplayer;

import android.view.SurfaceView;

/**
 * Base of the players: the position, the duration and the listeners that a player reports to.
 */
public abstract class PlayerBase
{
    public interface OnPreparedListener
    {
        void onPrepared();
    }

    public interface OnCompletionListener
    {
        void onCompletion();
    }

    public interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(int width, int height);
    }

    public interface OnErrorListener
    {
        /**
         * PlayerController does not look at errorType; any error finishes the activity.
         */
        void onError(int errorType);
    }

    public interface OnSeekCompleteListener
    {
        /**
         * PlayerController ignores jumped and only moves the seek bar to the reported position.
         */
        void onSeekComplete(boolean jumped);
    }

    public interface OnInfoListener
    {
        void onInfo(int what);
    }

    protected long duration = 0;
    protected long position = 0;

    OnPreparedListener preparedListener;
    OnCompletionListener completionListener;
    OnVideoSizeChangedListener sizeListener;
    OnErrorListener errorListener;
    OnSeekCompleteListener seekListener;
    OnInfoListener infoListener;

    public abstract void play();
    public abstract void setSurfaceView(SurfaceView surfaceView);
    public abstract void open(String pathname);
    public abstract boolean isReady();
    /**
     * PlayerController ignores the returned value.
     */
    public abstract long seek(long msec);
    public abstract void setAudioStream(int streamId);
    public abstract void setSubtitleStream(int type);
    public abstract void setVolume(float volume);
    public abstract void pause();
    public abstract void close();
    public abstract void release();
    public abstract long getPosition();
    public abstract long getDuration();
    public abstract CharSequence[] getAudioStreamNames();
    public abstract int getAudioStreamIndex();
    public abstract CharSequence[] getSubtitleStreamNames();
    public abstract int getSubtitleStreamIndex();
    public abstract int getAudioSessionId();
}
