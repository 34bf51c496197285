/*
 * Drives playback from three sources: the player's callbacks, the activity lifecycle, and the
 * user's taps and seek-bar drags. The constructor registers this object as the player's prepared,
 * completion, error and seek listener, and as the click and seek-bar listener, so it must be built
 * before open is called. play and pausePlayer flip playing and start or stop the half-second
 * progressUpdate loop on the handler. Completion and every error finish the activity.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.zaltedor.yxsvideoplayerdemo.R;

/**
 * Joins the player screen to its NativePlayer: acts on the player only once it has reported
 * prepared, plays while the activity is resumed, keeps the seek bar at the position, and finishes
 * the activity on completion, exit or error.
 */
public class PlayerController implements PlayerBase.OnPreparedListener,
        PlayerBase.OnCompletionListener, PlayerBase.OnErrorListener,
        PlayerBase.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    private static final int MENU_AUDIO = 1;
    private static final int MENU_SUBTITLE = 2;

    /** Set by the activity: true while it is resumed. */
    boolean activityResumed = false;
    /**
     * Stays false until onPrepared. Before then, taps, seek-bar drags and canResume leave the
     * player alone.
     */
    private boolean prepared = false;
    private boolean playing = false;
    /** The user paused with a tap; only another tap plays again. */
    private boolean pausedByUser = false;

    private final Activity activity;
    private final PlayerBase player;
    private final SeekBar seekBar;
    /**
     * Created in the constructor, which runs on the activity's main thread in onCreate, so
     * progressUpdate runs there and may touch the seek bar.
     */
    private final Handler handler = new Handler();
    private final Runnable progressUpdate = new Runnable()
    {
        @Override
        public void run()
        {
            // The loop reschedules itself only while playing, so it ends by itself after a pause
            // even if a post was already queued.
            if (playing)
            {
                // Progress uses the same unit as the max taken from getDuration. A position of
                // 90000 ms in a 180000 ms file puts the thumb halfway.
                seekBar.setProgress((int) player.getPosition());
                handler.postDelayed(this, 500);
            }
        }
    };

    PlayerController(Activity activity, PlayerBase player, CustomGLSurfaceView surfaceView, SeekBar seekBar)
    {
        this.activity = activity;
        this.player = player;
        this.seekBar = seekBar;
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        player.seekListener = this;
        player.setSurfaceView(surfaceView);
        surfaceView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    void open(String path)
    {
        player.open(path);
    }

    @Override
    public void onPrepared()
    {
        prepared = true;
        // Sets the bar's range to the file's duration so that progress and seek values share one
        // scale.
        seekBar.setMax((int) player.getDuration());
        // If the player is prepared while the activity is paused, it stays stopped until canResume
        // lets resumePlayback start it.
        if (activityResumed)
        {
            play();
        }
    }

    private void play()
    {
        player.play();
        playing = true;
        // post instead of postDelayed runs the first update at once, so the thumb moves as soon as
        // playback starts.
        handler.post(progressUpdate);
    }

    private void pausePlayer()
    {
        player.pause();
        playing = false;
        // Removes any queued update so no stale position is drawn after the pause.
        handler.removeCallbacks(progressUpdate);
    }

    /** True when playback stopped because the activity paused, and it is resumed again. */
    boolean canResume()
    {
        // Example: prepared and resumed but paused by a tap gives false, so returning to the
        // screen keeps the user's pause.
        return prepared && activityResumed && !playing && !pausedByUser;
    }

    void resumePlayback()
    {
        play();
    }

    void activityPaused()
    {
        activityResumed = false;
        // Only a running player is paused. pausedByUser stays as it is, which lets canResume tell
        // the two kinds of pause apart.
        if (playing)
        {
            pausePlayer();
        }
    }

    void release()
    {
        // The callbacks are removed first so that progressUpdate cannot query the player after
        // release.
        handler.removeCallbacks(progressUpdate);
        playing = false;
        player.release();
    }

    /** A tap on the video toggles pause. */
    @Override
    public void onClick(View view)
    {
        if (!prepared)
        {
            return;
        }
        // Recorded before the toggle: a tap while playing stores true, and a tap while paused
        // stores false, which clears the user's pause.
        pausedByUser = playing;
        if (playing)
        {
            pausePlayer();
        }
        else
        {
            play();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        // setProgress calls from progressUpdate and onSeekComplete report fromUser as false, so
        // only drags seek and the updates cause no seek loop.
        if (fromUser && prepared)
        {
            player.seek(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar)
    {
    }

    @Override
    public void onSeekComplete(boolean jumped)
    {
        // Moves the thumb to where the player actually landed, which can differ from the dragged
        // value.
        seekBar.setProgress((int) player.getPosition());
    }

    @Override
    public void onCompletion()
    {
        activity.finish();
    }

    @Override
    public void onError(int errorType)
    {
        activity.finish();
    }

    boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(Menu.NONE, MENU_AUDIO, Menu.NONE, R.string.audio_stream_msg);
        menu.add(Menu.NONE, MENU_SUBTITLE, Menu.NONE, R.string.subtitle_stream_msg);
        return true;
    }

    /** Offers the audio or subtitle streams, the current one checked, and selects the chosen one. */
    boolean onOptionsItemSelected(MenuItem item)
    {
        final boolean audio = item.getItemId() == MENU_AUDIO;
        if (!audio && item.getItemId() != MENU_SUBTITLE)
        {
            return false;
        }
        CharSequence[] names = audio ? player.getAudioStreamNames() : player.getSubtitleStreamNames();
        // Null names still consume the item, but no dialog is shown.
        if (names == null)
        {
            return true;
        }
        // This index becomes the checked item; -1 leaves none checked.
        int current = audio ? player.getAudioStreamIndex() : player.getSubtitleStreamIndex();
        new AlertDialog.Builder(activity).setTitle(item.getTitle())
                .setSingleChoiceItems(names, current, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (audio)
                        {
                            player.setAudioStream(which);
                        }
                        else
                        {
                            player.setSubtitleStream(which);
                        }
                        // One choice closes the dialog, because a single-choice list stays open
                        // otherwise.
                        dialog.dismiss();
                    }
                }).show();
        return true;
    }
}
