package com.sh.utils.pipe.pipes;

import android.os.Message;

import com.sh.activity.MainBaseActivity;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

/**
 * Tells the handler that the version is in place.
 */
public class PipeFinish extends PipeBase {
    @Override
    public void exec(PipeInfo pipeInfo) {
        Message.obtain(pipeInfo.msgHandler, MainBaseActivity.versionFinish, pipeInfo.curVersion).sendToTarget();
        next();
    }
}
