/*
 * Shows the page at NiBaConstant.HOUSE_URL in a WebView with JavaScript and zoom enabled, and
 * reveals an error image with a toast when loading fails. initDatas sets the url and configures
 * the WebView, while initViews loads the url, which stays null until initDatas has assigned it.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.constant.NiBaConstant;

//样板间
@ContentView(R.layout.activity_model_house)
public class ModelHouseActivity extends BaseActivity {

    @ViewInject(R.id.wv_model_house)
    private WebView wv_show; //网页显示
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

        url = NiBaConstant.HOUSE_URL;
        WebSettings webSettings = wv_show.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        wv_show.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv_show.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                wv_show.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // The error image is never hidden again here, so it stays visible even if a later
                // load succeeds.
                showToast("网络加载失败~");
                iv_house_error.setVisibility(View.VISIBLE);
            }
        });

        wv_show.setWebChromeClient(new WebChromeClient() {
        });

    }

}
