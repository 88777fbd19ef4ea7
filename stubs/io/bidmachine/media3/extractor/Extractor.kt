// Stand-in for the bundled media library's extractor input (here over bytes in memory) and crypto data.
package io.bidmachine.media3.extractor

import java.io.EOFException

class l_2(private val data: ByteArray) {
    private var position = 0

    fun readFully(target: ByteArray, offset: Int, length: Int) {
        checkRemaining(length)
        System.arraycopy(data, position, target, offset, length)
        position += length
    }

    fun skipFully(length: Int) {
        checkRemaining(length)
        position += length
    }

    private fun checkRemaining(length: Int) {
        if (length > data.size - position) throw EOFException()
    }
}

class z_2(
    @JvmField val mode: Int,
    @JvmField val key: ByteArray,
    @JvmField val encryptedBlocks: Int,
    @JvmField val clearBlocks: Int,
)
