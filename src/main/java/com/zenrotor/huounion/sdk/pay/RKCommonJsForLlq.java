package com.zenrotor.huounion.sdk.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge of the union's login page: the page reports a login with loginSuccess.
 */
public class RKCommonJsForLlq {
    private final Activity activity;

    public RKCommonJsForLlq(Activity activity) {
        this.activity = activity;
    }

    static Activity getActivity(RKCommonJsForLlq owner) {
        return owner.activity;
    }

    @JavascriptInterface
    public void loginSuccess(String memId, String userToken, String userName, String password) {
        activity.runOnUiThread(new LoginSuccessTask(this, memId, userToken, userName, password));
    }
}
