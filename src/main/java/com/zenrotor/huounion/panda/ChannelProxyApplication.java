/*
 * Forwards the application create callback to the shared ChannelSDK instance; attaching the base
 * context and configuration changes are left empty.
 */
package com.zenrotor.huounion.panda;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zenrotor.huounion.sdk.plugin.IApplicationListener;

public class ChannelProxyApplication implements IApplicationListener {

    @Override
    public void onProxyAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyCreate(Application application) {
        ChannelSDK.getInstance().appInit(application);
    }
}
