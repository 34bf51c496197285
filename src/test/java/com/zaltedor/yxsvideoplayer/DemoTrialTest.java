/*
 * Tests the demo trial: the messages DemoService sends to a registered client, its pause, restart
 * and terminate actions, DemoEnd's dialog for each reason, DemoClient on a plain activity, and the
 * music service's stop command. The client Messenger records the what and arg2 of every message,
 * and idle advances simulated time on the main looper, so the countdown runs in fake seconds. The
 * message codes used are: 11 registers, 30 is a keepalive, 20 is the end with its reason in arg2,
 * 31 follows a pause and 32 follows a restart.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoTrialTest {
    /** what and arg2 of each message that the service sent to the client. */
    private final List<int[]> received = new ArrayList<>();
    /**
     * Bound to the main looper, so replies arrive when a test idles it.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(new int[] {msg.what, msg.arg2});
        }
    });

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ServiceController<DemoService> registeredService() throws RemoteException {
        // The service is only created, not started, so the test issues every start command itself.
        ServiceController<DemoService> service = Robolectric.buildService(DemoService.class).create();
        // A message with what 11 and a replyTo is the registration that makes the service send to
        // this client.
        Message register = Message.obtain(null, 11);
        register.replyTo = client;
        new Messenger(service.get().onBind(new Intent())).send(register);
        ShadowLooper.idleMainLooper();
        // Drops anything sent in reply to registration, so each test sees only later messages.
        received.clear();
        return service;
    }

    private static Intent action(String name) {
        return new Intent("com.zaltedor.yxsvideoplayer.demo.action." + name);
    }

    private int[] last() {
        // Throws when nothing was received, which fails the test.
        return received.get(received.size() - 1);
    }

    @Test
    public void serviceSendsKeepalivesThenTheEndAfterTheCountdown() throws Exception {
        registeredService();
        idle(10);
        // After 10 seconds the latest message is a keepalive, 30.
        assertEquals(30, last()[0]);
        // At 610 seconds in all the countdown has ended: the last message is 20 with reason 0, and
        // isRunning is false.
        idle(600);
        assertEquals(20, last()[0]);
        assertEquals(0, last()[1]);
        assertFalse(DemoService.isRunning());
    }

    @Test
    public void serviceTerminatePauseAndRestart() throws Exception {
        ServiceController<DemoService> service = registeredService();
        // A pause is answered by 31. received is then cleared so the silence that follows can be
        // checked.
        service.withIntent(action("pause")).startCommand(0, 1);
        assertEquals(31, last()[0]);
        received.clear();
        idle(20);
        // Twenty seconds with no messages show that the keepalive stops while the demo is paused.
        assertTrue("no keepalive while paused", received.isEmpty());
        service.withIntent(action("restart")).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        // The first message after a restart is 32.
        assertEquals(32, received.get(0)[0]);
        service.withIntent(action("terminate").putExtra("reason", 900)).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(20, last()[0]);
        // The terminate reason comes back unchanged in arg2 of the end message.
        assertEquals(900, last()[1]);
    }

    private static Activity demoEnd(int reason) {
        // DemoEnd chooses its dialog from the int extra "reason".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoEnd.class).putExtra("reason", reason);
        Activity activity = Robolectric.buildActivity(DemoEnd.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void demoEndDialogsByReason() {
        demoEnd(0);
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demo ended", shadowOf(ended).getTitle().toString());
        // Reason 0, the normal end, shows a Buy button.
        assertEquals("Buy", ended.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Activity network = demoEnd(900);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(error).getTitle().toString());
        // Pressing the error dialog's button finishes the activity.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(network.isFinishing());

        // Clears the last dialog so the null check below concerns only the reason-5 launch.
        ShadowAlertDialog.reset();
        // Reason 5 finishes at once, without a dialog.
        assertTrue(demoEnd(5).isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clientOfAnotherPackageFinishesWithoutBinding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // disconnect is called right after construction; 41 seconds later the activity is
        // finishing.
        new DemoClient(activity).disconnect();
        ShadowLooper.idleMainLooper();
        idle(41);
        assertTrue(activity.isFinishing());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // No bound connection and no started service: the client neither connected nor sent a
        // keepalive timeout.
        assertTrue(application.getBoundServiceConnections().isEmpty());
        assertNull("no keepalive timeout", application.getNextStartedService());
    }

    @Test
    public void stopCommandEndsTheMusicService() {
        Intent stop = new Intent("com.zaltedor.yxsvideoplayer.musicservicecommand").putExtra("command", "stop");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class, stop)
                .create().startCommand(0, 1).get();
        // The stop command on the musicservicecommand action makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        Intent other = new Intent("com.zaltedor.yxsvideoplayer.musicservicecommand").putExtra("command", "next");
        service = Robolectric.buildService(MediaPlaybackService.class, other).create().startCommand(0, 1).get();
        // Another command, here "next", leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
