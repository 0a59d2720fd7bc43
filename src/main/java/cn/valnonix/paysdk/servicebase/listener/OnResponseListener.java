package cn.valnonix.paysdk.servicebase.listener;

import cn.valnonix.paysdk.servicebase.tools.LogUtil;

/**
 * Answer of a pay server request, called on the UI thread.
 */
public abstract class OnResponseListener<T> {
    public abstract void onSuccess(int code, String msg, T result);

    public void onFailure(int code, String msg, T result) {
        LogUtil.e("OnResponseListener", "request failed " + code + "," + msg);
    }
}
