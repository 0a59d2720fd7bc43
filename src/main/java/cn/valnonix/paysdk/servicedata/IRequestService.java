/*
 * Singleton that posts URL-encoded forms to paths under the pay config's server value through one
 * shared OkHttpClient. Each request is enqueued on OkHttp's threads, and deliver hands the outcome
 * to the listener as onSuccess or onFailure. The body is passed as a string on both paths. A
 * network error gives code -1, the exception text and a null body. The public methods differ only
 * in their path and in how the form is given.
 */
package cn.valnonix.paysdk.servicedata;

import android.os.Handler;
import android.os.Looper;

import cn.valnonix.paysdk.servicebase.listener.OnResponseListener;
import cn.valnonix.paysdk.servicebase.tools.ChannelTools;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form posts to the pay server, the pay config's server setting. Answers reach the listener on
 * the UI thread; a status other than 2xx or no answer is a failure.
 */
public class IRequestService {
    private static final IRequestService instance = new IRequestService();
    /**
     * Content type sent with every form; its UTF-8 charset matches the encoding that Tools.toForm
     * uses.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    /**
     * One client for all requests so that OkHttp reuses its connections and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IRequestService getInstance() {
        return instance;
    }

    private void post(String path, String form, final OnResponseListener<String> listener) {
        // The url is server followed by path with no separator added; an empty or missing server
        // value gives an invalid url, which the builder rejects by throwing.
        Request request = new Request.Builder()
                .url(ChannelTools.getInstance().getConfig().optString("server") + path)
                .post(RequestBody.create(FORM, form))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a request that got no HTTP answer at all.
                deliver(listener, false, -1, e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on the OkHttp thread before the hop to the main thread.
                String body = response.body().string();
                // A non-2xx answer still carries its status message and body to onFailure.
                deliver(listener, response.isSuccessful(), response.code(), response.message(), body);
            }
        });
    }

    private void deliver(final OnResponseListener<String> listener, final boolean success, final int code, final String msg, final String body) {
        // Any exception a listener throws is thrown on the main thread, not inside OkHttp's
        // callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(code, msg, body);
                } else {
                    listener.onFailure(code, msg, body);
                }
            }
        });
    }

    public void voucherListString(String userId, OnResponseListener<String> listener) {
        try {
            // Both values are encoded here by hand; a null userId makes URLEncoder.encode throw.
            post("/voucher/list", "user_id=" + URLEncoder.encode(userId, "UTF-8") + "&app_no="
                    + URLEncoder.encode(ChannelTools.getInstance().getAppNo(), "UTF-8"), listener);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void subscribe(String form, OnResponseListener<String> listener) {
        post("/order/subscribe", form, listener);
    }

    public void exchange(String form, OnResponseListener<String> listener) {
        post("/order/exchange", form, listener);
    }

    /**
     * Takes a StringBuffer, as PandaSDK.onResume builds one, and sends its text unchanged.
     */
    public void orderStatus(StringBuffer form, OnResponseListener<String> listener) {
        post("/order/status", form.toString(), listener);
    }

    public void rechargeStatus(StringBuffer form, OnResponseListener<String> listener) {
        post("/recharge/status", form.toString(), listener);
    }

    public void rechargeOrder(String form, OnResponseListener<String> listener) {
        post("/recharge/order", form, listener);
    }

    /**
     * Called by PandaSDK.SubmitGameRoleData; whether the role was accepted is judged by the caller
     * from the body.
     */
    public void submitRole(String form, OnResponseListener<String> listener) {
        post("/role/submit", form, listener);
    }
}
