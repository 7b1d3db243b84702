/*
 * Tests push handling in FFirebaseMessagingService and notification posting in NotificationHelper
 * by delivering messages and reading what Robolectric's NotificationManager holds. setUp starts an
 * HTTP server on a free loopback port that serves the launcher PNG at /avatar.png, so avatar
 * downloads can succeed or fail without network access. receive turns alternating keys and values
 * into a RemoteMessage and handles it on another thread, waiting until it is done. tap reads the
 * intent stored in a notification's content PendingIntent, so tests can check what tapping would
 * open.
 */
package com.Calnolia.service.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Calnolia.R;
import com.Calnolia.activity.start.MainActivity;
import com.Calnolia.activity.start.MainActivityTest;
import com.Calnolia.utils.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FFirebaseMessagingServiceTest {

    private HttpServer server;
    private String avatar;
    private String missing;
    private FFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // A relative path, so the tests must run with the module directory as the working
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
        // Port 0 lets the system choose a free port; the real port is read back at 245.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            // The exact body length is announced before the bytes are written, and close ends the
            // exchange.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        avatar = base + "/avatar.png";
        // No context is registered for /missing.png, so the server answers it with 404.
        missing = base + "/missing.png";
        // setupService creates the service and runs its onCreate before any message is delivered.
        service = Robolectric.setupService(FFirebaseMessagingService.class);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Delivers a push as the SDK does: built from its bundle, handled off the main thread. */
    private void receive(String... keysAndValues) throws Exception {
        Bundle bundle = new Bundle();
        // Arguments are read in key/value pairs; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        RemoteMessage message = new RemoteMessage(bundle);
        // runAsync handles the message off the test thread, and get waits for it and rethrows any
        // failure wrapped, so an exception in onMessageReceived fails the test.
        CompletableFuture.runAsync(() -> service.onMessageReceived(message)).get();
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationPushPostsWithFreshIdAndTapExtras() throws Exception {
        // The expected ids follow the counter: if getId returns 10 here, the two pushes post as 11
        // and 12.
        int id = NotificationHelper.getId() + 1;
        // gcm.n.e set to 1 makes RemoteMessage expose a notification part whose body is
        // gcm.n.body; the no_ keys stay data.
        receive("gcm.n.e", "1", "gcm.n.body", "Classes resume", "no_id", "7", "no_type", "event",
                "no_image_url", avatar);
        receive("gcm.n.e", "1", "gcm.n.body", "Second");

        assertEquals(2, notifications.getActiveNotifications().length);
        assertEquals("Second", shadowOf(notifications).getNotification(id + 1).extras.getString(Notification.EXTRA_TEXT));
        Notification first = shadowOf(notifications).getNotification(id);
        // The push has no title, so the app name is expected as the title.
        assertEquals("NCI Mobile", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Classes resume", first.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(first.getLargeIcon());
        assertFalse(shadowOf(first.contentIntent).isCanceled());
        // The channel the notification names must already be registered with the manager.
        assertNotNull(notifications.getNotificationChannel(first.getChannelId()));
        assertEquals("7", tap(first).getStringExtra("no_id"));
        assertEquals("event", tap(first).getStringExtra("no_type"));
    }

    @Test
    public void chatPushReplacesUnderOneIdAndOpensTheChat() throws Exception {
        // The sender's profile_url points at the local avatar, so a large icon can be loaded.
        String sendbird = "{\"sender\":{\"profile_url\":\"" + avatar + "\"}}";
        receive("sendbird", sendbird, "message", "Hi");
        receive("sendbird", sendbird, "message", "Are you there?");

        // Both chat pushes post under ID_LAYER_NOTIFICATION, so the second replaces the first.
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification chat = shadowOf(notifications).getNotification(NotificationHelper.ID_LAYER_NOTIFICATION);
        assertEquals("Are you there?", chat.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(chat.getLargeIcon());
        Intent tap = tap(chat);
        assertEquals("Are you there?", tap.getStringExtra("message"));
        assertEquals(sendbird, tap.getStringExtra("sendbird"));

        MainActivityTest.setNativeLibraryDir();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        MainActivity activity = MainActivityTest.start(tap).get();
        // This class has no @After restoring the default handler, so it is put back right after
        // the activity starts.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals("actionChat", activity.getLoadedProps().getString("notificationAction"));
    }

    @Test
    public void unreadablePushesPostWithoutAvatarOrExtras() throws Exception {
        receive("gcm.n.e", "1", "gcm.n.body", "Photo", "no_image_url", missing);
        Notification photo = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Photo", photo.extras.getString(Notification.EXTRA_TEXT));
        // A 404 on the avatar still posts the notification, only without a large icon.
        assertNull(photo.getLargeIcon());

        receive("sendbird", "{\"channel_url\":\"c1\"}", "message", "No sender");
        // Neither a missing sender nor an empty profile_url stops posting; the second push
        // replaces the first and its tap still opens the chat.
        receive("sendbird", "{\"sender\":{\"profile_url\":\"\"}}", "message", "No avatar");
        Notification chat = shadowOf(notifications).getNotification(NotificationHelper.ID_LAYER_NOTIFICATION);
        assertEquals("No avatar", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("actionChat", tap(chat).getStringExtra("notificationAction"));

        receive("sendbird", "{not json", "message", "Hi");
        chat = shadowOf(notifications).getNotification(NotificationHelper.ID_LAYER_NOTIFICATION);
        assertEquals("Hi", chat.extras.getString(Notification.EXTRA_TEXT));
        assertNull(chat.getLargeIcon());
        // Unparseable JSON still posts the text, but with no icon and a tap intent carrying no
        // extras at all.
        assertNull(tap(chat).getExtras());
    }

    @Test
    public void helperPostsOnTheExtrasChannelWithBigTextAndSilhouette() {
        Bundle extras = new Bundle();
        extras.putString("channel", "news");
        // Used directly with title T, text S and id 5; the bundle's channel key selects the
        // channel and the bundle also rides on the tap intent.
        NotificationHelper helper = new NotificationHelper(RuntimeEnvironment.getApplication(), "T", "S", 5);
        helper.setBundle(extras);
        helper.setBigText("All of it");
        helper.showNotification();

        Notification posted = shadowOf(notifications).getNotification(5);
        assertEquals("news", posted.getChannelId());
        assertEquals("All of it", posted.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.mipmap.icon_silhouette, posted.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), tap(posted).getComponent().getClassName());
        assertEquals("news", tap(posted).getStringExtra("channel"));
    }
}
