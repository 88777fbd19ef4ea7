// Stand-in for an obfuscated helper of the bundled media library: the SDK 32 audio attributes call.
package androidx.core.view.accessibility

import android.media.AudioAttributes

object a_2 {
    @JvmStatic
    fun e(builder: AudioAttributes.Builder) {
        builder.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO)
    }
}
