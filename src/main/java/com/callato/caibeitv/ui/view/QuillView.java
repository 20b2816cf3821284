/*
 * WebView that renders question HTML with JavaScript enabled and appends a script hooking every
 * video element. Fullscreen requests from the page arrive through the WebChromeClient custom view
 * callbacks and are passed to the fullscreen listener. Progress and end events come from the
 * script through the interface named quill. They arrive on a WebView background thread and are
 * posted to the UI thread before the playing listener is called.
 */
package com.callato.caibeitv.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callato.caibeitv.utils.Constant;

/**
 * 显示题干 HTML。视频全屏经 WebChromeClient 的自定义视图回调，播放进度和结束由页面脚本经
 * JavaScript 接口 "quill" 回调。
 */
public class QuillView extends WebView {
    /**
     * Progress is a whole percent: currentTime 30 of duration 120 gives 25, and duration||1 avoids
     * dividing by a zero or unknown duration. The script runs once while the page is parsed, so
     * only videos already present then are hooked.
     */
    private static final String VIDEO_SCRIPT = "<script>document.querySelectorAll('video').forEach(function(v){"
            + "v.ontimeupdate=function(){quill.onProgress(Math.floor(v.currentTime*100/(v.duration||1)));};"
            + "v.onended=function(){quill.onPlayEnd();};});</script>";

    private VideoFullScreenCallBack fullScreenCallBack;
    private VideoPlayingCallback playingCallback;
    private View customView;

    public QuillView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public QuillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Kept so that onHideCustomView can hand the same view back to the listener.
                customView = view;
                if (fullScreenCallBack != null) {
                    fullScreenCallBack.onEnterFullScreen(view);
                }
            }

            @Override
            public void onHideCustomView() {
                // Without an earlier onShowCustomView there is no view to return, so no exit is
                // reported.
                if (fullScreenCallBack != null && customView != null) {
                    fullScreenCallBack.onExitFullScreen(customView);
                }
                customView = null;
            }
        });
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onProgress(final int progress) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (playingCallback != null) {
                            playingCallback.onProgress(progress);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void onPlayEnd() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (playingCallback != null) {
                            playingCallback.onPlayEnd(QuillView.this);
                        }
                    }
                });
            }
        }, "quill");
    }

    public void setHtml(String html) {
        // Using HOST as the base URL lets relative media paths resolve against the server. The
        // script goes after the caller's HTML so that the video elements exist when it runs.
        loadDataWithBaseURL(Constant.HOST, html + VIDEO_SCRIPT, "text/html", "utf-8", null);
    }

    public void setVideoFullScreenCallBack(VideoFullScreenCallBack callBack) {
        fullScreenCallBack = callBack;
    }

    public void setVideoPlayingCallback(VideoPlayingCallback callback) {
        playingCallback = callback;
    }

    public interface VideoFullScreenCallBack {
        void onEnterFullScreen(View view);

        void onExitFullScreen(View view);
    }

    public interface VideoPlayingCallback {
        void onPlayEnd(QuillView quillView);

        void onProgress(int progress);
    }
}
