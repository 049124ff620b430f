/*
 * Base for the app's pages: it gives each page its own Volley request queue, reports resumes and
 * pauses to the Umeng analytics agent, and sends server calls through request(). request()
 * attaches the stored token and a nonce, puts the parameters in the query string for GET, DELETE
 * and PUT or sends them as a JSON body otherwise, and routes each reply to onSuccess or onFailure.
 * A 401 reply instead sends the user to the login page. uploadQiNiu() uses request() to fetch an
 * upload token and then sends a bitmap to Qiniu storage.
 */
package com.dalberen.study;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalberen.study.util.CustomJsonObjectRequest;
import com.dalberen.study.util.Util;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseActivity extends ActionBarActivity {
    protected RequestQueue mQueue;
    protected int mPageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first and then set their own layout, which replaces this
        // one; mQueue must exist before any request() call.
        setContentView(R.layout.activity_base);
        mQueue = Volley.newRequestQueue(this);

        // Twelve items per page; list pages use it as the request limit, and nextPageNum() divides
        // by it.
        mPageSize = 12;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 每个页面的请求队列随页面结束
        mQueue.stop();
    }

    protected void request(int method, String url, JSONObject params, final NetworkListener listener) {
        // The token is an empty string when nobody has logged in, and it is passed to the request
        // unchanged.
        String token = getSharedPreferences("setting", MODE_PRIVATE).getString("token", "");

        String queryString = "";
        if (params == null) {
            params = new JSONObject();
        }
        try {
            params.put("nonce", Util.nonce);

            // Only for these methods do the parameters move into the URL, along with the city and
            // the location; other methods such as POST send the JSON, nonce included, as the body.
            if (method == Request.Method.GET || method == Request.Method.DELETE || method == Request.Method.PUT) {
                if (Util.city != null) {
                    params.put("city", Util.city.id);
                }
                // Double.MAX_VALUE marks an unknown coordinate, so lat and lon are sent only once
                // a real position has been stored.
                if (Util.lat < Double.MAX_VALUE) {
                    params.put("lat", Util.lat);
                }
                if (Util.lng < Double.MAX_VALUE) {
                    params.put("lon", Util.lng);
                }

                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        Object value = params.get(key);
                        // Each value is stringified and URL-encoded, so {start: 0, limit: 12}
                        // becomes "?start=0&limit=12" plus the other keys, in whatever order
                        // JSONObject iterates them.
                        String originValue = value.toString();

                        try {
                            originValue = URLEncoder.encode(originValue, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (queryString.length() == 0) {
                            queryString += "?" + key + "=" + originValue;
                        } else {
                            queryString += "&" + key + "=" + originValue;
                        }
                    } catch (JSONException e) {

                    }
                }

                // Clearing params keeps the same values from also being sent as a body.
                params = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlString = "http://api.study-app.example/api/v1" + url + queryString;
        Log.d("YiQiXue", urlString);

        CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(token, method, urlString, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("YiQiXue", response.toString());
                if (listener != null) {
                    // A reply with an "error" field counts as a failure even on HTTP success; if
                    // its error or message field is missing, the listener is never called.
                    if (response.has("error")) {
                        try {
                            listener.onFailure(response.getInt("error"), response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onSuccess(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Without a network response the status stays 400 and the message comes from the
                // error type; with one, the real status and the raw body text are used.
                int statusCode = 400;
                String errorMessage = "";
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    errorMessage = new String(error.networkResponse.data);
                } else {
                    if (error instanceof TimeoutError) {
                        errorMessage = "连接超时";
                    } else if (error instanceof NoConnectionError) {
                        errorMessage = "无网络";
                    } else if (error instanceof AuthFailureError) {
                        errorMessage = "用户名/密码错误";
                    } else if (error instanceof ServerError) {
                        errorMessage = "服务器错误";
                    } else if (error instanceof NetworkError) {
                        errorMessage = "网络错误";
                    } else if (error instanceof ParseError) {
                        errorMessage = "数据解析错误";
                    } else {
                        errorMessage = "网络错误";
                    }
                }
                // On 401 the listener is not called. The toast says the token expired if one was
                // stored and otherwise asks for login, and the cached user is cleared before the
                // login page opens.
                if (statusCode == 401) {
                    if (getSharedPreferences("setting", MODE_PRIVATE).getString("token", "").length() > 0) {
                        Toast.makeText(BaseActivity.this, "授权凭证过期，请重新登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BaseActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    }
                    Util.loginUser = null;
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (listener != null) {
                        listener.onFailure(statusCode, errorMessage);
                    }
                }

            }
        });
        mQueue.add(customJsonObjectRequest);
    }

    abstract protected String activityName();

    public interface NetworkListener {
        void onSuccess(JSONObject response);

        void onFailure(int error, String errorMessage);
    }

    public interface QiNiuUploadSuccessListener {
        void onQiNiuUploadSuccess(String imageURL);
    }

    /**
     * Returns the 1-based page to fetch next: 1 for an empty list or a refresh, otherwise (size -
     * 1) / mPageSize + 2. With mPageSize 12, 12 items give 2 and 13 items give 3, while 5 items
     * also give 2.
     */
    public int nextPageNum(List list, boolean isNew) {
        if (list.size() == 0 || isNew) {
            return 1;
        }
        return (list.size() - 1) / mPageSize + 2;
    }

    //上传七牛 相册图片
    public void uploadQiNiu(final Bitmap bitmap, final QiNiuUploadSuccessListener listener) {
        final ProgressDialog progressDialog = Util.progressDialog(this, "提交中...");

        request(Request.Method.GET, "/service/upload/token", null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("data");
                final String token = jsonObject.optString("token");

                UploadManager uploadManager = new UploadManager();
                // The null key lets Qiniu name the file; the key it returns is appended to the
                // fixed image base URL to form the URL handed to the listener.
                uploadManager.put(Util.Bitmap2Bytes(bitmap), null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, final JSONObject response) {
                        // info.error中包含了错误信息，可打印调试

                        progressDialog.cancel();
                        // A null response means the upload failed; the error is shown only when
                        // info carries one, and the listener is not called.
                        if (response != null) {
                            String imageURL = "http://cdn.study-app.example/" + response.optString("key");
                            Log.i("YiQiXue", imageURL);
                            if (listener != null) {
                                listener.onQiNiuUploadSuccess(imageURL);
                            }
                        } else if (info != null) {
                            if (info.error != null) {
                                Log.i("YiQiXue", info.toString());
                                Toast.makeText(BaseActivity.this, info.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, null);
            }

            @Override
            public void onFailure(int error, String errorMessage) {
                // The dialog is also closed when fetching the token fails, because the upload
                // never starts.
                progressDialog.cancel();
                Toast.makeText(BaseActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
