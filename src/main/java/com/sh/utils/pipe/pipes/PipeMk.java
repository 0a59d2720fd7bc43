/*
 * An update stage that makes sure the folder that will hold path exists before later stages write
 * into it.
 */
package com.sh.utils.pipe.pipes;

import com.sh.activity.MainBaseActivity;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.File;

/**
 * Creates the parent folders of path.
 */
public class PipeMk extends PipeBase {
    private final String path;

    public PipeMk(String path) {
        this.path = path;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        File parent = new File(path).getParentFile();
        // mkdirs returns false for a folder that already exists, so isDirectory is checked first.
        if (parent.isDirectory() || parent.mkdirs()) {
            next();
        } else {
            fail(pipeInfo, MainBaseActivity.mkFFail, path);
        }
    }
}
