/*
 * Trampoline activity that leaves nothing of its own on screen; it exists only long enough to
 * start the link.
 */
package cn.valnonix.paysdk.servicebase.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the third-party app link in the "url" extra, then closes.
 */
public class ToThirdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url extra must be present, because Uri.parse throws on null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing at once means that returning from the other app goes back to the screen below
        // this one.
        finish();
    }
}
