/*
 * Bridge for page JavaScript: logoutSuccess finishes every non-null activity in
 * CancellationManager.list and then ends the process, while webFinish finishes only the activity
 * given to the constructor.
 */
package com.talvalio.sdk.cancellation;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class AndroidInterfaceWeb {
	private Activity activity;
	public AndroidInterfaceWeb(Activity activity){
		this.activity = activity;
	}
	@JavascriptInterface
	public void logoutSuccess() {
		for(Activity ac : CancellationManager.list){
			if(ac != null){
				ac.finish();
			}
		}
		System.exit(0);
	}
	@JavascriptInterface
	public void webFinish() {
		activity.finish();
	}
}
