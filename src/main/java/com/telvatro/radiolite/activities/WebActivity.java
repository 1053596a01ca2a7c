/*
 * Creates its only view, a WebView, in code rather than from a layout, titles the screen from one
 * intent extra and loads the asset file named by the other.
 */
package com.telvatro.radiolite.activities;

import android.os.Bundle;
import android.webkit.WebView;

import base.BaseActivity;

/**
 * Shows one html page from the assets (extra_content) under its title (extra_display_name).
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("extra_display_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("extra_content"));
    }
}
