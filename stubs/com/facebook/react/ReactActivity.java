/*
 * Stand-in for React Native's ReactActivity, which cannot run here: React Native's JavaScript
 * engine and native renderer do not load on the JVM. It loads the main component as React Native
 * does, with the delegate's launch options read at that moment, and keeps the name and the props
 * where the start and the tests can read them instead of starting a JavaScript app.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public abstract class ReactActivity extends Activity {

    private String loadedComponent;
    private Bundle loadedProps;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactActivityDelegate delegate = createReactActivityDelegate();
        loadedComponent = delegate.getMainComponentName();
        loadedProps = delegate.getLaunchOptions();
        StringBuilder props = new StringBuilder();
        if (loadedProps != null) {
            for (String key : loadedProps.keySet()) {
                Object value = loadedProps.get(key);
                props.append(' ').append(key).append('=')
                        .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        Log.i("ReactNative", "Running \"" + loadedComponent + "\" with props:" + props);
    }

    /** The component loaded by onCreate. */
    public String getLoadedComponent() {
        return loadedComponent;
    }

    /** The launch props the component was loaded with. */
    public Bundle getLoadedProps() {
        return loadedProps;
    }
}
