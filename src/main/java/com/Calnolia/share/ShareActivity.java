package com.Calnolia.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import io.fabric.sdk.android.Fabric;

/**
 * Receives share intents and starts the "CalnoliaShare" component with tenant, project, app name
 * and, for images, the shared file.
 */
public class ShareActivity extends ReactActivity {

    public static final String PARAM_SHARE_FILE = "share_file";
    public static final String PARAM_SHARE_TYPE = "share_type";
    public static final String MULTIAPP = "multiApp";
    //Parameters build
    private static final String PARAM_TENANT = "tenant";
    private static final String PARAM_APPNAME = "appname";
    private static final String PARAM_PROJECT = "project";
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "CalnoliaShare";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                initialProps.putStringArray(PARAM_TENANT, BuildConfig.tenant);
                initialProps.putString(PARAM_PROJECT, BuildConfig.project);
                initialProps.putString(PARAM_APPNAME, BuildConfig.appname);

                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getIntent();
                String actionshare = getIntent().getAction();
                String type = getIntent().getType();

                // Only an ACTION_SEND with an image MIME type and a stream sets the share props.
                // Any other intent starts the component with the build props alone.
                if (Intent.ACTION_SEND.equals(actionshare) && type != null && type.startsWith("image/")) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) {
                        initialProps.putString(PARAM_SHARE_FILE, imageUri.toString());
                        initialProps.putString(PARAM_SHARE_TYPE, "image");
                    }
                }


                return initialProps;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragment state is removed before super.onCreate so that no fragments are restored
        // on recreation.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
    }

}
