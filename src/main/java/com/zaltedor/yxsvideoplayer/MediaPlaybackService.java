package com.zaltedor.yxsvideoplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes the music service commands; "stop" (sent by DemoClient when the demo ends) stops it.
 */
public class MediaPlaybackService extends Service {
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null && "com.zaltedor.yxsvideoplayer.musicservicecommand".equals(intent.getAction())
				&& "stop".equals(intent.getStringExtra("command"))) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}
