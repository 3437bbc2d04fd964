/*
 * Application that keeps itself in a static field once created; getInstance returns null before
 * onCreate runs, and getGeneralFun builds a new helper on each call.
 */
package com.general.files;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public GeneralFunctions getGeneralFun(Context context) {
        return new GeneralFunctions(context);
    }
}
