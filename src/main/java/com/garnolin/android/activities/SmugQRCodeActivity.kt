/*
 * Shows a QR code for a URL with a title, owner subtitle and prompt, and lets the user share it by
 * email or a general share sheet. The companion startActivity packs five string extras. onCreate
 * reads them, builds QRCodeViewModel through its factory, and collects the view model's state flow
 * while started. Each QRCodeUiState maps to one UI method: Loading shows the spinner,
 * QRCodeGenerated shows the bitmap, ShareQRCode opens a chooser, and Error shows a toast and
 * closes the screen.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.garnolin.android.R
import com.garnolin.android.databinding.ActivityQrCodeBinding
import com.garnolin.android.viewmodels.QRCodeUiState
import com.garnolin.android.viewmodels.QRCodeViewModel
import com.garnolin.android.viewmodels.QRCodeViewModelFactory
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SmugQRCodeActivity : SmugBaseActivity() {
    private lateinit var binding: ActivityQrCodeBinding
    lateinit var viewModel: QRCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val qrCodeUrl = intent.getStringExtra(QR_CODE_URL)
        // The !! throws if this extra is missing; the companion startActivity always supplies it.
        // The URL read above may be null.
        val qrAnalyticsLinkType = intent.getStringExtra(QR_CODE_ANALYTICS_LINK_TYPE)!!
        val viewModelFactory = QRCodeViewModelFactory(qrCodeUrl, qrAnalyticsLinkType)
        // ViewModelProvider returns the same view model across configuration changes, so the
        // factory's arguments take effect only when it is first created.
        viewModel = ViewModelProvider(this, viewModelFactory).get(QRCodeViewModel::class.java)
        binding = ActivityQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.qrCloseButton.setOnClickListener { finish() }
        binding.qrCodePrompt.text = intent.getStringExtra(QR_CODE_PROMPT)
        binding.qrCodeTitle.text = intent.getStringExtra(QR_CODE_TITLE)
        binding.qrCodeOwnerSubtitle.text = intent.getStringExtra(QR_CODE_OWNER_SUBTITLE)
        // The flag is true for the email button and false for the general share button.
        binding.qrCodeEmail.setOnClickListener { viewModel.shareQRCode(true) }
        binding.qrCodeShare.setOnClickListener { viewModel.shareQRCode(false) }

        lifecycleScope.launch {
            // Collection starts each time the activity reaches STARTED and is cancelled on stop,
            // so states are not applied to views while the activity is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.observeState()
                    .collect { state ->
                        when (state) {
                            is QRCodeUiState.Loading -> showLoading()
                            is QRCodeUiState.QRCodeGenerated -> showQRCode(state.qrCodeBitmap)
                            is QRCodeUiState.ShareQRCode -> shareQRCode(state.shareIntent)
                            is QRCodeUiState.Error -> showError()
                        }
                    }
            }
        }
    }

    fun showLoading() {
        // The safe call means qrCodeProgress exists only in some layout variants.
        binding.qrCodeProgress?.visibility = View.VISIBLE
    }

    fun showQRCode(qrCodeBitmap: Bitmap?) {
        binding.qrCodeProgress?.visibility = View.GONE
        // A generated state with no bitmap is treated as an error, which also closes the screen.
        if (qrCodeBitmap == null) {
            showError()
        } else {
            binding.qrCode.setImageBitmap(qrCodeBitmap)
        }
    }

    fun shareQRCode(shareIntent: Intent) {
        val callback = viewModel.getIntentSenderForQRCodeShare(this, shareIntent)
        startActivity(
            Intent.createChooser(
                shareIntent,
                resources.getString(R.string.menu_share),
                callback,
            ),
        )
        // This is reported right after the chooser is launched, before the user picks a target.
        viewModel.qrCodeShared()
    }

    fun showError() {
        Toast.makeText(this, R.string.error_data, Toast.LENGTH_SHORT).show()
        finish()
    }

    companion object {
        /**
         * The keys are private, so callers must go through startActivity to set the extras.
         */
        private const val QR_CODE_URL = "qr.code.url"
        private const val QR_CODE_TITLE = "qr.code.title"
        private const val QR_CODE_OWNER_SUBTITLE = "qr.code.owner.subtitle"
        private const val QR_CODE_PROMPT = "qr.code.prompt"
        private const val QR_CODE_ANALYTICS_LINK_TYPE = "qr.code.analytics.link.type"

        fun startActivity(
            parent: Activity?,
            qrCodeUrl: String,
            title: String,
            ownerSubtitle: String,
            qrCodePrompt: String,
            analyticsLinkType: String,
        ) {
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugQRCodeActivity::class.java)
                intent.putExtra(QR_CODE_URL, qrCodeUrl)
                intent.putExtra(QR_CODE_TITLE, title)
                intent.putExtra(QR_CODE_OWNER_SUBTITLE, ownerSubtitle)
                intent.putExtra(QR_CODE_PROMPT, qrCodePrompt)
                intent.putExtra(QR_CODE_ANALYTICS_LINK_TYPE, analyticsLinkType)
                parent.startActivity(intent)
            }
        }
    }
}
