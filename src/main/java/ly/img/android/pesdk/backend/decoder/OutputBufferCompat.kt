/*
 * Looks up a MediaCodec output buffer by index, using getOutputBuffer on Lollipop and later and
 * otherwise the array fetched once at construction.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.os.Build

import java.nio.ByteBuffer

class OutputBufferCompat(var currentDecoder: MediaCodec) {
    private val decoderOutputBuffers: Array<ByteBuffer>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) null else {
        currentDecoder.outputBuffers
    }

    operator fun get(index: Int): ByteBuffer? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentDecoder.getOutputBuffer(index)
        } else decoderOutputBuffers!![index]
    }
}
