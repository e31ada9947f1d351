/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null before
 * that.
 */
package com.dalredex.fincasysadmin;

import android.app.Application;

public class AppLevel extends Application {
    private static AppLevel instance;

    public static AppLevel getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
