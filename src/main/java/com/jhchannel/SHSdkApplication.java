/*
 * Creates a union-supplied application listener by class name when the base context is attached,
 * then forwards configuration changes and creation to it. The listener is created once in
 * attachBaseContext. If lookup or construction fails, the field stays null and the later callbacks
 * do nothing.
 */
package com.jhchannel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.plugin.IApplicationListener;

/**
 * Application base that hands its lifecycle to the union's application listener, the class named
 * "application" in the union config.
 */
public class SHSdkApplication extends Application {
    private IApplicationListener applicationListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            String name = HuoUnionSDK.getInstance().getConfig(base).getString("application");
            // The named class needs a public no-argument constructor and must implement
            // IApplicationListener, or the cast fails and is logged.
            applicationListener = (IApplicationListener) Class.forName(name).newInstance();
            applicationListener.onProxyAttachBaseContext(this, base);
        } catch (Exception e) {
            Log.e("SHSdkApplication", "union application listener: " + e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (applicationListener != null) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Forwarded after super.onCreate, so the listener runs once the framework's own creation
        // has finished.
        if (applicationListener != null) {
            applicationListener.onProxyCreate(this);
        }
    }
}
