/*
 * Shows a web page whose address arrives in the url extra. initDatas reads it and configures the
 * WebView with JavaScript, zoom and file access, and initViews loads it, so initDatas must run
 * first. Link clicks stay inside this WebView, load errors show a toast and an error image, and
 * the back key walks page history before leaving.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;

@ContentView(R.layout.activity_web)
public class WebShowActivity extends BaseActivity {



    @ViewInject(R.id.wv_show_message)
    private WebView wv_show;
    @ViewInject(R.id.iv_house_error)
    private ImageView iv_house_error;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        wv_show.loadUrl(url);
    }

    @Override
    protected void initDatas(Intent intent) {

        url = intent.getStringExtra("url");

        WebSettings settings = wv_show.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        wv_show.setWebViewClient(new WebViewClient() {

            // Returning true skips the WebView's own handling; the explicit loads here keep
            // navigation in the app instead of an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv_show.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                wv_show.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showToast("网络加载失败~");
                iv_house_error.setVisibility(View.VISIBLE);
            }
        });
        wv_show.setWebChromeClient(new WebChromeClient() {
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only consumes the key while history exists; at the first page the default back
        // behavior closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_show.canGoBack()) {
            wv_show.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
