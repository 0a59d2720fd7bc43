/*
 * Base activity that makes each screen landscape, full screen, kept on and without the navigation
 * bar. It also turns the back key into a two-press exit: a second press within DOUBLE_BACK_CD
 * milliseconds lets the subclass clean up through exitGame and then ends the process.
 */
package com.sh.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.sh.log.LogUtil;

public class BaseActivity extends Activity {
    public static final int DOUBLE_BACK_CD = 2000;

    protected boolean isDoubleBackFinish = true;
    protected long exitTime = 0L;

    protected void exitGame() {
    }

    protected void hideSystemNavigationBar() {
        // IMMERSIVE without STICKY lets a user swipe bring the bars back, and this class applies
        // the flags only from onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //keep screen always on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //隐藏虚拟按键
        hideSystemNavigationBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isDoubleBackFinish) {
            //两次返回键的间隔
            if ((System.currentTimeMillis() - exitTime) > DOUBLE_BACK_CD) {
                LogUtil.tips("再按一次退出游戏");
                exitTime = System.currentTimeMillis();
            } else {
                exitGame();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
