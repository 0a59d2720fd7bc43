/*
 * Copies, reads, writes and deletes files and assets, as UTF-8 text or raw bytes, through two
 * shared helpers. copy moves bytes in 8 KB chunks, and writeStream makes the target's parent
 * folders before overwriting the target. Each public method catches IOException, logs a warning
 * and answers false or null, so callers only check the result.
 */
package com.sh.common;

import android.content.res.AssetManager;

import com.sh.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the game folders. Failures are logged and reported as null or false.
 */
public class FileTool {
    private static final String GAME_ASSET_DIR = "game/";

    /**
     * Copies until read returns -1; neither stream is closed here, so callers own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 and closes it even when reading fails.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Copies an asset to dir, keeping its path less a leading "game/": "game/js/main.min.js"
     * lands at dir/js/main.min.js and "config" at dir/config.
     */
    public static boolean copyAsset(String assetPath, String dir, AssetManager assetManager) {
        // Only a leading "game/" is stripped; a path like "x/game/a.js" keeps its full path.
        String name = assetPath.startsWith(GAME_ASSET_DIR) ? assetPath.substring(GAME_ASSET_DIR.length()) : assetPath;
        File target = new File(dir, name);
        try {
            InputStream in = assetManager.open(assetPath);
            try {
                // writeStream closes only its output, so the asset stream is closed here.
                return writeStream(in, target);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.w("复制资源失败:" + assetPath + "," + e);
            return false;
        }
    }

    public static boolean copyFile(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                return writeStream(in, to);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.w("复制文件失败:" + from + "," + e);
            return false;
        }
    }

    /**
     * Copies every file under from into to, keeping the folder layout.
     */
    public static boolean copyFolder(String from, String to) {
        File[] files = new File(from).listFiles();
        // listFiles gives null when from is missing or is not a folder.
        if (files == null) {
            LogUtil.w("复制目录失败:" + from);
            return false;
        }
        // &= does not short-circuit, so a failed file does not stop the rest from being copied.
        // The result is false if any copy failed.
        boolean ok = true;
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                ok &= copyFolder(file.getPath(), target.getPath());
            } else {
                ok &= copyFile(file, target);
            }
        }
        return ok;
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path counts as deleted.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children are deleted first because a folder must be empty to be removed. A child's
        // failure is not reported on its own, but it leaves the folder non-empty, so the folder's
        // delete fails and the result is false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that no longer exists counts as deleted, so deleting twice answers true both
        // times.
        return !file.exists() || file.delete();
    }

    public static String readAsset(AssetManager assetManager, String assetPath) {
        try {
            return readStream(assetManager.open(assetPath));
        } catch (IOException e) {
            LogUtil.w("读取资源失败:" + assetPath + "," + e);
            return null;
        }
    }

    public static String readFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            LogUtil.w("读取文件失败:" + path + "," + e);
            return null;
        }
    }

    public static boolean writeFile(String content, String path) {
        try {
            return writeStream(new java.io.ByteArrayInputStream(content.getBytes("UTF-8")), new File(path));
        } catch (IOException e) {
            LogUtil.w("写文件失败:" + path + "," + e);
            return false;
        }
    }

    private static boolean writeStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        // mkdirs returns false when nothing was made, hence the exists check first. A parent that
        // still can't be made aborts before the target is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("mkdirs " + parent);
        }
        // FileOutputStream without append replaces any existing target.
        OutputStream out = new FileOutputStream(target);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
        return true;
    }
}
