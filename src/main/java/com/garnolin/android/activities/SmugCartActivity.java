package com.garnolin.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnolin.android.R;
import com.garnolin.api.Config;

/**
 * The shopping cart, the site's cart page in a web view (the cart cookie was set for it before).
 * Buying happens on the page. Leaving for the owner's site (continue shopping), the close button
 * or back from the first page closes the screen; the caller refreshes the cart count then.
 */
public class SmugCartActivity extends SmugBaseActivity {

    /**
     * The request code the cart is opened with.
     */
    public static final int REQUEST_CODE = 48;

    private static final String INTENT_URL = "cart.url";
    private static final String INTENT_USER_URL = "cart.user.url";

    private WebView mWebView;

    /**
     * @return the address of the site's cart page
     */
    public static String getCartUrl() {
        return Config.defaultBaseUrl() + "/cart";
    }

    /**
     * Opens a shopping page.
     *
     * @param url the page (the cart, or a photo's buy page)
     * @param userOriginalUrl the owner's site, where continue shopping leads, or null
     */
    public static void startActivityForResult(Activity parent, String url, String userOriginalUrl) {
        if (parent == null || url == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugCartActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_USER_URL, userOriginalUrl);
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(R.string.menu_cart);
        findViewById(R.id.web_view_banner).setVisibility(View.GONE);
        findViewById(R.id.web_view_close_button).setOnClickListener(v -> close());
        final View progress = findViewById(R.id.progressLayout);
        final String userUrl = getIntent().getStringExtra(INTENT_USER_URL);

        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Continue shopping leads back to the owner's site, which ends the cart.
                if (userUrl != null && url != null && url.startsWith(userUrl)) {
                    close();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(getIntent().getStringExtra(INTENT_URL));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }
}
