/*
 * Keeps the upload configuration in singleton fields shared by both calls. The config reply fills
 * them on the main thread, and upload fails at once until that reply has arrived. Upload posts the
 * raw bytes to the upload host with the token in the query.
 */
package com.callato.caibeitv.utils;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.net.core.RequestManager;

/**
 * 文件上传：getUploadFileConfig() 取得并保存上传凭证、上传地址和文件域名，upload() 用它上传，
 * 返回文件地址。
 */
public class QiniuUploadUtils {
    private static final QiniuUploadUtils INSTANCE = new QiniuUploadUtils();

    private String token;
    private String uploadHost;
    private String domain;

    public static QiniuUploadUtils get() {
        return INSTANCE;
    }

    public void getUploadFileConfig() {
        RequestManager.getInstance().addRequest(new JsonRequestCallback(Constant.URL_UPLOAD_CONFIG, null) {
            @Override
            public void onSucceed(String json) {
                JSONObject config = JSON.parseObject(json);
                token = config.getString("token");
                uploadHost = config.getString("uploadHost");
                domain = config.getString("domain");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("QiniuUploadUtils", "获取上传配置失败：" + msg);
            }
        });
    }

    public void upload(byte[] data, final UploadCallback callback) {
        if (token == null) {
            callback.onFailure("上传配置未获取");
            return;
        }
        // If uploadHost starts with http it is used as the full address; otherwise RequestManager
        // prefixes HOST.
        JsonRequestCallback request = new JsonRequestCallback(uploadHost + "?token=" + Uri.encode(token), null) {
            @Override
            public void onSucceed(String json) {
                // No separator is added, so domain cdn/ and key a.png give cdn/a.png.
                callback.onSuccess(domain + JSON.parseObject(json).getString("key"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }
        };
        // Setting body makes RequestManager POST these bytes as they are, with no form encoding.
        request.body = data;
        RequestManager.getInstance().addRequest(request);
    }

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure(String msg);
    }
}
