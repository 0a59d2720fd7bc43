/*
 * Full-screen WebView screen that opens a page URL passed in its intent, appending the visitor id,
 * the encoded role name and an extra parameter. The extra value is the jsonStr extra turned into
 * single-line Base64 and then URL-encoded. onCreate binds the view, reads the intent and only then
 * builds and loads the URL.
 */
package com.talvalio.sdk.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talvalio.sdk.R;

public class CustomerActivity extends Activity {
	private WebView webView;
	private String url;
	private String uid;
	private String role_name;
	private String jsonStr;

	private void initData() {
		Intent intent = getIntent();
		// The caller's url must already hold a query string, because every added parameter starts
		// with "&".
		url = intent.getStringExtra("url");
		uid = intent.getStringExtra("uid");
		role_name = intent.getStringExtra("role_name");
		jsonStr = intent.getStringExtra("jsonStr");
	}

	private void initWebView() {
		webView.setScrollContainer(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// NO_WRAP keeps the Base64 on one line, and Uri.encode below then escapes its "+", "/" and
		// "=" characters; a missing jsonStr extra makes getBytes throw here.
		String base64 = Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP);

		String tempUrl = url+"&visitor_id="+uid+"&visitor_name="+Uri.encode(role_name)+"&extra="+Uri.encode(base64);

		webView.loadUrl(tempUrl);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.talvalio_forum);
		webView = findViewById(R.id.forum_view);
		// The extras must be read first, since initWebView uses url, uid, role_name and jsonStr.
		initData();
		initWebView();
	}
}
