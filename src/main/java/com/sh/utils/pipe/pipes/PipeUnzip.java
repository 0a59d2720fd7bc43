/*
 * An update stage that extracts every entry of a zip file under dir, making folders as needed and
 * overwriting existing files, then continues the stream. Any exception sends unzipFail with the
 * zip path and the cause.
 */
package com.sh.utils.pipe.pipes;

import com.sh.activity.MainBaseActivity;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips zip into dir, reporting the entries written.
 */
public class PipeUnzip extends PipeBase {
    private final String zip;
    private final String dir;

    public PipeUnzip(String zip, String dir) {
        this.zip = zip;
        this.dir = dir;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                // size counts folder entries too, and each entry, folder or file, advances the
                // progress by one, so cur reaches total at the end.
                int total = zipFile.size();
                int cur = 0;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names are relative paths joined onto dir, e.g. "js/a.js" lands at
                    // dir/js/a.js.
                    File target = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // Parent folders are made for each file because a zip need not list folder
                        // entries before their files. A failed mkdirs surfaces when the file is
                        // opened.
                        target.getParentFile().mkdirs();
                        InputStream in = zipFile.getInputStream(entry);
                        OutputStream out = new FileOutputStream(target);
                        try {
                            byte[] buffer = new byte[16384];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    }
                    progress(pipeInfo, "解压", ++cur, total);
                }
            } finally {
                // The zip is closed on every path before next or fail runs.
                zipFile.close();
            }
        } catch (Exception e) {
            fail(pipeInfo, MainBaseActivity.unzipFail, zip + "," + e);
            return;
        }
        next();
    }
}
