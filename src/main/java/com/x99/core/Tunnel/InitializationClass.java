package com.x99.core.Tunnel;

import android.content.Context;

import app.logging.AsyncLogger;

import b.q.b_2;

import logging.backend.thread.impl.ThreadLogger;

public class InitializationClass extends b_2 {

    public static InitializationClass instance;

    /**
     * The logger is set up in the constructor, so it is running before attachBaseContext and
     * onCreate. Its level is set before start().
     */
    public InitializationClass(){
        AsyncLogger.instance = new ThreadLogger();
        AsyncLogger.useTag = true;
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
        // Stays null until onCreate has run.
        instance = this;
    }

}
