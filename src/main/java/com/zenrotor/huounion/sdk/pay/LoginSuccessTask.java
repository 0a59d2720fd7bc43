package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserDb;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.user.storage.UserDbManager;

class LoginSuccessTask implements Runnable {
    final String memId;
    final String userToken;
    final String userName;
    final String password;
    final RKCommonJsForLlq owner;

    LoginSuccessTask(RKCommonJsForLlq rKCommonJsForLlq, String str, String str2, String str3, String str4) {
        this.owner = rKCommonJsForLlq;
        this.memId = str;
        this.userToken = str2;
        this.userName = str3;
        this.password = str4;
    }

    @Override
    public void run() {
        RKCommonJsForLlq._access$200(this.owner).finish();
        UserToken userToken = new UserToken();
        userToken.cp_mem_id = this.memId;
        userToken.cp_user_token = this.userToken;
        UserDb userDb = new UserDb(this.memId, this.userName, this.password, HuoUnionSDK.getInstance().getCurrentPlatform() + "");
        // persist the logged-in account locally
        UserDbManager.getInstance().saveUser(userDb);
        HuoUnionSDK.getInstance().getGameCallback().onLoginSuccess(userToken);
    }
}
