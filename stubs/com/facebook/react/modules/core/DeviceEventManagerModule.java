/*
 * Stand-in for React Native's DeviceEventManagerModule (see ReactActivity): only the emitter type
 * that MainActivity declares.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
    }
}
