/*
 * Checks CaptionTrack.parse on SRT and WebVTT input: the cue count, the start and end in
 * milliseconds, and that cueAt gives a cue from its start, inclusive, to its end, exclusive.
 */
package com.elrorix.android.captioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class CaptionTrackTest {

    @Test
    public void srtCuesAreTimedAndShownOnlyInsideTheirSpan() throws Exception {
        CaptionTrack t = CaptionTrack.parse(new StringReader("1\n00:00:01,500 --> 00:00:03,000\nHello\n<i>there</i>\n\n"
                + "2\n01:02:03,004 --> 01:02:04,000\nLater\n"));
        assertEquals(2, t.getCues().size());
        assertEquals(1500, t.getCues().get(0).start);
        assertEquals(3000, t.getCues().get(0).end);
        // 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004, t.getCues().get(1).start);
        assertNull(t.cueAt(1499));
        // The italic tags are stripped and each text line becomes one entry.
        assertEquals(Arrays.asList("Hello", "there"), t.cueAt(1500).lines);
        assertEquals(Arrays.asList("Hello", "there"), t.cueAt(2999).lines);
        assertNull(t.cueAt(3000));
        assertEquals(Arrays.asList("Later"), t.cueAt(3723500).lines);
    }

    @Test
    public void webVttHeaderIdsAndShortTimesAreRead() throws Exception {
        // The input has a byte-order mark, a NOTE block, a cue id and settings after the times;
        // 00:05.250 in the short mm:ss.fff form is 5250 ms.
        CaptionTrack t = CaptionTrack.parse(new StringReader("\uFEFFWEBVTT\n\nNOTE a comment\n\nintro\n"
                + "00:05.250 --> 00:07.000 align:center\nFirst line\n\n00:07.000 --> 00:09.000\nSecond\n"));
        assertEquals(2, t.getCues().size());
        assertEquals(5250, t.getCues().get(0).start);
        assertEquals(Arrays.asList("First line"), t.cueAt(6000).lines);
        // At 7000 the first cue has ended, since its end is exclusive, and the second has begun.
        assertEquals(Arrays.asList("Second"), t.cueAt(7000).lines);
        assertNull(t.cueAt(9000));
    }
}
