/*
 * Application subclass that configures the global AsyncLogger in its constructor, before any
 * lifecycle callback runs, and publishes itself through the static instance once onCreate is
 * called.
 */
package com.x99.core.Tunnel;

import android.content.Context;

import android.app.Application;

import app.logging.AsyncLogger;
import app.logging.android.AndroidLogger;

public class InitializationClass extends Application {

    public static InitializationClass instance;

    public InitializationClass(){
        AsyncLogger.instance = new AndroidLogger();
        AsyncLogger.useTag = true;
        // The level and tag flag are set before start(), and before the info call below.
        AsyncLogger.globalLevel = AsyncLogger.LogLevel.NONE;
        AsyncLogger.instance.start();
        AsyncLogger.instance.info("[InitializationClass]","InitializationClass: ");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until this line runs, so any read during construction or
        // attachBaseContext sees null.
        instance = this;
    }

}
