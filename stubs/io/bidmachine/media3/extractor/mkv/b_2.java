// Stand-in for the bundled media library's Matroska track, with Z, the output its samples are written to.
package io.bidmachine.media3.extractor.mkv;

import io.bidmachine.media3.extractor.z_2;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    public int d, e, f, g, h, n, o, p, q, r, s, t, y, A, B, C, D, E, Q, R;
    public long T, U;
    public boolean z, W, X;
    public byte[] j, l, x, P;
    public z_2 k;
    public String c;
    public Output Z;

    /** The sample bytes written and the samples committed, in order. */
    public static final class Output {
        public final ByteArrayOutputStream data = new ByteArrayOutputStream();
        public final List<Sample> samples = new ArrayList<>();
    }

    public static final class Sample {
        public final long timeUs;
        public final int flags, size, offset;

        Sample(long timeUs, int flags, int size, int offset) {
            this.timeUs = timeUs;
            this.flags = flags;
            this.size = size;
            this.offset = offset;
        }
    }
}
