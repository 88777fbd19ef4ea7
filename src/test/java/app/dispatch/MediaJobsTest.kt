/*
 * Drives TaggedDispatcher around an extractor holding a single track, then covers an HLS period,
 * an error-state DRM session and platform audio attributes. Binary and integer elements are fed in
 * by id, and the test checks the track's output samples and fields. The track, extractor and
 * dispatcher are fields rebuilt for every test. Binary elements read their bytes from an l_2 built
 * on a byte array. samples() turns the track's output into time, flags and size triples.
 */
package app.dispatch

import android.media.AudioAttributes
import io.bidmachine.media3.common.D_2
import io.bidmachine.media3.common.P_2
import io.bidmachine.media3.exoplayer.hls.k_2
import io.bidmachine.media3.exoplayer.hls.q_2
import io.bidmachine.media3.exoplayer.source.g0
import io.bidmachine.media3.extractor.l_2
import io.bidmachine.media3.extractor.mkv.b_2
import io.bidmachine.media3.extractor.mkv.c_2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    /**
     * Registered as number 1 in c and also set as x; F and G start as empty lists that integer
     * elements fill.
     */
    private val track = b_2().apply { Z = b_2.Output(); f = 1_000_000 }
    private val extractor = c_2().apply { x = track; c.put(1, track); F = c_2.LongList(); G = c_2.LongList() }
    private val dispatcher = TaggedDispatcher(extractor, 0)

    /**
     * Keeps each value's low 8 bits, so 255 and 0xFE become negative bytes and timecode shr 8
     * yields the high byte.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** A block for track 1: timecode, flags, the lacing header and the sample data. */
    private fun block(id: Int, flags: Int, header: ByteArray, data: ByteArray, timecode: Int = 5): ByteArray {
        // The whole array's length is passed as the element size, so one call reads the header and
        // the data together.
        val bytes = bytes(0x81, timecode shr 8, timecode, flags) + header + data
        dispatcher.processBinaryElement(id, bytes.size, l_2(bytes))
        return data
    }

    private fun samples() = track.Z.samples.map { listOf(it.timeUs, it.flags.toLong(), it.size.toLong()) }

    @Test
    fun simpleBlockIsWrittenToTheTrackOutput() {
        val data = block(163, 0x80, ByteArray(0), bytes(1, 2, 3))
        // Timecode 5 is expected at 5000 microseconds, and flag 0x80 is expected as sample flag 1,
        // with all three bytes in one sample.
        assertEquals(listOf(listOf(5000L, 1, 3)), samples())
        assertArrayEquals(data, track.Z.data.toByteArray())
        assertEquals(0, extractor.J)
    }

    @Test
    fun lacing() {
        extractor.E = 10_000
        // Xiph: 255 + 45 = 300, then 2, then what remains.
        block(163, 0x02, bytes(2, 255, 45, 2), ByteArray(303), timecode = 0xFFFE)
        // 0xFFFE reads as timecode -2, and -2000 plus E's 10000 gives 8000; each later laced
        // sample follows 1000 after the one before.
        assertEquals(listOf(listOf(8000L, 0, 300), listOf(9000L, 0, 2), listOf(10000L, 0, 1)), samples())
        track.Z = b_2.Output()
        // Fixed: 6 bytes over 3 samples.
        block(163, 0x04, bytes(2), ByteArray(6))
        assertEquals(listOf(listOf(15000L, 0, 2), listOf(16000L, 0, 2), listOf(17000L, 0, 2)), samples())
        track.Z = b_2.Output()
        // EBML: 3, then 3 - 1 (0xBE is 62 against the bias of 63), then what remains.
        block(163, 0x06, bytes(2, 0x83, 0xBE), ByteArray(9))
        // Sizes 3 and 2 leave 4 of the 9 bytes for the last sample.
        assertEquals(listOf(listOf(15000L, 0, 3), listOf(16000L, 0, 2), listOf(17000L, 0, 4)), samples())
        // A lacing size byte of 0x00 is expected to throw D_2.
        assertThrows(D_2::class.java) { block(163, 0x06, bytes(1, 0x00), ByteArray(1)) }
    }

    @Test
    fun blockGroupKeepsVp9SupplementalDataAndUnknownTracksAreSkipped() {
        track.c = "V_VP9"
        // With codec V_VP9, the data is written but no sample is committed, and J is left at 2.
        val data = block(161, 0x00, ByteArray(0), bytes(7, 8))
        assertEquals(2, extractor.J)
        extractor.S = 4
        // With S at 4, element 165's two bytes are expected in p.a, and still no sample is
        // expected.
        dispatcher.processBinaryElement(165, 2, l_2(bytes(9, 9)))
        assertArrayEquals(bytes(9, 9), extractor.p.a.copyOf(2))
        assertArrayEquals(data, track.Z.data.toByteArray())
        assertTrue(samples().isEmpty())

        extractor.J = 0
        // The input holds two 5-byte blocks. The first names track 2, which c lacks, so it is
        // skipped and J stays 0. The second is for track 1 at timecode 2 and yields one 1-byte
        // sample at 2000.
        val input = l_2(bytes(0x82, 0, 1, 0, 42, 0x81, 0, 2, 0, 43))
        dispatcher.processBinaryElement(163, 5, input)
        assertEquals(0, extractor.J)
        dispatcher.processBinaryElement(163, 5, input)
        assertEquals(listOf(listOf(2000L, 0, 1)), samples())
        assertThrows(D_2::class.java) { dispatcher.processBinaryElement(170, 0, l_2(ByteArray(0))) }
    }

    @Test
    fun otherBinaryElementsKeepOrSkipTheirData() {
        // The calls read this one input in order, each taking as many bytes as its size, so each
        // field gets the next bytes.
        val input = l_2(bytes(1, 2, 3, 4, 5, 6, 7, 8, 0x15, 0x49))
        dispatcher.processBinaryElement(16981, 1, input)
        dispatcher.processBinaryElement(18402, 1, input)
        dispatcher.processBinaryElement(25506, 1, input)
        dispatcher.processBinaryElement(30322, 1, input)
        // Before track.h is set, this element's bytes 5 and 6 are skipped; once h is set, the next
        // two bytes, 7 and 8, go to P.
        dispatcher.processBinaryElement(16877, 2, input)
        track.h = 1685485123
        dispatcher.processBinaryElement(16877, 2, input)
        // The last two bytes are expected in z as the big-endian integer 0x1549.
        dispatcher.processBinaryElement(21419, 2, input)
        assertArrayEquals(bytes(1), track.j)
        assertArrayEquals(bytes(2), track.k.key)
        assertArrayEquals(bytes(3), track.l)
        assertArrayEquals(bytes(4), track.x)
        assertArrayEquals(bytes(7, 8), track.P)
        assertEquals(0x1549, extractor.z)
    }

    @Test
    fun integerElementsSetTheirFields() {
        val values = mapOf(
            131 to 2L, 136 to 1L, 159 to 2L, 176 to 640L, 186 to 480L, 215 to 1L, 16871 to 1685485123L, 21680 to 16L,
            21682 to 1L, 21690 to 9L, 21930 to 1L, 21938 to 0L, 21948 to 1000L, 21949 to 400L, 21998 to 90L,
            22186 to 6500L, 22203 to 80000L, 25188 to 3840L, 2352003 to 40000000L, 155 to 3L, 231 to 4L, 238 to 4L,
            241 to 11L, 179 to 6L, 251 to 1L, 21420 to 4096L, 30114 to 7L, 2807729 to 2000000L,
        )
        // With s at 100, the 4096 given to 21420 is expected as 4196 in A.
        extractor.s = 100
        values.forEach { (id, value) -> dispatcher.processIntegerElement(id, value) }
        // A second 241 value is expected to add nothing, so G keeps only 11.
        dispatcher.processIntegerElement(241, 12L)
        with(track) {
            assertEquals(listOf(2, true, 2, 640, 480, 1, 1685485123, 16, 1, 9, true, true, 0, 1000, 400, 90, 6500L, 80000L, 3840, 40000000),
                listOf(e, X, Q, n, o, d, h, q, s, r, W, z, p, D, E, g, T, U, R, f))
        }
        with(extractor) {
            // Values such as 3 for 155 and 6 for 179 are expected multiplied by 1000, giving 3000
            // in L and 6000 in F.
            assertEquals(listOf(3000L, 4000L, 4, listOf(11L), listOf(6000L), true, true, 4196L, 7L, 2000000L),
                listOf(L, E, S, G.values, F.values, H, T, A, U, t))
        }
    }

    @Test
    fun integerValueMapsAndUnsupportedValues() {
        fun mapped(id: Int, field: () -> Int, vararg values: Long) = values.map { dispatcher.processIntegerElement(id, it); field() }
        // An unmapped value leaves the field as it was.
        assertEquals(listOf(0, 2, 1, 3, 3), mapped(21432, { track.y }, 0, 1, 3, 15, 7))
        // Each list holds the field's value after each input in turn; 3 is unmapped, so C stays 1.
        assertEquals(listOf(2, 1, 1), mapped(21945, { track.C }, 1, 2, 3))
        assertEquals(listOf(6, 7, 7), mapped(21946, { track.B }, 16, 18, 2))
        assertEquals(listOf(6, 1, 1), mapped(21947, { track.A }, 9, 1, 2))
        assertEquals(listOf(0, 3, 3), mapped(30321, { track.t }, 0, 3, 4))

        val accepted = mapOf(20529 to 0L, 20530 to 1L, 16980 to 3L, 17029 to 2L, 17143 to 1L, 18401 to 5L, 18408 to 1L)
        accepted.forEach { (id, value) ->
            dispatcher.processIntegerElement(id, value)
            // Each id accepts only its listed value, and one more than it throws D_2.
            assertThrows("$id", D_2::class.java) { dispatcher.processIntegerElement(id, value + 1) }
        }
        assertThrows(D_2::class.java) { dispatcher.processIntegerElement(17029, 0L) }
    }

    @Test
    fun hlsPeriodIsPreparedByItsLastWrapper() {
        val groups = List(3) { P_2() }
        val wrappers = arrayOf(q_2(), q_2(), q_2())
        val events = mutableListOf<String>()
        val period = k_2(wrappers, object : k_2.Callback {
            override fun d(period: k_2) { events += "prepared" }
            override fun e(period: k_2) { events += "continue" }
        })
        wrappers[0].J = g0(groups[0], groups[1])
        wrappers[1].J = g0()
        wrappers[2].J = g0(groups[2])
        val dispatcher = TaggedDispatcher(period, 0)
        // The first two of the three onPrepared calls leave t null and send no callback.
        repeat(2) { dispatcher.onPrepared() }
        assertNull(period.t)
        assertTrue(events.isEmpty())
        dispatcher.onPrepared()
        // The third call is expected to fill t with every wrapper's groups in order, with the
        // empty middle wrapper adding none.
        assertEquals(groups, List(period.t!!.a) { period.t!!.a(it) })
        dispatcher.e(wrappers[1])
        assertEquals(listOf("prepared", "continue"), events)
    }

    @Test
    fun errorStateDrmSession() {
        val error = io.bidmachine.media3.exoplayer.drm.c_2("no license", null)
        val session = TaggedDispatcher(error, 0)
        // Calling acquire and release with null is expected to leave the state at 1 and the error
        // unchanged.
        session.acquire(null)
        session.release(null)
        assertEquals(1, session.state())
        assertSame(error, session.sessionError())
        assertSame(io.bidmachine.media3.common.e.a, session.schemeUuid())
        assertNull(session.cryptoConfig())
        assertFalse(session.requiresSecureDecoding("video/avc"))
    }

    @Test
    fun platformAudioAttributes() {
        val dispatcher = TaggedDispatcher(io.bidmachine.media3.common.c_2(AudioAttributes.CONTENT_TYPE_MUSIC))
        val attributes = dispatcher.target as AudioAttributes
        // The target is expected to be a platform AudioAttributes with kind 16, music content,
        // media usage, no flags, capture allowed by all and automatic spatialization.
        assertEquals(16, dispatcher.kind)
        assertEquals(
            listOf(AudioAttributes.CONTENT_TYPE_MUSIC, AudioAttributes.USAGE_MEDIA, 0, AudioAttributes.ALLOW_CAPTURE_BY_ALL, AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO),
            listOf(attributes.contentType, attributes.usage, attributes.flags, attributes.allowedCapturePolicy, attributes.spatializationBehavior),
        )
    }
}
