/*
 * Drives the launcher and PushService inside Robolectric much as a device would, then loops
 * forever, printing each notification the service posts together with the screen and extras its
 * tap would open.
 */
package com.braneza.mfjshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braneza.mfjshop.activity.A0_LaunchActivity;
import com.braneza.mfjshop.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app in its host, Robolectric: launches the launcher, hands the service intent it started to PushService,
 * keeps the main looper turning and prints each notification posted. Runs until stopped; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(A0_LaunchActivity.class).create();
        // Robolectric records startService calls rather than running them, so the launcher's
        // intent is taken from the application's shadow and the service is built by hand with it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Flags 0 and start id 1, the same call PushServiceTest.start() makes.
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("started " + service.getStringExtra("app_name") + "; PushService polls every 180 s");
        Notification last = null;
        while (true) {
            // Runs what is queued on the main looper, where the service's handler turns fetched
            // messages into notifications.
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                // Compared by identity, so a notification is printed once while it stays the
                // latest, and a replacement, being a new object, is printed too.
                if (notification != last) {
                    last = notification;
                    // The intent saved in the PendingIntent shows which activity and extras a tap
                    // would open.
                    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                    System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                            + " -> " + tap.getComponent().getShortClassName() + " " + tap.getExtras());
                }
            }
            // Keeps the loop from spinning while nothing is queued.
            Thread.sleep(500);
        }
    }
}
