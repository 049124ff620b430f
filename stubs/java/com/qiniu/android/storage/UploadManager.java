// Stand-in for the Qiniu upload library's UploadManager: posts the bytes with the token as
// multipart/form-data to http://upload.qiniu.com/ and reports the JSON reply on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadManager {

    private static final String UPLOAD_URL = "http://upload.qiniu.com/";

    /**
     * Without a key the server names the file. On failure the response is null and info.error says why.
     */
    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    String boundary = UUID.randomUUID().toString();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    writeField(body, boundary, "token", token);
                    if (key != null) {
                        writeField(body, boundary, "key", key);
                    }
                    body.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    body.write(data);
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

                    connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = connection.getOutputStream();
                    body.writeTo(out);
                    out.close();

                    int code = connection.getResponseCode();
                    String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (code == HttpURLConnection.HTTP_OK) {
                        response = new JSONObject(text);
                    } else {
                        error = "HTTP " + code;
                        try {
                            error = new JSONObject(text).optString("error", error);
                        } catch (JSONException e) {
                            // Not JSON: the status code says enough.
                        }
                    }
                } catch (IOException | JSONException e) {
                    error = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final JSONObject result = response;
                final ResponseInfo info = new ResponseInfo(error);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, result);
                    }
                });
            }
        }).start();
    }

    private static void writeField(ByteArrayOutputStream body, String boundary, String name, String value) throws IOException {
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
