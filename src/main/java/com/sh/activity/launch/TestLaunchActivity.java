/*
 * A test entry screen that takes a username and a platform number, stores them in the shared app
 * config and data singletons, and then opens MainActivity. The login button does no work itself.
 * It posts onClkLogin to msgHandler, which runs on the main looper and does the checks, the stores
 * and the launch, in that order.
 */
package com.sh.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sh.R;
import com.sh.activity.BaseActivity;
import com.sh.activity.main.MainActivity;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.log.LogUtil;

public class TestLaunchActivity extends BaseActivity {

	protected Button btn_login;
	protected TextView txt_username;
	protected TextView txt_platform;

	/**
	 * Finishing after the start drops this screen from the back stack, so backing out of
	 * MainActivity does not return here.
	 */
	protected void enterGame() {
		Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_launch);

		{
			btn_login = this.findViewById(R.id.btn_login);
			txt_username  = this.findViewById(R.id.txt_username);
			txt_platform  = this.findViewById(R.id.txt_platform);
			btn_login.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The message's what is set to onClkLogin, so the handler's check below
					// matches it.
					Message.obtain(msgHandler,onClkLogin).sendToTarget();
				}
			});
		}
	}

	public static final int onClkLogin = 0x01;

	protected Handler msgHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == onClkLogin){
				String username = txt_username.getText().toString();
				// An empty username shows a tip and returns before anything is stored or launched.
				if(username == null || username.length() <= 0){
					LogUtil.tips("没有输入账号");
					return ;
				}
				String platformText = txt_platform.getText().toString();
				// An empty platform field falls back to "1". A platform that is no int, such as
				// one too long, only shows a tip and nothing is stored.
				if(platformText == null || platformText.length() <= 0){platformText = "1";}
				int platform;
				try {
					platform = Integer.parseInt(platformText);
				} catch (NumberFormatException e) {
					LogUtil.tips("平台号无效");
					return ;
				}
				// Both keys are written before the username is set and enterGame runs. For
				// example, an empty platform field stores platform 1 next to platform_debug 1.
				APPConfig.getInstance().getBaseConfig().add("platform_debug",1);
				APPConfig.getInstance().getBaseConfig().add(APPConfig.APPConfigKey.platform.Value(),platform);
				APPData.getInstance().setUsername(username);
				enterGame();
			}
		}
	};
}
