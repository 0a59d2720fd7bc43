package com.sh.utils.pipe;

import android.os.Handler;

/**
 * What the stages of one update stream share.
 */
public class PipeInfo {
    public String curVersion;
    public String remoteZipPath;
    public String localZipPath;
    public Handler msgHandler;
    public String gameDir;
    public String baseVersionPath;
    /**
     * Progress units each stage fills, out of 100.
     */
    public int eachBar;
}
