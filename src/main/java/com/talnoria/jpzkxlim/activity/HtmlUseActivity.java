/*
 * onCreate inflates the layout and finds the web view and header, then initWebData connects the
 * header's back button to finish(). It calls loadUrl before setting the WebViewClient and the
 * JavaScript and layout options, so those all apply to later navigation.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.Html5WebView;

/**
 * Shows the privacy page (ApiConstValue.privacyUrl()) in a web view with a back button.
 */
public class HtmlUseActivity extends BaseActivity{

    private Html5WebView web_usexy;
    HeaderView headerView;

    public static void lauch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HtmlUseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View views = LayoutInflater.from(this).inflate(R.layout.activity_html_use, null, false);
        setContentView(views);
        web_usexy = (Html5WebView) findViewById(R.id.web_usexy);
        headerView = (HeaderView) findViewById(R.id.header_view);
        initWebData();
    }

    private void initWebData() {
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                HtmlUseActivity.this.finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View v) {

            }
        });
        web_usexy.loadUrl(ApiConstValue.privacyUrl());
        web_usexy.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link the user follows is loaded into this same view, and returning true
                // stops the system from handing the link to another app.
                view.loadUrl(url);
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });
        // JavaScript is enabled, SINGLE_COLUMN fits content into one column, and overview mode
        // zooms out so the page fits the view's width.
        web_usexy.getSettings().setJavaScriptEnabled(true);
        web_usexy.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_usexy.getSettings().setLoadWithOverviewMode(true);
    }

}
