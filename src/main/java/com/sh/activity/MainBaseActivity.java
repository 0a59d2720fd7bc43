/*
 * Hosts the Egret native runtime and exchanges named messages with the game script through
 * MessageManager, answering user-data and user-name requests. initNativeAndroid must run before
 * onPause, onResume, exitGame or a first enterGame, because each dereferences nativeAndroid and
 * only that method assigns it. enterGame opens the game only once username, ip and the base
 * version check all pass: the first time it starts crash reporting and shows the runtime's view,
 * and later calls ask the running game to reload. getCutoutInfor writes screen safe margins,
 * scaled to the 1136-pixel design width, into the shared base config that ReqGetUserData returns.
 */
package com.sh.activity;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.sh.common.JSONConfig;
import com.sh.common.PermissionsUtils;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.log.LogUtil;
import com.sh.msg.IMessageHandler;
import com.sh.msg.MessageManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class MainBaseActivity extends BaseActivity implements IMessageHandler {
    /**
     * Codes carried in Message.what to the version handler.
     */
    public static final int remoteCfg = 1;
    /**
     * MainVersionActivity's msgHandler handles all nine codes: remoteCfg and usernameok start
     * steps, versionUpdate and versionFinish report progress and completion, and the rest are
     * failures.
     */
    public static final int usernameok = 2;

    public static final int downLoadFail = 3;
    public static final int versionUpdate = 4;
    public static final int versionFinish = 5;
    public static final int unzipFail = 6;
    public static final int copyFail = 7;
    public static final int delFail = 8;

    public static final int mkFFail = 9;

    public EgretNativeAndroid nativeAndroid;

    /**
     * Chooses between first entry and reload in enterGame; it is set only after the runtime view
     * has been shown.
     */
    protected boolean hasEnterGame = false;

    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    public static int getStatusBarHeight(Resources resources) {
        // Looks up the platform's status bar dimension by name. If the resource is absent, the id
        // is 0 and getDimensionPixelSize throws Resources.NotFoundException.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(id);
    }

    @Override
    public void addMsgHandle(final String... msgs) {
        // Registers each message name with MessageManager in order; with no names, nothing is
        // called.
        for (int i = 0; i < msgs.length; i++) {
            MessageManager.getInstance().addCallBack(msgs[i]);
        }
    }

    protected void enterGame() {
        String username = APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.username.Value());
        String ip = APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.ip.Value());
        // Nothing happens unless username and ip are non-empty and the base version check passes,
        // so the several callers in MainVersionActivity only take effect once all three hold.
        LogUtil.i("进入游戏:" + username + "," + ip + "," + APPData.getInstance().checkBaseVersionOK());
        //username ip版本号，基础资源已准备好
        if (username != null && username.length() > 0 && ip != null && ip.length() > 0 && APPData.getInstance().checkBaseVersionOK()) {
            //进入游戏
            if (hasEnterGame) {
                // The runtime view is already shown, so this only tells the game to reload instead
                // of starting crash reporting or setting the content view again.
                MessageManager.getInstance().sendMsg("ResReLoadGame");

                LogUtil.i("reload游戏:" + username);
            } else {
                //bugly初始化
                initBugly();
                //setContentView,初始后set view
                setContentView(nativeAndroid.getRootFrameLayout());

                hasEnterGame = true;
                LogUtil.i("进入游戏ok:" + username);
            }
        }
    }

    @Override
    protected void exitGame() {
        super.exitGame();
        //nativeAndroid exit清理工作
        nativeAndroid.exitGame();
    }

    public void getCutoutInfor() {
        Rect safeInset = new Rect();
        View rootView = getWindow().getDecorView();
        rootView.getGlobalVisibleRect(safeInset);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels; // 屏幕宽度（像素）
        int screenHeight = dm.heightPixels; // 屏幕物理高度（像素）
        // Converts device pixels to design-resolution units. On a 1920-pixel-wide screen the ratio
        // is 0.5917, so an 80-pixel inset becomes ceil(47.33) = 48.
        float ratio = 1136f / screenWidth; //1136 设计分辨率宽度
        //获取刘海的安全边距，换算成设计分辨率后写入配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int statusBarHeight = getStatusBarHeight(getResources());
            // From API 28 the margins come from the cutout in the insets. They are written only
            // when the system delivers insets to this listener, so they are not yet in the config
            // when this method returns.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets oldInsets) {
                    if (oldInsets == null) {
                        return oldInsets;
                    }

                    // With no cutout, or no bounding rects, this path writes none of the four
                    // margin keys.
                    DisplayCutout di = oldInsets.getDisplayCutout();
                    if (di == null) {
                        LogUtil.i("无刘海");
                    } else {
                        List<Rect> cutoutRects = di.getBoundingRects();
                        if (cutoutRects != null && cutoutRects.size() > 0) {
                            JSONConfig baseConfig = APPConfig.getInstance().getBaseConfig();
                            baseConfig.add(APPConfig.APPConfigKey.screenleftMargin.Value(), (int) Math.ceil((di.getSafeInsetLeft() * ratio)));
                            baseConfig.add(APPConfig.APPConfigKey.screenBottomMargin.Value(), (int) Math.ceil((di.getSafeInsetBottom() * ratio)));
                            baseConfig.add(APPConfig.APPConfigKey.screenTopMargin.Value(), (int) Math.ceil((di.getSafeInsetTop() * ratio)));
                            baseConfig.add(APPConfig.APPConfigKey.screenrightMargin.Value(), (int) Math.ceil((di.getSafeInsetRight() * ratio)));
                        }
                    }
                    return oldInsets;
                }
            });
        } else {
            // Below API 28 only the top margin is set, to the scaled status bar height: a 72-pixel
            // bar on a 2272-pixel-wide screen gives ceil(36.0) = 36.
            int statusBarHeight = getStatusBarHeight(getResources());
            JSONConfig baseConfig = APPConfig.getInstance().getBaseConfig();
            baseConfig.add(APPConfig.APPConfigKey.screenleftMargin.Value(), 0);
            baseConfig.add(APPConfig.APPConfigKey.screenBottomMargin.Value(), 0);
            baseConfig.add(APPConfig.APPConfigKey.screenTopMargin.Value(), (int) Math.ceil((statusBarHeight * ratio)));
            baseConfig.add(APPConfig.APPConfigKey.screenrightMargin.Value(), 0);
        }
    }

    /**
     * 复写IMessageHandler接口函数
     */
    @Override
    public EgretNativeAndroid getNativeAndroid() {
        return nativeAndroid;
    }

    @Override
    public void handleMsg(String key, String value) {
        // Keys match case-insensitively, and unknown keys are ignored here so a subclass can
        // handle them after calling this. ReqGetUserData is answered with the whole base config as
        // text.
        if (key.equalsIgnoreCase("ReqGetUserData")) {
            MessageManager.getInstance().sendMsg("ResGetUserData", APPConfig.getInstance().getBaseConfig().toString());
        } else if (key.equalsIgnoreCase("ReqGetUserName2")) {
            // ReqGetUserName2 and ReqGetUserName3 get the same reply, ResGetUserName2.
            onGetUserName();
        } else if (key.equalsIgnoreCase("ReqGetUserName3")) {
            onGetUserName();
        }
    }

    protected void init() {

    }

    protected void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.getApplicationContext());
        // 初始化Bugly
        JSONConfig baseCfg = APPConfig.getInstance().getBaseConfig();
        // The channel and version tags each join two config strings with an underscore: platform
        // "a" and qudao "b" give "a_b".
        strategy.setAppChannel(baseCfg.getString(APPConfig.APPConfigKey.platform.Value()) + "_" + baseCfg.getString(APPConfig.APPConfigKey.qudao.Value()));//设置渠道
        strategy.setAppVersion(baseCfg.getString(APPConfig.APPConfigKey.baseVersion.Value()) + "_" + baseCfg.getString(APPConfig.APPConfigKey.version.Value()));
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // Bugly keeps its first init, made by initGame without these tags, so they are set on it.
        CrashReport.setAppChannel(this.getApplicationContext(), strategy.getAppChannel());
        CrashReport.setAppVersion(this.getApplicationContext(), strategy.getAppVersion());
        //设置用户名
        CrashReport.putUserData(this.getApplicationContext(), APPConfig.APPConfigKey.username.Value(), APPData.getInstance().getUsername());
    }

    protected void initNativeAndroid() {
        nativeAndroid = new EgretNativeAndroid(this);
        // If the GL ES check fails, only a toast is shown and initialize is never called, though
        // nativeAndroid stays assigned.
        if (nativeAndroid.checkGlEsVersion()) {
            nativeAndroid.config.showFPS = APPConfig.getInstance().getBaseConfig().getBoolean(APPConfig.APPConfigKey.debug.Value());
            nativeAndroid.config.fpsLogTime = 60;
            nativeAndroid.config.disableNativeRender = false;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = 0;
            nativeAndroid.config.immersiveMode = true;
            nativeAndroid.config.useCutout = true;

            /**
             * 设置资源预加载路径
             */
            nativeAndroid.config.preloadPath = APPConfig.getInstance().getPreloadPath();

            //开始启动
            if (!nativeAndroid.initialize(APPConfig.getInstance().getGameUrl())) {
                // A false return from initialize is only reported, and the activity keeps running.
                LogUtil.tips("Initialize native failed.");
            }
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //nativeAndroid exit清理工作,不恰当
        exitGame();
    }

    /**
     * 返回用户名
     */
    protected void onGetUserName() {
        // Replies with APPData's username, not the username key of the base config that enterGame
        // checks.
        MessageManager.getInstance().sendMsg("ResGetUserName2", APPData.getInstance().getUsername());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The runtime is paused and resumed together with the activity, after the superclass call.
        nativeAndroid.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results go to the same PermissionsUtils singleton that requestPermission uses.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        nativeAndroid.resume();
    }

    /**
     * 请求权限
     */
    public void requestPermission(String[] permissions, PermissionsUtils.IPermissionsResult listener) {
        PermissionsUtils.getInstance().requestPermission(this, permissions, listener);
    }
}
