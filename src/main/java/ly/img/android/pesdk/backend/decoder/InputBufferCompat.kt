/*
 * Looks up a MediaCodec input buffer by index, using getInputBuffer on Lollipop and later and
 * otherwise the array fetched once at construction.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.os.Build

import java.nio.ByteBuffer

internal class InputBufferCompat(var currentDecoder: MediaCodec) {
    private val decoderInputBuffers: Array<ByteBuffer>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) null else {
        currentDecoder.inputBuffers
    }

    operator fun get(index: Int): ByteBuffer? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentDecoder.getInputBuffer(index)
        } else decoderInputBuffers!![index]
    }

}
