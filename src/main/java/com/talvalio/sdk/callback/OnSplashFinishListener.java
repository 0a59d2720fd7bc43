package com.talvalio.sdk.callback;

/**
 * Handed to PluginProtocol.splashAction.
 */
public interface OnSplashFinishListener {
}
