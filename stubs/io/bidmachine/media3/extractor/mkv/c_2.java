// Stand-in for the bundled media library's Matroska extractor: its state and the helpers that
// check where an element stands, scale timecodes, read into the block scratch and write samples.
package io.bidmachine.media3.extractor.mkv;

import android.util.SparseArray;
import io.bidmachine.media3.common.D_2;
import io.bidmachine.media3.extractor.l_2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class c_2 {
    public int[] O;
    /** The track entry being read, null outside one. */
    public b_2 x;
    public final VarintReader b = new VarintReader();
    public final SparseArray<b_2> c = new SparseArray<>();
    public final Scratch i = new Scratch(4);
    public final Scratch k = new Scratch(4);
    public final Scratch p = new Scratch(0);
    /** Cue times and cue cluster positions, null outside the Cues. */
    public LongList F, G;
    public boolean H, T;
    public int J, M, N, P, Q, R, S, z;
    public long A, E, K, L, U, s;
    /** The timecode scale in nanoseconds; 1000000 is Matroska's default. */
    public long t = 1000000L;

    public void d(int id) throws D_2 {
        if (F == null || G == null) {
            throw D_2.a(null, "Element " + id + " must be in a Cues");
        }
    }

    public void e(int id) throws D_2 {
        if (x == null) {
            throw D_2.a(null, "Element " + id + " must be in a TrackEntry");
        }
    }

    /** Commits a sample whose bytes were written to the track's output. */
    public void f(b_2 track, long timeUs, int flags, int size, int offset) {
        track.Z.samples.add(new b_2.Sample(timeUs, flags, size, offset));
    }

    /** Reads the block scratch up to length bytes. */
    public void h(l_2 input, int length) {
        if (i.limit >= length) {
            return;
        }
        if (i.a.length < length) {
            i.a = Arrays.copyOf(i.a, Math.max(i.a.length * 2, length));
        }
        input.readFully(i.a, i.limit, length - i.limit);
        i.limit = length;
    }

    /** A timecode in microseconds. */
    public long j(long timecode) {
        return timecode * t / 1000;
    }

    /** Writes a sample's bytes to the track's output and returns their count. */
    public int k(l_2 input, b_2 track, int size, boolean blockGroup) {
        byte[] sample = new byte[size];
        input.readFully(sample, 0, size);
        track.Z.data.write(sample, 0, size);
        return size;
    }

    /** Reads EBML variable-length integers; c is the length of the last one. */
    public static final class VarintReader {
        private final byte[] scratch = new byte[8];
        public int c;

        public long b(l_2 input, boolean allowEndOfInput, boolean removeLengthMask, int maximumAllowedLength) throws D_2 {
            input.readFully(scratch, 0, 1);
            int length = 1;
            while (length <= 8 && (scratch[0] & (0x100 >> length)) == 0) {
                length++;
            }
            if (length > maximumAllowedLength) {
                throw D_2.a(null, "No valid varint length mask found");
            }
            input.readFully(scratch, 1, length - 1);
            long value = scratch[0] & 0xFF;
            if (removeLengthMask) {
                value &= ~(0x100 >> length);
            }
            for (int n = 1; n < length; n++) {
                value = value << 8 | (scratch[n] & 0xFF);
            }
            c = length;
            return value;
        }
    }

    /** Bytes a with a read position and a limit. */
    public static final class Scratch {
        public byte[] a;
        public int limit, position;

        Scratch(int capacity) {
            a = new byte[capacity];
        }

        public void C(int limit) {
            if (a.length < limit) {
                a = new byte[limit];
            }
            this.limit = limit;
            position = 0;
        }

        public void F(int position) {
            this.position = position;
        }

        /** Reads an unsigned big-endian int. */
        public long v() {
            long value = 0;
            for (int end = position + 4; position < end; position++) {
                value = value << 8 | (a[position] & 0xFF);
            }
            return value;
        }
    }

    public static final class LongList {
        public final List<Long> values = new ArrayList<>();

        public void a(long value) {
            values.add(value);
        }
    }
}
