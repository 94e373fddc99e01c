/*
 * Turns one link into a QR code bitmap and, on request, into a share intent for a PNG of it,
 * publishing each step as a QRCodeUiState through one MutableStateFlow. Encoding starts on
 * construction on a background dispatcher, and its result is kept in qrCodeBitmap. shareQRCode
 * needs that bitmap, so sharing before the code exists does nothing. Sharing writes the PNG to the
 * cache, exposes it through the app's FileProvider and builds the intent on the main thread.
 * qrCodeShared and onCleared report to analytics whether a share happened and how long the screen
 * lived.
 */
package com.garnolin.android.viewmodels

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import com.garnolin.android.SmugApplication
import com.garnolin.android.analytics.SmugAnalyticsUtil
import com.garnolin.android.analytics.SmugShareReceiver
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.utils.SmugLog
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Draws a link as a QR code and shares the code as a PNG image (with the link as text), by
 * email or through the share panel. Time on the screen and whether the code was shared are
 * reported when the screen goes away.
 *
 * @param qrCodeUrl the link the code holds; without one the screen shows an error
 * @param analyticsLinkType what the link shows, for analytics ("Gallery", "Folder", ...)
 */
class QRCodeViewModel(private val qrCodeUrl: String?, private val analyticsLinkType: String) : ViewModel() {

    /**
     * A scope owned by this model instead of viewModelScope, cancelled in onCleared. SupervisorJob
     * keeps one failed job from cancelling the others. Main.immediate means the state and the
     * fields below change only on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * StateFlow drops a value equal to the current one. QRCodeGenerated is a data class, so
     * setting it again with the same bitmap emits nothing. Each ShareQRCode carries a new Intent,
     * which compares by identity, so it is always emitted.
     */
    private val state = MutableStateFlow<QRCodeUiState>(QRCodeUiState.Loading)
    /**
     * A monotonic clock, so the duration reported in onCleared is unaffected by changes to the
     * wall clock.
     */
    private val openedAt = SystemClock.elapsedRealtime()
    private var qrCodeBitmap: Bitmap? = null
    /**
     * Set by qrCodeShared and reported in onCleared.
     */
    private var shared = false

    init {
        scope.launch {
            // A null link skips encoding and yields null, which shows Error just as a failed
            // encoding does.
            val bitmap = withContext(Dispatchers.Default) { qrCodeUrl?.let { generateQRCode(it) } }
            qrCodeBitmap = bitmap
            state.value = if (bitmap == null) QRCodeUiState.Error else QRCodeUiState.QRCodeGenerated(bitmap)
        }
    }

    /**
     * @return the screen's state, from the current one on
     */
    fun observeState(): Flow<QRCodeUiState> = state

    /**
     * Prepares the code for sharing; the state then turns to ShareQRCode with the intent to offer.
     *
     * @param email true to offer only email apps, false for every app that takes an image
     */
    fun shareQRCode(email: Boolean) {
        // Returns with no analytics and no state change while the code is still being made or
        // could not be made.
        val bitmap = qrCodeBitmap ?: return
        SmugAnalyticsUtil.clickQRCodeShare(SmugAccount.getInstance(), if (email) "Email" else "Share", analyticsLinkType)
        scope.launch {
            // A failed write shows Error. The bitmap is still kept, so a later call can try again.
            val uri = withContext(Dispatchers.IO) { writeQRCodeImage(bitmap) }
            if (uri == null) {
                state.value = QRCodeUiState.Error
                return@launch
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_TEXT, qrCodeUrl)
            // Lets the receiving app open the FileProvider URI, which it could not read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (email) {
                // The selector narrows the chooser to the apps that handle mailto links.
                intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            }
            state.value = QRCodeUiState.ShareQRCode(intent)
        }
    }

    /**
     * @return the IntentSender to give the share panel, which reports the app the user picks
     */
    fun getIntentSenderForQRCodeShare(activity: Activity, shareIntent: Intent): IntentSender {
        return SmugShareReceiver.getIntentSenderForShare(activity, SmugAccount.getInstance(), null,
            SmugAnalyticsUtil.ScreenName.QR_CODE, qrCodeUrl, shareIntent)
    }

    /**
     * The share panel was opened: the code is shown again, so the panel is not offered anew when
     * the screen comes back.
     */
    fun qrCodeShared() {
        shared = true
        SmugAnalyticsUtil.qrCodeShareSuccess()
        // Moving from ShareQRCode back to QRCodeGenerated is a change the StateFlow emits, so
        // collectors see the code again.
        state.value = QRCodeUiState.QRCodeGenerated(qrCodeBitmap)
    }

    override fun onCleared() {
        scope.cancel()
        // Integer division truncates to whole seconds: 90,900 ms on screen is reported as 90.
        SmugAnalyticsUtil.qrCodeClose(shared, (SystemClock.elapsedRealtime() - openedAt) / 1000)
        super.onCleared()
    }

    /**
     * Writes the code to the app's cache and returns its content address for other apps.
     */
    private fun writeQRCodeImage(bitmap: Bitmap): Uri? {
        return try {
            val context = SmugApplication.getStaticContext()
            val directory = File(context.cacheDir, QR_CODE_DIRECTORY)
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // stream throws and the method returns null.
            directory.mkdirs()
            // Every share writes the same file name, so each write replaces the previous image.
            val file = File(directory, QR_CODE_FILE_NAME)
            // use closes the stream even when compress throws. The quality value 100 is ignored
            // for PNG, which is lossless.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // getUriForFile throws when the file lies outside the paths configured for this
            // authority. That is caught below like any other failure.
            FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_SUFFIX, file)
        } catch (t: Throwable) {
            SmugLog.log(t)
            null
        }
    }

    companion object {
        /** Width and height of the code in pixels. */
        private const val QR_CODE_SIZE = 512
        private const val QR_CODE_DIRECTORY = "qrcode"
        private const val QR_CODE_FILE_NAME = "qr_code.png"
        /** The app's FileProvider authority is its package name with this suffix. */
        private const val FILE_PROVIDER_SUFFIX = ".fileprovider"

        /**
         * @return the link as a black on white QR code, or null if it cannot be encoded
         */
        fun generateQRCode(url: String): Bitmap? {
            return try {
                // MARGIN is the quiet zone around the code, counted in modules, here one. The
                // UTF-8 character set lets links with non-ASCII characters be encoded.
                val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
                // The writer scales the code to fill the requested size, so the matrix is at least
                // 512 by 512. Width and height are therefore read back from the matrix, not
                // assumed.
                val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints)
                val width = matrix.width
                val height = matrix.height
                // Pixels are in row-major order: with width 512, index 1030 is column 6 of row 2.
                val pixels = IntArray(width * height) { i ->
                    if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE
                }
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            } catch (t: Throwable) {
                SmugLog.log(t)
                null
            }
        }
    }
}
