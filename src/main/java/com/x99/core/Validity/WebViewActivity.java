/*
 * Opens a fixed web page in an in-app WebView with JavaScript enabled, and shows a progress bar
 * while it loads. The chrome client feeds load percentages into setLoadProgress. The page client
 * shows and resets the bar when a page starts, hides it when the page finishes, and keeps followed
 * links inside the same view. The toolbar's up arrow acts as back.
 */
package com.x99.core.Validity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.x99.core.R;

public class WebViewActivity extends AppCompatActivity {
    public ProgressBar progressBar;

    /**
     * The private constructor means only WebViewActivity creates this client, and it does so in
     * onCreate.
     */
    public class ProgressChromeClient extends WebChromeClient {
        private ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WebViewActivity.this.setLoadProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Hiding the bar at 100 percent covers pages where the progress callback reaches the end
     * before onPageFinished fires.
     */
    public void setLoadProgress(int newProgress) {
        this.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_validity_updation_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        if (!(toolbar == null || getSupportActionBar() == null)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.progressBar.setMax(100);
        WebView wb = (WebView) findViewById(R.id.web_view);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebChromeClient(new ProgressChromeClient());
        // onPageStarted brings the bar back for each new page, so it reappears after it was hidden
        // at the end of the previous load.
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                WebViewActivity.this.progressBar.setProgress(0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded in this same view, and returning true stops the system from
                // handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        wb.loadUrl("http://www.google.com");
        // The bar starts from zero for the first load, and the maximum of 100 matches the
        // percentage scale of onProgressChanged.
        this.progressBar.setProgress(0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
