package com.garnolin.android.viewmodels

import android.content.Intent
import android.graphics.Bitmap

/**
 * What the QR code screen shows.
 */
sealed class QRCodeUiState {
    /** The code is being made. */
    object Loading : QRCodeUiState()

    /** The code is made; a null bitmap means it could not be drawn. */
    data class QRCodeGenerated(val qrCodeBitmap: Bitmap?) : QRCodeUiState()

    /** The code is to be handed to the share panel with this intent. */
    data class ShareQRCode(val shareIntent: Intent) : QRCodeUiState()

    /** The code could not be made or shared. */
    object Error : QRCodeUiState()
}
