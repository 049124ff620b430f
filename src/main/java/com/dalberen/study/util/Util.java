/*
 * Holds shared app state (current city, coordinates, logged-in user, service phone, a per-process
 * nonce) and static helpers for dates, progress dialogs and PNG encoding. saveLoginUser copies the
 * fields of loginUser into the private "setting" preferences, so loginUser must be assigned first.
 * jpushID reads the "token" saved in that same file and, when it is present, posts the JPush
 * registration id to the server to register or unregister it. The private jpushIDRegistered flag,
 * changed only by a successful reply, lets repeated register calls return early.
 */
package com.dalberen.study.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalberen.study.model.City;
import com.dalberen.study.model.User;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static final String QINIU_CDN = "http://cdn.learnhub.example/";

    public static City city;
    public static String serviceTel = "";
    /**
     * Double.MAX_VALUE is not a valid coordinate, so a reading taken before any real location
     * arrives can be told apart from one.
     */
    public static Double lat = Double.MAX_VALUE;
    public static Double lng = Double.MAX_VALUE;
    /**
     * Generated once, when the class is first loaded, and then reused for the rest of the process.
     */
    public static String nonce = generateNonce();
    public static User loginUser = null;
    public static String versionPath = "http://dl.eduservice.example/version.xml";
    /**
     * Set only in jpushID's success callback: true after a register call, false after an
     * unregister call.
     */
    private static boolean jpushIDRegistered = false;
    public static boolean isThirdPartyLogin = false;

    /**
     * Parses minute-precision text in the device's default time zone and returns null on a parse
     * error, so callers must check for null before calling dateToMillis. Text after the minutes,
     * such as ":30", is ignored because DateFormat.parse does not need to consume the whole
     * string.
     */
    public static Date stringToDate(String string) {
        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public static long dateToMillis(Date date) {
        return date.getTime();
    }

    public static Date millisToDate(long millis) {
        return new Date(millis);
    }

    public static long calendarToMillis(Calendar calendar) {
        return calendar.getTimeInMillis();
    }

    /**
     * 130 random bits written in base 32 (5 bits per digit) give at most 26 characters.
     */
    public static String generateNonce() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    /**
     * The dialog is shown at once and cannot be cancelled by the user, so the caller must keep the
     * returned dialog and dismiss it.
     */
    public static ProgressDialog progressDialog(Context context, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; the whole encoded image is held
     * in memory.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Throws NullPointerException at the print if loginUser is null. commit() writes
     * synchronously, so the values are on disk when this returns.
     */
    public static void saveLoginUser(Context context) {

        System.out.println("-----------------------2244444"+loginUser.getNickname());


        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();

        edit.putString("userId", loginUser.getId());
        edit.putString("nickName", loginUser.getNickname());
        edit.putString("userRole", loginUser.getRole());
        edit.putString("userAvatarUrl", loginUser.getAvatarUrl());
        edit.putString("userSex", loginUser.getSex());
        edit.putString("userTel", loginUser.getTel());
        edit.putString("city", loginUser.getCity());
        edit.putString("credit", loginUser.getCredit());
        edit.putString("sid", loginUser.getSid());

        edit.commit();

    }

    /**
     * Fired on every outcome: a skip, a server reply or a network error. It signals completion,
     * not success.
     */
    public interface JpushIDSuccessListener {

        void onSuccess();

    }

    /**
     * true registers and false unregisters. It stops early when already registered or when no
     * token or registration id is available. Otherwise it posts {"id": regId} with the token
     * through a new Volley queue.
     */
    public static void jpushID(final boolean regOrUnReg, final Context context, final JpushIDSuccessListener listener) {

        // 已注册时无需再次注册
        if (jpushIDRegistered && regOrUnReg) {

            if (listener != null) {
                listener.onSuccess();
            }

            return;

        }

        // 1. 检查: 登录了么 ?

        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        // A missing token reads as "", which the check below treats as not logged in.
        String token = sp.getString("token", "");

        // 3. 获得注册号. 获取 regId.

        String regId = JPushInterface.getRegistrationID(context);

        // 检查: 登录了么 ?

        if ((token.length() <= 0) || (regId == null)) {

            if (listener != null) {
                listener.onSuccess();
            }

            return;
        }

        // 2. 准备向服务器 注册/注销

        // 2.a. 准备 Volley 相关

        final RequestQueue mQueue = Volley.newRequestQueue(context);
        String urlString = "https://api.eduservice.example/api/v1";
        if (regOrUnReg) {
            Log.d("YiQiXue", "Register JPush:" + regId);
            urlString += "/service/register_jpush_id";
        } else {
            Log.d("YiQiXue", "Unegister JPush:" + regId);
            urlString += "/service/unregister_jpush_id";
        }

        // 2.b. 准备要发送的数据.

        JSONObject params = new JSONObject();

        try {
            params.put("id", regId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 2.c. 发送.
        CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(token, Request.Method.POST,
                urlString, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("YiQiXue", response.toString());
                mQueue.stop();

                if (listener != null) {
                    listener.onSuccess();
                }

                // 修改 已注册标志 重要

                jpushIDRegistered = regOrUnReg;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path leaves the flag unchanged, so a later register call tries again.
                mQueue.stop();

                if (listener != null) {
                    listener.onSuccess();
                }

            }
        }
        );

        // A new queue is created on each call instead of being shared; it is stopped once the
        // response or the error is in.
        mQueue.add(customJsonObjectRequest);
    }


}
