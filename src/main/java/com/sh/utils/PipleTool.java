/*
 * Runs a download-and-install job as a chain of pipe steps that share one PipeInfo. Each stream
 * method returns early with a versionFinish message when the cached version already matches.
 * Otherwise it fills PipeInfo with the remote and local paths, builds the step array and calls
 * start, which runs step 0 on the thread pool. Later steps run only through next. pipeBases, index
 * and pipeInfo are single shared fields, so a new stream call replaces any job already in
 * progress.
 */
package com.sh.utils;

import android.os.Handler;
import android.os.Message;

import com.sh.activity.MainBaseActivity;
import com.sh.common.FileTool;
import com.sh.common.FixThreadPool;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.log.LogUtil;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;
import com.sh.utils.pipe.pipes.PipeDel;
import com.sh.utils.pipe.pipes.PipeDownLoad;
import com.sh.utils.pipe.pipes.PipeFinish;
import com.sh.utils.pipe.pipes.PipeMk;
import com.sh.utils.pipe.pipes.PipePatch;
import com.sh.utils.pipe.pipes.PipeUnzip;

public class PipleTool {
    public static final PipleTool ins = new PipleTool();

    private PipeBase[] pipeBases;
    /**
     * Position in pipeBases of the step now running.
     */
    private int index = 0;
    public PipeInfo pipeInfo;

    private void start() {
        // index is reset before the task is submitted, because the pool thread reads it when it
        // runs.
        index = 0;
        FixThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                pipeBases[index].setIndex(index);
                pipeBases[index].exec(pipeInfo);
            }
        });
    }

    public int getIndex() {
        return index;
    }

    public void next(int from) {
        // A call carrying a stale index is ignored. With index 2, next(2) moves to step 3 and runs
        // it, and a repeated next(2) does nothing. After the last step nothing more runs. The next
        // step runs on the caller's thread.
        if (index == from) {
            index++;
            if (index < pipeBases.length) {
                pipeBases[index].setIndex(index);
                pipeBases[index].exec(pipeInfo);
            }
        }
    }

    /**
     * Declared native, so its body comes from a native library at runtime.
     */
    public native void patch(String tmpPath, String gamePath, String name);

    public void streamBaseVersion(String baseVersion, Handler msgHandler) {
        JSONConfig jsonConfig = APPConfig.getInstance().getBaseConfig();
        String version = jsonConfig.getString(APPConfig.APPConfigKey.baseVersion.Value());
        // The comparison ignores case, and when it matches no pipeline is built.
        if (version != null && version.equalsIgnoreCase(baseVersion)) {
            Message.obtain(msgHandler, MainBaseActivity.versionFinish).sendToTarget();
            return;
        }

        pipeInfo = new PipeInfo();
        pipeInfo.curVersion = baseVersion;
        // With zipServer S and baseVersion 1.2, this gives S/baseVersion/1.2.zip.
        pipeInfo.remoteZipPath = jsonConfig.getString(APPConfig.APPConfigKey.zipServer.Value()) + "/baseVersion/" + baseVersion + ".zip";
        pipeInfo.localZipPath = APPConfig.getInstance().getGameParentDir() + "/baseVersion/";
        pipeInfo.msgHandler = msgHandler;
        pipeInfo.gameDir = APPConfig.getInstance().getGameDir();

        LogUtil.i("更新基础版本号:" + pipeInfo.remoteZipPath + "," + APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value()));
        // Steps: make the temp file's folder, download, unpack into the baseVersion folder and
        // again into the game folder, finish, then delete tmp.zip.
        pipeBases = new PipeBase[]{
                new PipeMk(pipeInfo.localZipPath + "/tmp.zip"),
                new PipeDownLoad(pipeInfo.remoteZipPath, pipeInfo.localZipPath + "/tmp.zip"),
                new PipeUnzip(pipeInfo.localZipPath + "/tmp.zip", pipeInfo.localZipPath),
                new PipeUnzip(pipeInfo.localZipPath + "/tmp.zip", pipeInfo.gameDir),
                new PipeFinish(),
                new PipeDel(pipeInfo.localZipPath + "/tmp.zip"),
        };
        // Progress share per step, passed to the steps through pipeInfo.
        pipeInfo.eachBar = 25;
        // Any leftover tmp.zip from an earlier run is removed before downloading.
        FileTool.delete(pipeInfo.localZipPath + "/tmp.zip");
        start();
    }

    public void streamVersion(String version, Handler msgHandler) {
        JSONConfig jsonConfig = APPConfig.getInstance().getBaseConfig();
        String cur = jsonConfig.getString(APPConfig.APPConfigKey.version.Value());
        if (cur != null && cur.equalsIgnoreCase(version)) {
            Message.obtain(msgHandler, MainBaseActivity.versionFinish).sendToTarget();
            return;
        }
        String zipSuffix;
        int style = 0;
        // A patch is chosen only when the patch flag is on and the held base version matches the
        // cached one, since the patch is applied against that base.
        if (APPData.getInstance().getPatch() && APPData.getInstance().checkBaseVersionOK()) {
            style = 1;
            zipSuffix = ".patch";
        }else {
            zipSuffix = ".zip";
        }

        pipeInfo = new PipeInfo();
        pipeInfo.curVersion = version;
        // For version 7 and server S, this gives S/zips/7/7.patch in patch mode and S/zips/7/7.zip
        // otherwise. The local folder is gameDir/7/.
        pipeInfo.remoteZipPath = jsonConfig.getString(APPConfig.APPConfigKey.zipServer.Value()) + "/zips/"+ version+"/"  + version  + zipSuffix;
        pipeInfo.localZipPath = APPConfig.getInstance().getGameDir() + "/" + version + "/";
        pipeInfo.msgHandler = msgHandler;
        pipeInfo.gameDir = APPConfig.getInstance().getGameDir();
        // This is the same folder that streamBaseVersion unpacks the base version into.
        pipeInfo.baseVersionPath = APPConfig.getInstance().getGameParentDir() + "/baseVersion/";


        LogUtil.i("更新版本号:" + pipeInfo.remoteZipPath + "," + APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value()));

        if (style != 0) {
            pipeBases = new PipeBase[]{
                    new PipeMk(pipeInfo.localZipPath + "/tmp.zip"),
                    new PipeDownLoad(pipeInfo.remoteZipPath, pipeInfo.localZipPath + "/tmp.zip"),
                    new PipeUnzip(pipeInfo.localZipPath + "/tmp.zip", pipeInfo.localZipPath),
                    new PipePatch(),
                    new PipeFinish(),
                    new PipeDel(pipeInfo.localZipPath),
            };
            // Six steps give 100 / 5 = 20 per step.
            pipeInfo.eachBar = 100 / (pipeBases.length - 1) ;
        } else {
            pipeBases = new PipeBase[]{
                    new PipeMk(pipeInfo.localZipPath + "/tmp.zip"),
                    new PipeDownLoad(pipeInfo.remoteZipPath, pipeInfo.localZipPath + "/tmp.zip"),
                    new PipeUnzip(pipeInfo.localZipPath + "/tmp.zip", pipeInfo.gameDir),
                    new PipeFinish(),
                    new PipeDel(pipeInfo.localZipPath),
            };
            pipeInfo.eachBar = 33;
        }

        // The whole version folder is cleared before starting, and the final PipeDel removes it
        // again when the job ends.
        FileTool.delete(pipeInfo.localZipPath);
        start();
    }
}
