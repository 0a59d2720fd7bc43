/*
 * Bridges the Egret native player and the app. init stores the handler and registers a callback
 * for each message id through setExternalInterface. Each incoming call reaches handleMsg, which
 * only logs the state and error ids and forwards every other id to the handler. sendMsg pushes
 * outgoing messages through callExternalInterface. init must run before addCallBack, which
 * dereferences the handler.
 */
package com.sh.msg;

import com.sh.log.LogUtil;

import org.egret.runtime.launcherInterface.INativePlayer;

public class MessageManager {
    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    private IMessageHandler iMessageHandler;

    private void handleMsg(String msgId, String body) {
        switch (msgId) {
            case "sendToNative":
            // The state and plain sendToNative ids fall through to debug logging and are not
            // forwarded.
            case "@onState":
                LogUtil.d("message:" + msgId + ":" + body);
                break;
            case "@onError":
            case "@onJSError":
                LogUtil.e("message:" + msgId + ":" + body);
                break;
            default:
                // All ids without a case above, including the Req* and numeric ones registered in
                // init, go to the handler.
                iMessageHandler.handleMsg(msgId, body);
                LogUtil.d("message:" + msgId + ":" + body);
                break;
        }
    }

    public void addCallBack(String msgId) {
        // The anonymous callback captures msgId, so the shared handleMsg knows which registered id
        // fired.
        iMessageHandler.getNativeAndroid().setExternalInterface(msgId, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String body) {
                handleMsg(msgId,body);
            }
        });
    }

    public void init(IMessageHandler iMessageHandler){
        // The handler is assigned first because each addCallBack call reads it.
        this.iMessageHandler = iMessageHandler;
        addCallBack("sendToNative");
        addCallBack("@onState");
        addCallBack("@onError");
        addCallBack("@onJSError");
        addCallBack("ReqGetUserData");
        addCallBack("ReqGetUserName2");
        addCallBack("ReqGetVersion");
        addCallBack("ReqExitGame");
        addCallBack("ReqFixGame");
        addCallBack("10003");
        addCallBack("Req_apiCancelAccount");
        addCallBack("Req_apiChangeAccount");
        addCallBack("1007");
        addCallBack("1004");
        addCallBack("1006");
        addCallBack("1001");
        addCallBack("1005");
        addCallBack("10004");
        addCallBack("ReqGetUserName3");

    }
    public void sendMsg(String type) {
        sendMsg(type, null);
    }

    public void sendMsg(String type, String msg) {
        // A null body is sent as an empty string.
        if(msg == null) msg = "";
        // Before init, messages are dropped without being logged.
        if(iMessageHandler !=null) {
            iMessageHandler.getNativeAndroid().callExternalInterface(type, msg);
            LogUtil.i("message:" + type + ":" + msg);
        }
    }
}
