/*
 * An update stage that deletes one file or folder tree and continues, or stops the stream with
 * delFail and the path.
 */
package com.sh.utils.pipe.pipes;

import com.sh.activity.MainBaseActivity;
import com.sh.common.FileTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

/**
 * Deletes what the stream downloaded.
 */
public class PipeDel extends PipeBase {
    private final String path;

    public PipeDel(String path) {
        this.path = path;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        // FileTool.delete also answers true for a path that was never created, so an absent
        // download does not stop the stream.
        if (FileTool.delete(path)) {
            next();
        } else {
            fail(pipeInfo, MainBaseActivity.delFail, path);
        }
    }
}
