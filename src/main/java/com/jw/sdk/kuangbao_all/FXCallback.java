package com.jw.sdk.kuangbao_all;

/**
 * Answer of an FXAlertDialog: true for its ok button, false for its cancel button.
 */
public interface FXCallback {
    void onResult(boolean result);
}
