/*
 * Lets ViewModelProvider build a QRCodeViewModel with the link and analytics label it needs, which
 * the default no-argument construction cannot pass.
 */
package com.garnolin.android.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the QR code screen's view model for a link.
 *
 * @param qrCodeUrl the link the code holds
 * @param analyticsLinkType what the link shows, for analytics ("Gallery", "Folder", ...)
 */
class QRCodeViewModelFactory(private val qrCodeUrl: String?, private val analyticsLinkType: String) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also accepts a supertype of QRCodeViewModel, such as ViewModel itself, since the model
        // it makes is one. Any other class throws.
        if (modelClass.isAssignableFrom(QRCodeViewModel::class.java)) {
            return QRCodeViewModel(qrCodeUrl, analyticsLinkType) as T
        }
        throw IllegalArgumentException("Unknown view model class: " + modelClass.name)
    }
}
