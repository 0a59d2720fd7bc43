package com.zenrotor.huounion.sdk.app;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

/**
 * The channel's init and exit results, handed to the game callback.
 */
public class HuoUnionAppFetcher {
    private static boolean initialized;

    /**
     * code 1 means the channel is initialised; any other code that it is not.
     */
    public static void onResult(int code, String msg) {
        initialized = code == 1;
        HuoUnionSDK.getInstance().getGameCallback().onInitResult(code, msg);
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void onExistResult(int code) {
        HuoUnionSDK.getInstance().getGameCallback().onExitGameResult(code);
    }
}
