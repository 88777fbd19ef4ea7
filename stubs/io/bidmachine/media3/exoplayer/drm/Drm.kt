// Stand-in for the bundled media library's DRM session error and event dispatcher.
package io.bidmachine.media3.exoplayer.drm

import java.io.IOException

class c_2(message: String?, cause: Throwable?) : IOException(message, cause)

class e
