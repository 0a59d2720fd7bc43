package com.sh.utils.pipe;

import android.os.Message;

import com.sh.activity.MainBaseActivity;
import com.sh.log.LogUtil;
import com.sh.utils.PipleTool;

/**
 * One stage of an update stream. A stage that succeeds calls next(); one that fails sends its
 * failure code to the stream's handler and the stream stops there.
 */
public abstract class PipeBase {
    protected int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void exec(PipeInfo pipeInfo);

    protected void fail(PipeInfo pipeInfo, int what, String reason) {
        LogUtil.w("更新失败:" + what + "," + reason);
        Message.obtain(pipeInfo.msgHandler, what, reason).sendToTarget();
    }

    protected void next() {
        PipleTool.ins.next(index);
    }

    /**
     * Sends versionUpdate with arg1 the current count and arg2 the total.
     */
    protected void progress(PipeInfo pipeInfo, String cmd, int cur, int total) {
        Message.obtain(pipeInfo.msgHandler, MainBaseActivity.versionUpdate, cur, total, cmd).sendToTarget();
    }
}
