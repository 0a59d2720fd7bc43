/*
 * Runs the resource update flow for the game on top of MainBaseActivity. A remoteCfg message
 * starts the base-package step, which enters the game directly when the stored base version
 * already matches; otherwise it streams the package through PipleTool behind a progress screen. A
 * ReqGetVersion message from the game starts a hot update. Both steps report back through
 * msgHandler, and the one isUpdateBaseVersion flag decides whether each progress, finish or
 * failure message belongs to the base package or to the hot update. usePipleStreamTimes counts the
 * attempts and caps retries.
 */
package com.sh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sh.R;
import com.sh.common.FileTool;
import com.sh.common.JSONConfig;
import com.sh.common.RegexTool;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.log.LogUtil;
import com.sh.msg.MessageManager;
import com.sh.utils.PipleTool;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class MainVersionActivity extends MainBaseActivity {
    /**
     * Bound to the main looper, so progress views, enterGame and config updates run on the main
     * thread no matter which thread posts the messages.
     */
    protected Handler msgHandler = new Handler(Looper.getMainLooper()) {
        //处理收到的消息
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mkFFail:
                case delFail:
                case copyFail:
                    LogUtil.w("失败:" + msg.what + "," + msg.obj);
                    break;
                // arg1 and arg2 carry the current and total counts. The base step draws them on
                // the progress bar, and the hot update forwards them to the game.
                case versionUpdate:
                    if (isUpdateBaseVersion) {
                        updateBaseVersionProgress((String) msg.obj, msg.arg1, msg.arg2);
                    } else {
                        updateVersionProgress((String) msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case versionFinish:
                    // Base finish stores the new base version, caches and enters the game. Hot
                    // update finish stores the new version, caches and replies ResVersionFinish
                    // with the message text.
                    if (isUpdateBaseVersion) {
                        APPConfig.getInstance().updateBaseVersion(APPData.getInstance().getBaseVersion());
                        APPData.getInstance().cacheData();
                        //进入游戏
                        enterGame();
                        //bugly更新版本
                        CrashReport.putUserData(MainVersionActivity.this.getApplicationContext(), APPConfig.APPConfigKey.baseVersion.Value(), APPData.getInstance().getBaseVersion());
                    } else {
                        APPConfig.getInstance().updateVersion(APPData.getInstance().getGameNeedVersion());
                        APPData.getInstance().cacheData();
                        MessageManager.getInstance().sendMsg("ResVersionFinish", (String) msg.obj);
                        //bugly更新版本
                        CrashReport.putUserData(MainVersionActivity.this.getApplicationContext(), APPConfig.APPConfigKey.version.Value(), APPData.getInstance().getGameNeedVersion());
                    }
                    break;
                case remoteCfg:
                    //获取渠道配置
                    if (APPData.getInstance().checkNeedNewAPP()) {
                        // Only a tip is shown, and the flow still goes on to the base update
                        // below.
                        LogUtil.tips("请下载最新游戏客户端");
                    }
                    //重置流使用次数
                    usePipleStreamTimes = 0;
                    //下载基础包
                    startUpdateBaseVersion();
                    break;
                case usernameok:
                    //进入游戏
                    enterGame();
                    break;
                case unzipFail:
                    //重新尝试更新版本
                    if (usePipleStreamTimes <= 3) {
                        // The counter already includes the failed try, so after a reset to 0 a
                        // step gets up to four attempts: tries 1 to 3 fail and retry, and the
                        // fourth failure stops with a tip.
                        if (isUpdateBaseVersion) {
                            startUpdateBaseVersion();
                        } else {
                            startUpdateVersion();
                        }
                    } else {
                        if (isUpdateBaseVersion) {
                            LogUtil.tips("解压基础版本失败次数过多");
                        } else {
                            LogUtil.tips("解压热更新版本失败次数过多");
                        }
                    }
                    break;
                case downLoadFail:
                    //重新尝试下载版本
                    if (usePipleStreamTimes <= 3) {
                        // Same cap as for unzip failures. Both share one counter, so mixed
                        // download and unzip failures are counted together.
                        if (isUpdateBaseVersion) {
                            startUpdateBaseVersion();
                        } else {
                            startUpdateVersion();
                        }
                    } else {
                        if (isUpdateBaseVersion) {
                            LogUtil.tips("下载基础版本失败次数过多");
                        } else {
                            LogUtil.tips("下载热更新版本失败次数过多");
                        }
                    }
                    break;
                default:
                    LogUtil.w("msgHandler消息没定义:" + msg.what);
                    break;
            }
            //bugly 设置打点 2:版本相关的错误
            CrashReport.setUserSceneTag(MainVersionActivity.this.getApplicationContext(), 2);
        }
    };
    protected ProgressBar bar;
    protected TextView txt_bar;

    /**
     * True from startUpdateBaseVersion's streaming branch until startUpdateVersion clears it.
     * Handler messages are routed by it.
     */
    private boolean isUpdateBaseVersion = false;

    /**
     * Attempts of the current step: incremented before each stream and reset to 0 on remoteCfg and
     * ReqGetVersion.
     */
    private int usePipleStreamTimes = 0;

    private void initLoadingUI() {
        // Replaces whatever content view is shown with the progress layout, then draws the
        // starting state, 0 of 1.
        this.setContentView(R.layout.progress_launch);
        txt_bar = findViewById(R.id.txt_bar);
        bar = findViewById(R.id.bar);
        updateBaseVersionProgress("更新基础版本", 0, 1);
    }

    @Override
    public void handleMsg(String key, String value) {
        //bugly 设置打点 3
        CrashReport.setUserSceneTag(MainVersionActivity.this.getApplicationContext(), 3);
        // Scene tag 3 is set first; then the base class answers its own keys before this class
        // checks for its keys.
        super.handleMsg(key, value);

        if (key.equalsIgnoreCase("ReqGetVersion")) {
            //去掉所有空格
            APPData.getInstance().setGameNeedVersion(RegexTool.get(value, "\\s*|\t|\n|\n"));
            //重置流使用次数
            usePipleStreamTimes = 0;
            startUpdateVersion();
        } else if (key.equalsIgnoreCase("ReqFixGame")) {
            //ReqFixGame
            if (APPConfig.getInstance().getBaseConfig().getBoolean(APPConfig.APPConfigKey.deepFix.Value()) == true) {
                // Deep fix deletes the config folder under the game parent dir and ends the
                // process with status 1, skipping the file restore below.
                FileTool.delete(APPConfig.getInstance().getGameParentDir() + "/config");
                System.exit(1);
                return;
            }
            // Otherwise cfgdata, main.min.js, the theme and resource lists and
            // resourceVersion.json are restored from the base version dir into the current game
            // dir. Then version is set back to baseVersion and ResFixGame is sent.
            String curDir = APPConfig.getInstance().getGameDir();
            String baseDir = APPConfig.getInstance().getBaseVersionDir();
            FileTool.copyFolder(baseDir + "/cfgdata", curDir + "/cfgdata");
            FileTool.copyFile(new File(baseDir + "/js/main.min.js"), new File(curDir + "/js/main.min.js"));
            FileTool.copyFile(new File(baseDir + "/resource/default.thm.json"), new File(curDir + "/resource/default.thm.json"));
            FileTool.copyFile(new File(baseDir + "/resource/defaultmobile.res.json"), new File(curDir + "/resource/defaultmobile.res.json"));
            FileTool.copyFile(new File(baseDir + "/resource/default.res.json"), new File(curDir + "/resource/default.res.json"));
            FileTool.copyFile(new File(baseDir + "/resourceVersion.json"), new File(curDir + "/resourceVersion.json"));
            String baseVer = APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value());
            APPConfig.getInstance().getBaseConfig().add(APPConfig.APPConfigKey.version.Value(), baseVer);
            APPData.getInstance().cacheData();
            MessageManager.getInstance().sendMsg("ResFixGame");
        } else if (key.equalsIgnoreCase("10003")) {
            // Message 10003 carries JSON whose ext1 is opened as a URI with ACTION_VIEW. If no app
            // matches, startActivity throws ActivityNotFoundException.
            String content = JSONConfig.parse(value).getString("ext1");
            Uri uri = Uri.parse(content);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void startUpdateBaseVersion() {
        String curBaseVer = APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value());
        // A case-insensitive match skips streaming and the loading UI, while a null stored base
        // version always streams. Only the streaming branch counts an attempt.
        if ((curBaseVer != null && curBaseVer.equalsIgnoreCase(APPData.getInstance().getBaseVersion()))) {
            enterGame();
        } else {
            isUpdateBaseVersion = true;
            //记录基础版本流使用次数
            usePipleStreamTimes++;
            // Streaming starts before the loading UI exists. updateBaseVersionProgress checks both
            // views for null, so a message handled before initLoadingUI only skips drawing.
            PipleTool.ins.streamBaseVersion(APPData.getInstance().getBaseVersion(), msgHandler);
            initLoadingUI();
        }
    }

    protected void startUpdateVersion() {
        // No version comparison here, so each call streams. A ReqGetVersion received during a base
        // update sends later handler messages down the hot update path.
        isUpdateBaseVersion = false;
        //记录更新版本流使用次数
        usePipleStreamTimes++;
        PipleTool.ins.streamVersion(APPData.getInstance().getGameNeedVersion(), msgHandler);
    }

    protected void updateBaseVersionProgress(String cmd, float cur, float total) {
        if (txt_bar != null) {
            txt_bar.setText(cmd + "-" + (int) cur + "/" + (int) total);
        }
        if (bar != null) {
            // Each finished stage fills eachBar units and the current stage adds its share: with
            // eachBar 25, index 2 and 5 of 10, (int)(0.5*25) + 50 = 62.
            int prog = (int) ((cur / total) * PipleTool.ins.pipeInfo.eachBar) + (PipleTool.ins.getIndex() * PipleTool.ins.pipeInfo.eachBar);
            bar.setProgress(prog);
        }
    }

    protected void updateVersionProgress(String cmd, float cur, float total) {
        // Clamps cur into 0..total and sends it as cmd_cur_total with float text: cmd "unzip" with
        // 12 of 10 sends "unzip_10.0_10.0".
        if (cur < 0) {
            cur = 0;
        }
        if (cur > total) {
            cur = total;
        }
        MessageManager.getInstance().sendMsg("ResVersionUpdate", cmd + "_" + cur + "_" + total);
    }
}
