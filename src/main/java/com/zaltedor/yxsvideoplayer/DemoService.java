/*
 * A timed demo session that bound clients talk to through a Messenger. Clients register with what
 * 11 and unregister with what 12, always passing their replyTo Messenger. A CountDownTimer,
 * started in onCreate, sends each registered client what 30 every 10000 ms and what 20 when it
 * finishes. Started intents can terminate (20 with a reason), pause (31) or restart (32) the
 * countdown. The service stops itself only when the session has ended and no clients remain, under
 * the rule kept in stopWhenIdle.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

public class DemoService extends Service {
	/**
	 * Static, so isRunning can be read without a binding; set true in onCreate and false when the
	 * countdown finishes or the service is destroyed.
	 */
	private static boolean running = false;
	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	private final Messenger messenger = new Messenger(new ClientMessageHandler());
	private CountDownTimer timer = null;
	private boolean terminated = false;
	/**
	 * Any unregister clears this; only an unregister with arg1 120 that leaves no clients sets it
	 * back, letting a later finish or terminate call stopSelf.
	 */
	private boolean stopWhenIdle = true;
	private int terminateReason = 0;
	
	final class ClientMessageHandler extends Handler {
		@Override
		public final void handleMessage(final Message msg) {
			new StringBuilder("*** handleMessage() *** what = ").append(msg.what);
			switch (msg.what) {
			case 11:
				// Register a client; tell it at once if the demo has already ended
				clients.add(msg.replyTo);
				if (terminated) {
					// arg1 is 0 and arg2 carries the stored reason, matching the what 20 message
					// that other clients got when the session ended.
					final Message message = Message.obtain(null, 20, 0, terminateReason);
					try {
						msg.replyTo.send(message);
					} catch (final RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case 12:
				// Unregister a client
				clients.remove(msg.replyTo);
				stopWhenIdle = false;
				// For example, the last client leaving with arg1 120 after termination stops the
				// service at once; before termination it only re-arms stopWhenIdle.
				if (msg.arg1 == 120 && clients.size() == 0) {
					if (terminated) {
						stopSelf();
						return;
					}
					stopWhenIdle = true;
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	/**
	 * Returns false when no client is registered, so the caller can decide to stop. arg1 counts
	 * down, so with three clients they receive 2, 1 and 0, and 0 marks the last one sent.
	 */
	private boolean sendToClients(final int what, final int msgArg) {
		int counter = clients.size();
		if (counter > 0) {
			final Iterator<Messenger> iterator = clients.iterator();
			while (iterator.hasNext()) {
				final Messenger client = iterator.next();
				final Message message = Message.obtain(null, what, --counter, msgArg);
				try {
					client.send(message);
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new CountDownTimer(600513, 10000) {
			@Override
			public final void onFinish() {
				try {
					int counter = clients.size();
					if (counter > 0) {
						final Iterator<Messenger> iterator = clients.iterator();
						while (iterator.hasNext()) {
							final Messenger client = iterator.next();
							final Message message = 
									Message.obtain(null, 20, --counter, terminateReason = 0);
							client.send(message);
						}
					} else {
						if (stopWhenIdle)
							stopSelf();
					}
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
				// Set even with no clients, so a client that registers later is told at once that
				// the session has ended.
				terminated = true;
				running = false;
			}

			@Override
			public final void onTick(long millisUntilFinished) {
				int counter = clients.size();
				if (counter > 0) {
					final Iterator<Messenger> iterator = clients.iterator();
					while (iterator.hasNext()) {
						final Messenger client = iterator.next();
						final Message message = Message.obtain(null, 30, --counter, 0);
						try {
							client.send(message);
						} catch (final RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		running = true;
		timer.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
		running = false;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY lets the system restart the service with a null intent, which must be
		// ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.zaltedor.yxsvideoplayer.demo.action.terminate".equals(action)) {
				terminated = true;
				timer.cancel();
				terminateReason = intent.getIntExtra("reason", 0);
				if (!sendToClients(20, terminateReason)) {
					if (stopWhenIdle)
						stopSelf();
				}
			} else if ("com.zaltedor.yxsvideoplayer.demo.action.pause".equals(action)) {
				timer.cancel();
				sendToClients(31, 0);
			} else if ("com.zaltedor.yxsvideoplayer.demo.action.restart".equals(action)) {
				// CountDownTimer.start runs the full duration again, so a pause followed by a
				// restart does not resume where it left off.
				timer.start();
				sendToClients(32, 0);
			}
		}
		return START_STICKY;
	}
}
