/*
 * Forwards the game activity's lifecycle, result and start-activity calls to the plugin activity
 * held by ChannelSdkManager, looking it up again on each call. When the lookup gives null, the
 * call is dropped without error. init only stores the game's result listener.
 */
package com.talvalio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.IPluginActivity;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

/**
 * The game activity's events, forwarded to the plugin activity's method of the same name.
 * Touches and focus changes have no plugin method and stop here.
 */
public class ChannelSdkContext {
	/**
	 * Read fresh on each call rather than cached, so a plugin activity registered later is picked
	 * up.
	 */
	private static IPluginActivity plugin() {
		return ChannelSdkManager.getInstance().getPluginActivity();
	}

	public static void init(Activity activity, ChannelSdkListener listener) {
		// The listener is held by ChannelListenerContainer; the activity is not kept.
		ChannelListenerContainer.getInstance().setListener(listener);
	}

	public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
	}

	/**
	 * The Activity argument is dropped; the plugin activity gets only the request code, the result
	 * code and the data.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (plugin() != null) {
			plugin().onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		if (plugin() != null) {
			plugin().onConfigurationChanged(newConfig);
		}
	}

	public static void onDestroy(Activity activity) {
		if (plugin() != null) {
			plugin().onDestroy();
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		if (plugin() != null) {
			plugin().onNewIntent(intent);
		}
	}

	public static void onPause(Activity activity) {
		if (plugin() != null) {
			plugin().onPause();
		}
	}

	public static void onRestart(Activity activity) {
		if (plugin() != null) {
			plugin().onRestart();
		}
	}

	public static void onResume(Activity activity) {
		if (plugin() != null) {
			plugin().onResume();
		}
	}

	public static void onStart(Activity activity) {
		if (plugin() != null) {
			plugin().onStart();
		}
	}

	public static void onStop(Activity activity) {
		if (plugin() != null) {
			plugin().onStop();
		}
	}

	/**
	 * Both startActivity overloads only ask the plugin activity to start the intent, so with no
	 * plugin activity the intent is not started at all.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		if (plugin() != null) {
			plugin().startActivity(intent);
		}
	}

	public static void startActivity(Activity activity, Intent intent, Bundle options) {
		if (plugin() != null) {
			plugin().startActivity(intent, options);
		}
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		if (plugin() != null) {
			plugin().startActivityForResult(intent, requestCode);
		}
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
		if (plugin() != null) {
			plugin().startActivityForResult(intent, requestCode, options);
		}
	}
}
