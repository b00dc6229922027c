/*
 * Sets the toolbar title and back button from the intent, then either shows an alert or loads the
 * intent's URL in the layout's WebView.
 */
package com.telbeno.android.datingapp;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra, titled with the "url_name" extra. Without a URL (the fetch
 * failed) the internet_error message shows instead.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // With no url_name extra this gets null, and the title shows empty.
        toolbarTitle.setText(getIntent().getStringExtra(Config.BUNDLE_KEY_URL_NAME));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String url = getIntent().getStringExtra(Config.BUNDLE_KEY_URL);
        // The early return leaves the WebView unloaded. The OK button has no listener, so it only
        // closes the alert, and the screen stays open behind it.
        if (url == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.internet_error));
            builder.setPositiveButton(getResources().getString(R.string.ok), null);
            builder.show();
            return;
        }

        // Links open inside this WebView, not in a browser
        WebView webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is off by default in a WebView, so pages that need scripts only work with
        // this setting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
