/*
 * Base type for a plugin's per-activity hooks. It mirrors the activity lifecycle and its start and
 * result calls so a channel can react to each.
 */
package com.talvalio.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The plugin's side of the game activity, named "plugin_activity" in the channel config;
 * ChannelSdkContext forwards the activity's events to it.
 */
public abstract class IPluginActivity {
	/**
	 * The activity argument is not stored here; a subclass that needs it must keep it itself.
	 */
	public IPluginActivity(Activity activity) {
	}

	public abstract void onCreate();

	public abstract void startActivity(Intent intent);

	public abstract void startActivity(Intent intent, Bundle bundle);

	public abstract void startActivityForResult(Intent intent, int requestCode);

	public abstract void startActivityForResult(Intent intent, int requestCode, Bundle bundle);

	public abstract void finish();

	public abstract void onConfigurationChanged(Configuration configuration);

	public abstract void onStart();

	public abstract void onNewIntent(Intent intent);

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onRestart();

	/**
	 * The only hook with a default, which does nothing, so subclasses may skip overriding it.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
