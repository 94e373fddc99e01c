/*
 * Opens a page address from the intent in a JavaScript-enabled WebView, under banner text passed
 * the same way through the companion's startActivity. A WebViewClient shows the progress layout
 * from each page start until that page finishes. After recreation, the WebView's own saved state,
 * including its history, replaces loading the address again. Back walks that history before it
 * closes the screen.
 */
package com.garnolin.android.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garnolin.android.databinding.ActivityWebviewBinding

/**
 * Shows a page of the user's site (a gallery, folder or the whole site) as a visitor sees it, in
 * a web view under a banner that says so. The close button ends the visit.
 */
class SmugVisitorWebViewActivity : SmugBaseActivity() {

    private lateinit var binding: ActivityWebviewBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing banner extra sets null, which the TextView shows as no text.
        binding.webViewBanner.text = intent.getStringExtra(VISITOR_BANNER)
        binding.webViewCloseButton.setOnClickListener { finish() }
        binding.webView.settings.javaScriptEnabled = true
        // Setting any client also keeps link taps inside this view instead of handing them to a
        // browser.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressLayout.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressLayout.visibility = View.GONE
            }
        }

        // With saved state the address extra is not read again, so the page the user had reached
        // comes back rather than the first page.
        if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState)
        } else {
            val url = intent.getStringExtra(VISITOR_URL)
            if (url == null) {
                // The companion never starts the screen without an address, but another intent
                // could, and then there is nothing to show.
                finish()
                return
            }
            binding.webView.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreate.
        binding.webView.saveState(outState)
    }

    /**
     * Back goes back through the visited pages first.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The keys are private, so only this startActivity builds an intent the screen can read.
         */
        private const val VISITOR_URL = "visitor.url"
        private const val VISITOR_BANNER = "visitor.banner"

        /**
         * @param url the page's web address
         * @param banner the banner text above the page
         */
        fun startActivity(parent: Activity?, url: String?, banner: String?) {
            if (parent != null && url != null) {
                val intent = Intent()
                intent.setClass(parent, SmugVisitorWebViewActivity::class.java)
                intent.putExtra(VISITOR_URL, url)
                intent.putExtra(VISITOR_BANNER, banner)
                parent.startActivity(intent)
            }
        }
    }
}
