/*
 * Application that, at process start, registers ActivityController so later activity creations and
 * destructions reach it.
 */
package com.dorvara.mft.decoder.application;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityController.INSTANCE);
    }
}
