/*
 * Hands the host activity's lifecycle events to the HuoUnionHelper singleton, which this channel
 * plugin drives. The only work done is forwarding to the helper's shared instance, so these calls
 * have their effect only after HuosuPlugin.initActivity has set that helper up.
 */
package com.talletra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenrotor.huounion.sdk.HuoUnionHelper;
import com.talvalio.sdk.plugin.IPluginActivity;

/**
 * Forwards activity events to HuoUnionHelper: onNewIntent, onActivityResult,
 * onRequestPermissionsResult and onRestart.
 */
public class HuosuIPluginActivity extends IPluginActivity {
	/**
	 * Kept from the constructor alongside the copy passed to the superclass.
	 */
	private Activity activity;

	public HuosuIPluginActivity(Activity activity) {
		super(activity);
		this.activity = activity;
	}


	/**
	 * The empty overrides forward nothing: start, finish, configuration and the other lifecycle
	 * events never reach the helper.
	 */
	@Override
	public void onCreate() {

	}

	@Override
	public void startActivity(Intent intent) {

	}

	@Override
	public void startActivity(Intent intent, Bundle bundle) {

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {

	}

	@Override
	public void finish() {

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onNewIntent(Intent intent) {
		HuoUnionHelper.getInstance().onNewIntent(intent);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		HuoUnionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		// The superclass handles the result before the helper sees it, so both get the same arrays
		// in that order.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		HuoUnionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
	}


	@Override
	public void onRestart() {
		HuoUnionHelper.getInstance().onRestart();
	}

	
}
