/*
 * Binds the activity to DemoService through a pair of Messengers and finishes the activity when
 * the service says to or stops answering. The constructor first checks the package name against a
 * key stored as XORed bytes. It then queues message 101 to its own handler to start a 40-second
 * timeout, requests a bind and starts the service. Once connected, the client registers its reply
 * Messenger with message 11. Service messages 30 and 32 restart the timeout, 31 stops it, and 20
 * ends the activity. The flags bound and bindRequested are shared by disconnect(), the connection
 * callbacks and the handler, and disconnect() is where the bind is released.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class DemoClient
{
    private Activity activity;

    private Messenger serviceMessenger = null;
    /**
     * True only between onServiceConnected and disconnect() or onServiceDisconnected, and it gates
     * every send to serviceMessenger.
     */
    private boolean bound = false;
    /**
     * Set just before bindService and cleared in disconnect(). While it is false the handler and
     * onServiceConnected ignore everything, so late messages or a pending timeout after disconnect
     * do nothing.
     */
    private boolean bindRequested = false;
    /**
     * Set once message 20 has been handled; after that the timeout is never restarted and the
     * activity is not finished a second time.
     */
    private boolean finished = false;

    /**
     * The constructor XORs each byte with its index plus 81 to get the expected package name, so
     * the array length is also the name length.
     */
    private static final byte encodedKey[] =
        { 50, 61, 62, 122, 44, 46, 36, 43, 32, 41, 47, 57, 48, 45, 113, 25,
          25, 17, 21, 13, 1, 3, 8, 24, 5, 11, 18, 9, 31, 10, 10, 29, 30 };

    public DemoClient(Activity activity)
    {
        this.activity = activity;

        int i;
        byte[]key = new byte[encodedKey.length];
        for (i = 0; i < key.length; i++)
        {
            // The mask grows by one per position: index 0 uses 81 and the last index, 32, uses
            // 113.
            key[i] = (byte) (encodedKey[i] ^ (i + 81));
        }
        // The bytes become a String in the platform default charset.
        String decodedKey = new String(key);
        String actual = this.activity.getPackageName();

        if (! decodedKey.equals(actual))
        {
        	// On a mismatch nothing is bound or started, so a later disconnect() finds both flags
        	// false and does nothing.
        	this.activity.finish();
        	return;
        }

        // Starts the timeout in our own handler
        Message msg = Message.obtain(null, 101, 0, 0);
        try
        {
            // The message is only queued here and is handled later on this thread's looper. By
            // then bindRequested has been set below, so handleMessage accepts it and starts the
            // timeout even if the service never connects.
            replyMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        // Must be set before bindService, because onServiceConnected and handleMessage both drop
        // everything while it is false.
        bindRequested = true;
        this.activity.bindService(
                new Intent(this.activity, DemoService.class),
                connection, Context.BIND_AUTO_CREATE);

        // Starting the service as well as binding to it keeps it alive after unbindService until
        // it stops itself.
        this.activity.startService(new Intent(this.activity, DemoService.class));
    }

    /**
     * Tells the service whether the activity is finishing (arg1 120) or not (121), then unbinds;
     * both flags are cleared, so a second call does nothing.
     */
    public void disconnect()
    {
        if (bound)
        {
            Message msg = Message.obtain(null, 12,
                    this.activity.isFinishing() ? 120 : 121, 0);
            msg.replyTo = replyMessenger;
            try
            {
                serviceMessenger.send(msg);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
            // Cleared even if the send failed, so no later call sends to this Messenger again.
            bound = false;
        }

        if (bindRequested)
        {
            this.activity.unbindService(connection);
            bindRequested = false;
        }
    }

    /*
     * Handles the messages received from the service.
     */
    final class IncomingHandler extends Handler
    {
        /**
         * Runs on the thread that built the DemoClient, and drops every message once bindRequested
         * is false.
         */
        @Override
        public final void handleMessage(Message msg)
        {
            if (bindRequested)
            {
                switch (msg.what)
                {
                    // 101 is the local start and 30 and 32 come from the service. Each removes the
                    // pending 102 and posts a new one 40000 ms out, so the timeout fires only
                    // after 40 seconds with none of these.
                    case 101:
                    case 30:
                    case 32:
                        // Restart the timeout
                        removeMessages(102);
                        if (! finished)
                        {
                            sendEmptyMessageDelayed(102, 40000);
                        }
                        break;

                    // Stops the timeout without restarting it; the next 101, 30 or 32 starts it
                    // again.
                    case 31:
                        removeMessages(102);
                        break;

                    // With arg1 0, it stops MediaPlaybackService and opens DemoEnd with arg2 as
                    // the reason. Any other arg1 just finishes the activity.
                    case 20:
                        if (! finished)
                        {
                            if (0 == msg.arg1)
                            {
                                activity.startService(new Intent(activity,
                                        MediaPlaybackService.class).setAction(
                                                "com.zaltedor.yxsvideoplayer.musicservicecommand")
                                            .putExtra("command",
                                                      "stop"));

                                Intent i = new Intent(activity, DemoEnd.class);
                                i.putExtra("reason", msg.arg2);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent sender = PendingIntent.getActivity(activity,
                                        0, i, PendingIntent.FLAG_ONE_SHOT);
                                try
                                {
                                    sender.send();
                                } catch (PendingIntent.CanceledException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            activity.finish();
                            finished = true;
                        }
                        // The timeout is removed whether or not the activity was already finished.
                        removeMessages(102);
                        break;

                    // Sent to itself only after 40 s with no restart. It asks DemoService to
                    // terminate with reason 999, neither finishes the activity nor posts another
                    // timeout, and stays silent after finished because no new 102 is posted then.
                    case 102:
                    {
                        // No message from the service in time
                        Intent intent = new Intent(activity, DemoService.class);
                        intent.setAction("com.zaltedor.yxsvideoplayer.demo.action.terminate");
                        intent.putExtra("reason", 999);
                        activity.startService(intent);
                    }
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }


    /*
     * Receives the messages of the service; passed to it as replyTo.
     */
    private final Messenger replyMessenger = new Messenger(new IncomingHandler());

    /*
     * We are receiving data from the service so we pass a reply object.
     */
    private final ServiceConnection connection = new ServiceConnection()
        {
            // A connection that arrives after disconnect() is ignored. Otherwise the client
            // registers with message 11, whose replyTo lets the service answer this handler.
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                if (bindRequested)
                {
                    bound = true;

                    /*
                     * Register with the service.
                     */
                    serviceMessenger = new Messenger(service);
                    Message msg = Message.obtain(null, 11, 0, 0);
                    msg.replyTo = replyMessenger;
                    try
                    {
                        serviceMessenger.send(msg);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Losing the service process finishes the activity.
            public void onServiceDisconnected(ComponentName className)
            {
                serviceMessenger = null;
                bound = false;
                activity.finish();
            }
        };
}
