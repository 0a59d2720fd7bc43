/*
 * Application entry point that sets up logging and the app config, then runs SHSdkApplication's
 * onCreate, then the channel SDK. On terminate it disposes logging before the superclass.
 */
package com.sh;

import android.content.res.Configuration;

import com.jhchannel.SHSdkApplication;
import com.talvalio.sdk.ChannelSdk;
import com.sh.config.APPConfig;
import com.sh.log.LogUtil;

public class MyApp extends SHSdkApplication {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // Log and config are set up before super.onCreate, so the superclass startup already finds
        // both ready.
        LogUtil.ins.init(this.getApplicationContext());
        //first init config
        APPConfig.getInstance().init(this.getApplicationContext());

        super.onCreate();
        //渠道SDK初始化
        ChannelSdk.getInstance().init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        LogUtil.ins.dispose();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
