/*
 * Shows a full-screen web view with JavaScript on. It loads either a notification's pending URL or
 * the current society's stored base URL. On create it stores itself in Delegate.dashBoardActivity,
 * so other code can call initCode to reload it or startActivitySOS to open the SOS screen. It also
 * copies the launching intent's URL_CLICK extra into VariableBag before initCode reads it.
 */
package com.dalredex.fincasysadmin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalredex.fincasysadmin.multiSocietySelection.MyLoggedInSocietyActivity;

/**
 * The dashboard: the current society's admin panel in a full-screen web view.
 */
public class FullscreenActivity extends AppCompatActivity {
    WebView webView;
    PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        Delegate.dashBoardActivity = this;
        preferenceManager = new PreferenceManager(this);
        // Overwrites any earlier pending URL, with null when the intent has no such extra, in
        // which case initCode falls back to the base URL.
        VariableBag.URL_CLICK = getIntent().getStringExtra("URL_CLICK");
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.btn_my_societies).setOnClickListener(v ->
                startActivity(new Intent(this, MyLoggedInSocietyActivity.class)));
        initCode();
    }

    /**
     * Loads the notification's URL_CLICK once when there is one, else the current society's
     * admin panel at its base URL.
     */
    public void initCode() {
        String url = TextUtils.isEmpty(VariableBag.URL_CLICK) ? preferenceManager.getBaseUrl() : VariableBag.URL_CLICK;
        // Cleared so a later initCode call, such as a reload, goes to the base URL instead of
        // reopening the same link.
        VariableBag.URL_CLICK = null;
        webView.loadUrl(url);
    }

    public void startActivitySOS() {
        startActivity(new Intent(this, SOSAlertActivity.class));
    }
}
