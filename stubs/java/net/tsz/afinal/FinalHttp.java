// Stand-in for the afinal library's FinalHttp: downloads a URL to a file on a worker thread with
// HttpURLConnection and reports progress and the file on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    final long total = connection.getContentLength();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long loaded = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, loaded);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    final File file = new File(target);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    // The callers have no failure callback; the download just stops.
                    Log.w("FinalHttp", "download failed: " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
