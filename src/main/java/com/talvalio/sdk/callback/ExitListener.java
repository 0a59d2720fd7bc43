/*
 * Callback given to PluginProtocol.onExit, told whether the exit was confirmed or cancelled.
 */
package com.talvalio.sdk.callback;

public interface ExitListener {
	void onConfirm();

	void onCancel();
}
