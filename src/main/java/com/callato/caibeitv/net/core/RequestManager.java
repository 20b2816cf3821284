/*
 * Runs each request on a thread pool, unwraps the JSON envelope of code, msg and data, and
 * delivers the outcome on the main thread. The static request method does the HTTP work: relative
 * addresses get HOST prefixed, form fields or a raw body are written out, and the response text is
 * returned. Any exception in the worker, from an I/O error to unparseable JSON, becomes code -1,
 * so each callback gets exactly one result call.
 */
package com.callato.caibeitv.net.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callato.caibeitv.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void addRequest(final JsonRequestCallback callback) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread calls
        // addRequest.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                String data = null;
                try {
                    // getUrl is called here on the worker thread, so subclass setters must finish
                    // before this runs. With fastjson, a missing code reads as 0 and so counts as
                    // success.
                    JSONObject envelope = JSON.parseObject(request(callback.getUrl(), callback.params, callback.body));
                    code = envelope.getIntValue("code");
                    msg = envelope.getString("msg");
                    Object value = envelope.get("data");
                    // Data is turned back into JSON text for subclasses to parse into their own
                    // types. A missing data field reaches onSucceed as null.
                    data = value == null ? null : JSON.toJSONString(value);
                } catch (Exception e) {
                    // A non-JSON body, an HTTP error status or a timeout all collapse into code -1
                    // with a fixed network-error message.
                    code = -1;
                    msg = "网络错误";
                }
                final int resultCode = code;
                final String resultMsg = msg;
                final String resultData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 0) {
                            callback.onSucceed(resultData);
                        } else {
                            callback.onFailure(resultCode, resultMsg);
                        }
                    }
                });
            }
        });
    }

    /** 以 HTTP 执行请求，返回响应体 */
    public static String request(String url, Map<String, String> params, byte[] body) throws IOException {
        // Addresses that start with http are used as they are; others are appended to the current
        // HOST. For example, exam/paper?id=5 becomes HOST followed by exam/paper?id=5.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                url.startsWith("http") ? url : Constant.HOST + url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // A raw body wins over params. Params are URL-encoded as key=value pairs joined by &, and
        // an empty map sends an empty body.
        if (body == null && params != null) {
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            String query = form.build().getEncodedQuery();
            body = (query == null ? "" : query).getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        // setDoOutput turns the request into a POST. With neither a body nor params, nothing is
        // written and the request stays a GET.
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            response.write(buffer, 0, n);
        }
        in.close();
        return response.toString("UTF-8");
    }
}
