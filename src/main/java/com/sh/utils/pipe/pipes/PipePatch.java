/*
 * An update stage that lists every file unzipped under localZipPath by its relative path and
 * passes each to PipleTool.ins.patch against gameDir, reporting progress per file.
 */
package com.sh.utils.pipe.pipes;

import com.sh.activity.MainBaseActivity;
import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies each patch unzipped into localZipPath to the game file of the same name.
 */
public class PipePatch extends PipeBase {
    /**
     * Builds names like "js/main.js" with "/" separators. Only a tmp.zip directly under the root
     * is skipped; one in a subfolder is kept.
     */
    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", names);
            } else if (!(prefix.isEmpty() && file.getName().equals("tmp.zip"))) {
                names.add(prefix + file.getName());
            }
        }
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        List<String> names = new ArrayList<String>();
        // An empty or missing folder gives no names, and the stage goes straight to next.
        collect(new File(pipeInfo.localZipPath), "", names);
        for (int i = 0; i < names.size(); i++) {
            try {
                PipleTool.ins.patch(pipeInfo.localZipPath, pipeInfo.gameDir, names.get(i));
            } catch (Throwable e) {
                fail(pipeInfo, MainBaseActivity.copyFail, names.get(i) + "," + e);
                return;
            }
            progress(pipeInfo, "补丁", i + 1, names.size());
        }
        next();
    }
}
