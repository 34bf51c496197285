package com.zaltedor.yxsvideoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltedor.yxsvideoplayerdemo.R;

/**
 * The player screen: plays the file of the intent's data through a PlayerController over a
 * NativePlayer.
 */
public class BaseVideoActivity extends Activity
{
    PlayerController playerController;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_view);
        playerController = new PlayerController(this, new NativePlayer(this),
                (CustomGLSurfaceView) findViewById(R.id.video_surface),
                (CustomSeekBar) findViewById(R.id.seek_bar));
        Uri data = getIntent().getData();
        if (data != null)
        {
            // Started straight from an intent, the process may not have loaded the player's libraries yet.
            FileManager.loadNativeLibrary(this);
            playerController.open(data.getPath());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        playerController.activityPaused();
    }

    @Override
    public void onDestroy()
    {
        playerController.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return playerController.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return playerController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
