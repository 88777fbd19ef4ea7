// Stand-in for an obfuscated helper of the bundled media library: the SDK 29 audio attributes call.
package androidx.media3.exoplayer.source.mediaparser

import android.media.AudioAttributes

object a_2 {
    @JvmStatic
    fun l(builder: AudioAttributes.Builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL)
    }
}
