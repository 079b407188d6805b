/*
 * Initializes the SDK modules and the log agent once per process, whether the first caller is this
 * Application's onCreate or another component calling the static initApplication. A synchronized
 * static flag guards the one-time setup. release tears down the SDKs and clears the flag, so a
 * later initApplication runs the setup again.
 */
package com.skt.prod.voice.ui;

import android.app.Application;
import android.content.Context;

import com.skt.prod.voice.ui.common.SdkManager;
import com.skt.prod.voice.ui.util.Logger2;
import com.lanritro.hs.airlogsv.AirLogSVAgent;

public class VoiceLauncherApp extends Application {

    private static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.d("VoiceLauncherApp-onCreate-start > BuildConfig.BUILD_TYPE:release");
        initApplication(this);
        Logger2.d("VoiceLauncherApp-onCreate-end");
    }

    /**
     * Service와 Application 양쪽에서 접근하지만 모듈은 한번만 초기화 (첫번째 접근만 유효)
     */
    public static synchronized void initApplication(Context context) {

        Logger2.d("VoiceLauncherApp-initApplication-isInited:"+ initialized +", BuildConfig.BUILD_TYPE:release");
        if (!initialized) {
            initialized = true;

            // The modules receive the application context rather than the caller's own context,
            // which may be shorter-lived.
            Context appContext = context.getApplicationContext();

            // init SDKs
            SdkManager.init(appContext);

            // init AirLog
            new AirLogSVAgent.Builder(appContext, "SMARTVOICE")
                    .withLogEnabled(true).build();
        }
    }

    public static synchronized void release() {
        SdkManager.release();
        initialized = false;
    }
}
