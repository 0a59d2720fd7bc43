package com.sh.msg;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * The side that hosts the game script: it registers script messages and answers them.
 */
public interface IMessageHandler {
    void addMsgHandle(String... msgs);

    EgretNativeAndroid getNativeAndroid();

    void handleMsg(String key, String value);
}
