/*
 * Starts the React component "Calnolia" and hands it build settings, the device model, the OS
 * release and, when the launching intent carries a notification action, that action and a
 * conversation id as launch props. onCreate drops saved fragment state, loads native libraries,
 * installs a process-wide crash handler, asks for overlay and runtime permissions, then starts
 * Crashlytics. Permission prompts loop through checkPerms, onActivityResult and
 * onRequestPermissionsResult until overlays are allowed and no denied entry can still be asked
 * for. onNewIntent stores each newer intent so later getIntent calls see it.
 */
package com.Calnolia.activity.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;

import io.fabric.sdk.android.Fabric;

/**
 * Launcher activity that hosts the "Calnolia" React component and passes build and device details
 * to it as launch props.
 */
public class MainActivity extends ReactActivity {

    /**
     * ACTION_CHAT is the value the messaging service puts under PARAM_NOTIFICATION_ACTION for chat
     * pushes, so these public keys must stay in step with that service's notification extras.
     */
    public static final String ACTION_CHAT = "actionChat";
    public static final String PARAM_ID_CONVERSATION = "idConversation";
    public static final String PARAM_NOTIFICATION_ACTION = "notificationAction";
    public static final String MULTIAPP = "multiApp";
    //Parameters build
    private static final String PARAM_APPNAME = "appname";
    private static final String PARAM_BUILD = "build";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_STAGE = "stage";
    private static final String PARAM_PROJECT = "project";
    private static final String PARAM_STRIPE = "stripe";
    private static final String PARAM_DEVICE = "deviceName";
    private static final String PARAM_SYSTEM = "systemVersion";
    private static final String PARAM_TENANT = "tenant";
    /**
     * Separate codes let the result callbacks tell the runtime permission dialog apart from the
     * overlay settings screen.
     */
    public static final int PERMISSION_REQ_CODE = 1234;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;
    /**
     * Whenever any one entry is denied, the whole array is requested in a single dialog.
     */
    String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
    };
    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // The name must match the component registered by the JavaScript bundle, or nothing is
        // rendered.
        return "Calnolia";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The anonymous delegate exists only to override getLaunchOptions; the bundle it returns
        // becomes the root component's initial props.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                // The int version code is sent as text, so 45 arrives as "45".
                initialProps.putString(PARAM_BUILD, String.valueOf(BuildConfig.VERSION_CODE));
                initialProps.putString(PARAM_VERSION, BuildConfig.VERSION_NAME);
                initialProps.putString(PARAM_STAGE, BuildConfig.stage);
                initialProps.putString(PARAM_PROJECT, BuildConfig.project);
                initialProps.putString(PARAM_APPNAME, BuildConfig.appname);
                initialProps.putString(PARAM_STRIPE, BuildConfig.stripe);
                //----- Device name:
                initialProps.putString(PARAM_DEVICE, Build.MODEL);
                //----- Device system version
                initialProps.putString(PARAM_SYSTEM, Build.VERSION.RELEASE);
                // Tenant is an array split on commas, so "a,b" gives two entries and a value with
                // no comma gives one.
                initialProps.putStringArray(PARAM_TENANT, BuildConfig.tenant);
                // Both the intent and its extras may be null, and either case skips the
                // notification props.
                Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
                if(bundle!=null && bundle.containsKey(PARAM_NOTIFICATION_ACTION)){
                    initialProps.putString(PARAM_NOTIFICATION_ACTION,bundle.getString(PARAM_NOTIFICATION_ACTION));
                    // The chat bundle built by the messaging service has no idConversation key, so
                    // for those taps this prop is null.
                    initialProps.putString(PARAM_ID_CONVERSATION,bundle.getString(PARAM_ID_CONVERSATION));
                }



                return initialProps;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Removing the saved fragment state before super.onCreate stops the framework from trying
        // to restore fragments when the activity is recreated.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        // false means libraries are loaded from the installed APK, not from an exopackage.
        SoLoader.init(this, /* native exopackage */ false);
        // This replaces the default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread thread, Throwable exception) {
                        handleUncaughtException(thread, exception);
                    }
                });
        checkPerms();
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Only an exception whose message is exactly "closed", thrown on a thread named "OkHttp
     * Dispatcher", is logged and survived; every other uncaught exception ends the process with
     * status 1, and no earlier handler is called.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        if ("closed".equals(e.getMessage()) && "OkHttp Dispatcher".equals(thread.getName())) {
            Log.e("OkHttp Exception",
                    "Received exception " + e.getMessage() + "From thread " + thread.getName());
        } else {
            System.exit(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Launch props are built once at startup, so a new intent changes only what later
        // getIntent calls return.
        setIntent(intent);
    }

    /**
     * From API 23 on, this opens the overlay settings screen if needed, then requests the whole
     * perms list if any entry is denied. The result callbacks call it again once overlays are
     * allowed, or while a denied entry may still be asked for.
     */
    public void checkPerms() {
        // Runs only on API 23 and later, where runtime permissions and canDrawOverlays exist.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The settings screen opens without blocking, so the loop below may still show the
            // permission dialog at the same time.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
            for (String perm : perms) {
                if (checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(perms, PERMISSION_REQ_CODE);
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the overlay screen without the grant does not prompt again.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Settings.canDrawOverlays(this)) {
            checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
            int[] grantResults) {
        switch (permsRequestCode) {
            case PERMISSION_REQ_CODE: {
                // A denied entry whose rationale may still be shown, as after a first plain
                // refusal, triggers another full checkPerms; once the user picks "don't ask again"
                // the rationale check returns false and the loop ends.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && shouldShowRequestPermissionRationale(permissions[i])) {
                        checkPerms();
                        return;
                    }
                }
            }
            // Results for any other request code are ignored.
            break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
