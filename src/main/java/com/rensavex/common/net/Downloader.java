/*
 * Downloads a URL into a file on a ThreadPool worker and reports through one callback. It sends
 * throttled progress while bytes arrive, then either a finished report with the total size or a
 * single failure report. The callback runs on the worker thread, and download returns before any
 * data is read.
 */
package com.rensavex.common.net;

import com.rensavex.common.util.Logger;
import com.rensavex.core.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程上把地址下载到文件, 下载中和完成时回调进度. 失败时回调 (false, null, -1)
 */
public class Downloader {
    private static final String TAG = Logger.tag("Downloader");
    private static final long PROGRESS_INTERVAL_MS = 300;

    public interface DownloadCallback {
        void onDownloadProgress(boolean finished, File file, long size);
    }

    public static void download(final String url, final File file, final DownloadCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Counts the bytes written so far; it becomes the size in both the progress and
                // the finished reports.
                long size = 0;
                HttpURLConnection conn = null;
                try {
                    // Parent directories are created first so that FileOutputStream can open a
                    // file in a new folder.
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Starting at 0 makes the first chunk always report, since the current time
                    // minus 0 is far above 300 ms.
                    long lastReport = 0;
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop; each
                        // chunk is written before it is counted.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            size += n;
                            long now = System.currentTimeMillis();
                            // Progress fires at most once per 300 ms: after a report at time T,
                            // chunks arriving at T+100 and T+250 stay silent, and a chunk at T+320
                            // reports.
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                callback.onDownloadProgress(false, file, size);
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "download failed: " + url, e);
                    // Any IOException, including an HTTP error status raised by getInputStream,
                    // gives one (false, null, -1) report and skips the finished report.
                    callback.onDownloadProgress(false, null, -1);
                    return;
                } finally {
                    if (conn != null) {
                        // Runs on both success and failure, after the streams above have been
                        // closed.
                        conn.disconnect();
                    }
                }
                // Reached only when the copy completed, with size holding the total byte count.
                callback.onDownloadProgress(true, file, size);
            }
        });
    }
}
