/*
 * Drives MainActivity under Robolectric and checks the launch props it loads, the permission and
 * overlay screens it opens, and the default uncaught-exception handler it leaves behind. Each test
 * builds its activity through start, after setUp has given the application a native library
 * directory. setUp saves the process-wide default handler and restoreHandler puts it back after
 * each test, so a handler set by one test's activity does not carry into later tests.
 * setNativeLibraryDir and start are public static so other test classes can launch MainActivity
 * the same way.
 */
package com.Calnolia.activity.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.Calnolia.BuildConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The default handler seen before the test's activity was built; restoreHandler reinstates it.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /** What a device does for every app: SoLoader reads the native library directory. */
    public static void setNativeLibraryDir() throws IOException {
        // Files.createTempDirectory makes a new, empty directory on each call, so the path always
        // names a directory that exists.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                Files.createTempDirectory("lib").toString();
    }

    /**
     * Returns the controller rather than the activity so a caller can deliver later intents to the
     * same running activity with newIntent.
     */
    public static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).create().start().resume();
    }

    @Before
    public void setUp() throws IOException {
        setNativeLibraryDir();
        // This is read before any activity is built, because every test builds its activity after
        // setUp has run.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        // MainActivity installs a handler that ends the process on any other fault.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void launcherLoadsCalnoliaWithBuildProps() {
        // Resolving the launcher intent through the package manager makes the test depend on the
        // manifest's launcher entry as well as on MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        MainActivity activity = start(launch).get();

        assertEquals("Calnolia", activity.getLoadedComponent());
        Bundle props = activity.getLoadedProps();
        // Only stripe is compared against BuildConfig; build, version, stage, project and appname
        // are literals, so this test fails when the build's values change.
        assertEquals("45", props.getString("build"));
        assertEquals("4.5", props.getString("version"));
        assertEquals("production", props.getString("stage"));
        assertEquals("calnolia", props.getString("project"));
        assertEquals("NCI Mobile", props.getString("appname"));
        assertEquals(BuildConfig.stripe, props.getString("stripe"));
        // Robolectric supplies Build.MODEL and Build.VERSION.RELEASE, so these are compared to the
        // same fields rather than to literals.
        assertEquals(Build.MODEL, props.getString("deviceName"));
        assertEquals(Build.VERSION.RELEASE, props.getString("systemVersion"));
        assertArrayEquals(new String[] {"newarkcollegeinstitute"}, props.getStringArray("tenant"));
        // A plain launch must leave both notification keys out entirely, which differs from the
        // null-valued key checked in the next test.
        assertFalse(props.containsKey("notificationAction"));
        assertFalse(props.containsKey("idConversation"));
    }

    @Test
    public void notificationTapPassesActionAndConversation() {
        // An explicit intent carrying the two extras a notification tap supplies.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notificationAction", "actionChat").putExtra("idConversation", "c42");
        Bundle props = start(tap).get().getLoadedProps();
        assertEquals("actionChat", props.getString("notificationAction"));
        assertEquals("c42", props.getString("idConversation"));

        // With the action still present but the conversation extra removed, the props still hold
        // idConversation, mapped to null.
        tap.removeExtra("idConversation");
        ActivityController<MainActivity> controller = start(tap);
        props = controller.get().getLoadedProps();
        assertTrue(props.containsKey("idConversation"));
        assertNull(props.getString("idConversation"));

        // new Intent(tap) copies the extras and adds c43; the check is that getIntent returns this
        // exact object after delivery, so later reads see c43.
        Intent later = new Intent(tap).putExtra("idConversation", "c43");
        controller.newIntent(later);
        assertSame(later, controller.get().getIntent());
    }

    @Test
    public void deniedPermissionsAreAskedForUntilTheAnswerIsFinal() {
        MainActivity activity = start(new Intent()).get();
        ShadowActivity shadow = shadowOf(activity);

        // The runtime request must use PERMISSION_REQ_CODE and list exactly activity.perms, in the
        // same order.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_REQ_CODE, request.requestCode);
        assertArrayEquals(activity.perms, request.requestedPermissions);
        // Robolectric hands the started activities back newest first.
        ShadowActivity.IntentForResult permissions = shadow.getNextStartedActivityForResult();
        // Because results come newest first, the permission dialog was started after the overlay
        // settings screen.
        assertEquals(MainActivity.PERMISSION_REQ_CODE, permissions.requestCode);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OVERLAY_PERMISSION_REQ_CODE, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay screen is opened for the package io.calnolia.Newark.
        assertEquals(Uri.parse("package:io.calnolia.Newark"), overlay.intent.getData());

        // A denial that may be asked again is asked again; a final one ends the asking.
        int[] denied = new int[activity.perms.length];
        // The answer carries names and results in the same extras the system uses, with every
        // permission denied.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, activity.perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied);
        // With a rationale due for CAMERA, the denial is not final, so the result starts a new
        // permission request and, because overlays are still not allowed, the overlay screen
        // again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadow.receiveResult(permissions.intent, Activity.RESULT_OK, answer);
        permissions = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.PERMISSION_REQ_CODE, permissions.requestCode);
        shadow.getNextStartedActivityForResult(); // the overlay screen, still not allowed
        // Without a rationale the denial is final: the same answer starts nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadow.receiveResult(permissions.intent, Activity.RESULT_OK, answer);
        assertNull(shadow.getNextStartedActivityForResult());

        // Leaving the overlay screen without allowing overlays does not open it again.
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // A cancelled overlay result while overlays are still not allowed starts nothing.
        assertNull(shadow.getNextStartedActivityForResult());
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // Once overlays are allowed, the same cancelled result starts a permission request again,
        // because the permissions are still denied.
        assertEquals(MainActivity.PERMISSION_REQ_CODE, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void allowedPermissionsAreNotAskedFor() {
        // With overlays allowed and every permission in perms granted, starting the activity must
        // open no screen and request nothing; the MainActivity built with new is used only to read
        // perms.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().perms);
        ShadowActivity shadow = shadowOf(start(new Intent()).get());
        assertNull(shadow.getNextStartedActivityForResult());
        assertNull(shadow.getLastRequestedPermission());
    }

    @Test
    public void closedOkHttpDispatcherIsSurvived() {
        // Starting the activity installs its handler; the thread is only named, never started, and
        // the handler is called directly.
        start(new Intent());
        Thread dispatcher = new Thread("OkHttp Dispatcher");
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(dispatcher, new IOException("closed"));
        // Exactly one entry under this tag shows the closed-dispatcher IOException was logged and
        // the handler returned.
        assertEquals(1, ShadowLog.getLogsForTag("OkHttp Exception").size());
    }
}
