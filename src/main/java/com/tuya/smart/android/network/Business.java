/*
 * Each request runs on a shared cached thread pool, where post builds a URL-encoded form, sends it
 * to the configured API URL and reads the reply as UTF-8 text. The text is parsed as JSON and
 * handed to the main looper. There the success flag picks between onSuccess with the decoded
 * result and onFailure with the code and message. An IOException becomes a failure answer, so the
 * listener still hears back on the main thread.
 */
package com.tuya.smart.android.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.user.TuyaSmartUserManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the cloud API off the main thread and answers on the main thread.
 *
 * A request is a form POST of a (the API name), v (its version), sid (with a session) and the
 * post data; the answer is {"success":true,"result":...} or
 * {"success":false,"errorCode":...,"errorMsg":...}.
 */
public class Business {

    public interface ResultListener<T> {

        void onSuccess(T result);

        void onFailure(String errorCode, String errorMsg);
    }

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests don't
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so every listener call runs on the UI thread whichever thread sent
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Answers the result parsed into one tClass.
     */
    public <T> void asyncRequest(ApiParams apiParams, Class<T> tClass, ResultListener<T> listener) {
        request(apiParams, tClass, false, listener);
    }

    /**
     * Answers the result parsed into a list of tClass.
     */
    public <T> void asyncArrayList(ApiParams apiParams, Class<T> tClass, ResultListener<ArrayList<T>> listener) {
        request(apiParams, tClass, true, listener);
    }

    /**
     * The raw ResultListener lets one method serve both the single-object form and the list form,
     * and list picks how the result is parsed.
     */
    private void request(final ApiParams apiParams, final Class<?> tClass, final boolean list, final ResultListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = JSON.parseObject(post(apiParams));
                } catch (IOException e) {
                    // This answer has no success key, so it goes to onFailure with NETWORK_ERROR
                    // and the exception message.
                    answer = new JSONObject();
                    answer.put("errorCode", "NETWORK_ERROR");
                    answer.put("errorMsg", e.getMessage());
                }
                final JSONObject response = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getBooleanValue reads a missing key as false, so any reply without
                        // success:true goes to onFailure.
                        if (response.getBooleanValue("success")) {
                            String result = response.getString("result");
                            // The result is taken as JSON text and decoded again into tClass; in
                            // list form a result of [{...},{...}] gives an ArrayList of two tClass
                            // objects.
                            listener.onSuccess(list ? new ArrayList<>(JSON.parseArray(result, tClass)) : JSON.parseObject(result, tClass));
                        } else {
                            listener.onFailure(response.getString("errorCode"), response.getString("errorMsg"));
                        }
                    }
                });
            }
        });
    }

    private static String post(ApiParams apiParams) throws IOException {
        // For the name user.get and the version 1.0 the body starts with a=user.get&v=1.0.
        StringBuilder form = new StringBuilder("a=" + encode(apiParams.getApiName()) + "&v=" + encode(apiParams.getApiVersion()));
        TuyaSmartUserManager userManager = TuyaSmartUserManager.getInstance();
        // sid is sent only when the request asks for it and a user with a non-empty session id is
        // set; otherwise the field is left out.
        if (apiParams.isSessionRequire() && userManager.isLogin()) {
            form.append("&sid=").append(encode(userManager.getUser().getSid()));
        }
        for (Map.Entry<String, Object> entry : apiParams.getPostData().entrySet()) {
            // Each value goes through String.valueOf, so a number 5 is sent as "5" and a null
            // value as "null".
            form.append('&').append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TuyaSmartNetWork.getApiUrl()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body has to be written and closed before getInputStream, which sends the request and
        // waits for the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, which request turns into a
        // NETWORK_ERROR failure.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String value) {
        // Spaces become + and reserved characters are escaped, so "a b&c" is encoded as "a+b%26c".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
