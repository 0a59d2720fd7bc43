/*
 * An update stage that streams a URL into a local file in 16 KB reads and sends a progress message
 * after each read. It continues the stream only once the download completes; a non-200 answer or
 * an exception sends downLoadFail with the URL and the cause.
 */
package com.sh.utils.pipe.pipes;

import com.sh.activity.MainBaseActivity;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into file over HTTP, reporting the bytes received.
 */
public class PipeDownLoad extends PipeBase {
    /**
     * Milliseconds for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 15000;
    private final String url;
    private final String file;

    public PipeDownLoad(String url, String file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(pipeInfo, MainBaseActivity.downLoadFail, url + "," + code);
                return;
            }
            // getContentLength is -1 when the server sends no length.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16384];
                int cur = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    cur += len;
                    // With no known length, the total equals the bytes read so far, so the bar
                    // shows full on every read. For example, after reads of 16384 and 4000 bytes
                    // it reports 20384 of 20384.
                    progress(pipeInfo, "下载", cur, total > 0 ? total : cur);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            fail(pipeInfo, MainBaseActivity.downLoadFail, url + "," + e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // next is called only after the streams are closed and the connection is released, so the
        // following stage sees the complete file.
        next();
    }
}
