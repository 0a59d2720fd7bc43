/*
 * Full-screen WebView screen that builds a query string from the role and server details passed in
 * its launch intent, adds game and channel ids from Configurationer, and loads the cancellation
 * page. It registers itself in CancellationManager.list and exposes AndroidInterfaceWeb to the
 * page, so the page can close this screen alone or close every registered activity. onCreate must
 * fetch the view, then read the intent, then set up the WebView.
 */
package com.talvalio.sdk.cancellation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talvalio.sdk.R;
import com.talvalio.sdk.config.Configurationer;

public class CancellationActivity extends Activity {
	private WebView webView;
	private ImageView iv_close;
	/**
	 * The base ends in "?", so the first parameter is appended with no separator.
	 */
	private String url = "https://cdn.sdkhost.example/cancellation/index.html?";
	private String uid;
	private String role_name;
	private String level;
	private String server_id;
	private String server_name;
	private String extend;

	private void initData() {
		// Registering here is what lets logoutSuccess in AndroidInterfaceWeb finish this screen
		// together with the others in the list.
		CancellationManager.list.add(this);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		role_name = intent.getStringExtra("role_name");
		level = intent.getStringExtra("level");
		server_id = intent.getStringExtra("server_id");
		server_name = intent.getStringExtra("server_name");
		extend = intent.getStringExtra("extend");
	}
	private void initEvent() {
	}
	private void initWebView() {
		webView.setScrollContainer(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Page scripts reach the bridge methods through a global object named logoutWebview.
		webView.addJavascriptInterface(new AndroidInterfaceWeb(CancellationActivity.this), "logoutWebview");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowContentAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Only role_name, server_name and extend are URL-encoded; uid, level and server_id are
		// concatenated raw, so a missing extra among those three appears as the text null, e.g.
		// uid absent gives "uid=null&role_name=...".
		String tempUrl = url+"uid="+uid+"&role_name="+Uri.encode(role_name)+"&level="+level+"&server_id="+server_id+"&server_name="+Uri.encode(server_name)
				+"&game_id="+ Configurationer.getInstance().getGame_appid()
				+"&channel="+ Configurationer.getInstance().getSdkchannel()
				+"&extend="+ Uri.encode(extend);
		webView.loadUrl(tempUrl);
	}
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.talvalio_forum);
		webView = findViewById(R.id.forum_view);
		// initData must run before initWebView because the URL is built from the extras it reads.
		initData();
		initWebView();
		initEvent();
	}
}
