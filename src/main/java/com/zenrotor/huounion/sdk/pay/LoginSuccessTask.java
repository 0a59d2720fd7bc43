/*
 * Runnable run after a login: it finishes the owner's activity, saves the account locally through
 * UserDbManager, and hands a UserToken with the member id and token to the game's login-success
 * callback. The fields are final and set once in the constructor.
 */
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

    LoginSuccessTask(RKCommonJsForLlq owner, String memId, String userToken, String userName, String password) {
        this.owner = owner;
        this.memId = memId;
        this.userToken = userToken;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void run() {
        // The activity is fetched through the static accessor on RKCommonJsForLlq and closed
        // before the user is saved and the game is notified.
        RKCommonJsForLlq.getActivity(this.owner).finish();
        UserToken userToken = new UserToken();
        userToken.cp_mem_id = this.memId;
        userToken.cp_user_token = this.userToken;
        // The current platform is turned into a string by concatenating it with "".
        UserDb userDb = new UserDb(this.memId, this.userName, this.password, HuoUnionSDK.getInstance().getCurrentPlatform() + "");
        // persist the logged-in account locally
        UserDbManager.getInstance().saveUser(userDb);
        // getGameCallback must return a callback here, or the notification throws after the user
        // has been saved.
        HuoUnionSDK.getInstance().getGameCallback().onLoginSuccess(userToken);
    }
}
