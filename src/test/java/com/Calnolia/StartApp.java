package com.Calnolia;

import android.app.Activity;
import android.content.Intent;

import com.Calnolia.activity.start.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: it asserts nothing. It does the host's part only: sets the native library
 * directory that a device sets, starts the launch activity of the app as the home screen does,
 * and prints the component that the app loaded with its launch props.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivityTest.setNativeLibraryDir();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> activity =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, launch).create().start().resume();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNative")) {
            System.out.println(item.msg);
        }
    }
}
