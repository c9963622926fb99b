package com.elrorix.android.captioning;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The timed text of one captions file, in the SRT / WebVTT form: blocks of an optional cue id, a timing line
 * "start --> end" ([hh:]mm:ss,mmm or [hh:]mm:ss.mmm) and the cue's text lines, separated by blank lines. A
 * "WEBVTT" header, NOTE blocks and markup tags such as &lt;i&gt; are skipped.
 */
public class CaptionTrack {
    private static final Pattern TIME = Pattern.compile("(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})");

    public static final class Cue {
        public final long start;
        public final long end;
        public final List<String> lines;

        Cue(long start, long end, List<String> lines) {
            this.start = start;
            this.end = end;
            this.lines = lines;
        }
    }

    private final List<Cue> mCues;

    private CaptionTrack(List<Cue> cues) {
        mCues = cues;
    }

    public static CaptionTrack load(String uri) throws IOException {
        InputStream in = new URL(uri).openStream();
        try {
            return parse(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
    }

    public static CaptionTrack parse(Reader reader) throws IOException {
        BufferedReader r = new BufferedReader(reader);
        List<Cue> cues = new ArrayList<Cue>();
        String line;
        Cue cue = null;
        while ((line = r.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                cue = null;
            } else if (line.contains("-->")) {
                String[] parts = line.split("-->");
                Matcher a = TIME.matcher(parts[0]), b = TIME.matcher(parts[1]);
                if (a.find() && b.find()) {
                    cue = new Cue(millis(a), millis(b), new ArrayList<String>());
                    cues.add(cue);
                }
            } else if (cue != null) {
                cue.lines.add(line.replaceAll("<[^>]*>", ""));
            }
        }
        return new CaptionTrack(cues);
    }

    private static long millis(Matcher m) {
        long h = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        return ((h * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(m.group(4));
    }

    public List<Cue> getCues() {
        return mCues;
    }

    /** The cue shown at positionMs, or null between cues. */
    public Cue cueAt(long positionMs) {
        for (Cue c : mCues) {
            if (positionMs >= c.start && positionMs < c.end) {
                return c;
            }
        }
        return null;
    }
}
