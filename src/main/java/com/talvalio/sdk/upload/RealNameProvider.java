package com.talvalio.sdk.upload;

import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.HttpClient;
import com.talvalio.sdk.net.RequestBase;
import com.talvalio.sdk.net.RequestManager;
import com.talvalio.sdk.net.Response;
import com.talvalio.sdk.net.Utils;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.provider.RequestProvider;
import com.talvalio.sdk.utils.CharUtils;

import java.util.Map;

/**
 * Sends one parameter map as a signed form POST to a URL set beforehand, and turns the network
 * outcome into RequestProvider callbacks. setUrl must be called before startRequest, because
 * uploadRole reads the url field when it builds the request. getData always returns null, so
 * results reach the caller only through the callback.
 */
public class RealNameProvider implements RequestProvider<String> {
    private String url;
    private Response uploadResponse;

    private void uploadRole(Map roleInfo, Response response) {
        RequestBase requestBase = new RequestBase();
        requestBase.setClientInfo(ClientInfoWrapper.getHeader(ChannelSdkManager.getInstance().getTopContext()));
        // The parameters are turned into one sorted string and then signed, and that signed string
        // is the whole request body. The same value is computed a second time just to log it.
        requestBase.setParams(Utils.sign(CharUtils.getSortString(roleInfo)));
        Logger.dev().i(Utils.sign(CharUtils.getSortString(roleInfo)));
        requestBase.setMethod("POST");
        requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        requestBase.setUrlString(url);
        // The timeout value is passed as given; its unit is decided by RequestBase.
        requestBase.setTimeOut(10000);
        RequestManager.getInstance().excute(new HttpClient(), requestBase, response);
    }

    @Override
    public String getData() {
        return null;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void startRequest(Map<String, Object> params, final Callback<String> callback) {
        // The response object is stored in a field, so a second startRequest replaces the stored
        // one.
        uploadResponse = new Response() {
            @Override
            public void onFailure(int errNo, String err) {
                // Failures pass on the error number and message, with null for the result map.
                callback.onFiled(errNo, err, null);
            }

            @Override
            public void onSuccess(int statusCode, String headers, String responseString) {
                // The server's response body is dropped; the callback always gets the same fixed
                // success text.
                callback.onComplete("upload role success");
            }
        };
        uploadRole(params, uploadResponse);
    }
}
