/*
 * Gathers four fields from a role map into a new parameter map and sends them through a
 * RealNameProvider to the real-name upload address. The result is only logged; nothing is returned
 * to the caller. A single shared instance is created lazily on first use.
 */
package com.talvalio.sdk.upload;

import com.talvalio.sdk.constant.UrlHome;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.provider.RequestProvider;
import com.talvalio.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Map;

public class RealNameManager {

    private static RealNameManager realNameManager;
    /**
     * The instance is created on the first call; the check has no synchronization.
     */
    public static RealNameManager getInstance(){
        if (realNameManager == null) {
            realNameManager = new RealNameManager();
        }
        return realNameManager;
    }

    private void safelyPut(Map<String, Object> roleInfo, String curKey, Map<String, Object> curMapParam) {
        CharUtils.safelyPut(roleInfo, curKey, curMapParam);
    }

    /**
     * Each call builds a fresh provider and sets its URL before starting, because the provider
     * reads the URL when it builds the request. Success and failure are only logged.
     */
    private void upload(Map<String, Object> params) {
        RequestProvider<String> provider = new RealNameProvider();
        RequestProvider.Callback<String> callback = new RequestProvider.Callback<String>() {
            @Override
            public void onComplete(String data) {
                Logger.debug().i("real name update success");
            }

            @Override
            public void onFiled(int code, String msg, HashMap<String, Object> res) {
                Logger.debug().i("real name update failed code:"+code+"msg"+msg);
            }
        };
        provider.setUrl(UrlHome.UPLOAD_REAL_NAME);
        provider.startRequest(params, callback);
    }

    //正式的上传user details 执行upload
    public void uploadRealName(Map<String, Object> roleInfo){
        // Only uid, age, birthday and isAdult are copied, so any other entries in roleInfo are not
        // sent. How absent keys are handled is left to CharUtils.safelyPut.
        HashMap<String, Object> defaultKv = new HashMap<>();
        safelyPut(roleInfo, "uid", defaultKv);//用户id
        safelyPut(roleInfo, "age", defaultKv);//年龄
        safelyPut(roleInfo, "birthday", defaultKv);//日期
        safelyPut(roleInfo, "isAdult", defaultKv);//是否是成人
        upload(defaultKv);
    }
}
