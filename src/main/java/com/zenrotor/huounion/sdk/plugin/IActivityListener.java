package com.zenrotor.huounion.sdk.plugin;

import android.content.Intent;

/**
 * The channel's side of the game activity, registered with HuoUnionSDK.setActivityListener.
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return false when the channel has no exit of its own
     */
    boolean onBackPressed();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
