/*
 * Holds one parsed HLS media playlist as immutable fields plus its list of segments. When built,
 * it derives endTimeUs from the last segment and durationUs from the duration argument. withEndTag
 * and copyWithStartTime return changed copies through the same constructor. isBehind compares two
 * snapshots of a playlist by media sequence, segment count and end tag.
 */
package app.hls;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.Collections;
import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    public final long startTimeUs;
    public final long timeOffsetUs;
    public final long mediaSequence;
    public final int version;
    public final int targetDuration;
    public final boolean hasIndependentSegments;
    public final boolean hasEndTag;
    public final boolean hasProgramDateTime;
    public final boolean hasEncryptedSegments;
    public final List<HlsSegment> segments;
    public final long durationUs;
    public final long endTimeUs;
    public final int discontinuitySequence;
    public final HlsSegment initSegment;
    public final DrmInitData drmInitData;

    /**
     * Arguments map by position, not by name: hasIndependentSessionKeys fills hasProgramDateTime,
     * discSequence fills mediaSequence, targetDurationUs fills targetDuration and startOffsetUs
     * fills timeOffsetUs. The long targetDuration only feeds durationUs.
     */
    public HlsMediaPlaylist(int discontinuitySequence,
                            String baseUrl,
                            List<String> tags,
                            long targetDuration,
                            long startTimeUs,
                            boolean hasIndependentSessionKeys,
                            int version,
                            long discSequence,
                            int targetDurationUs,
                            long startOffsetUs,
                            boolean hasIndependentSegments,
                            boolean hasEndTag,
                            boolean hasEncryptedSegments,
                            DrmInitData drmInitData,
                            HlsSegment initSegment,
                            List<HlsSegment> segments) {
        super(baseUrl, tags);
        this.discontinuitySequence = discontinuitySequence;
        this.startTimeUs = startTimeUs;
        hasProgramDateTime = hasIndependentSessionKeys;
        this.version = version;
        this.mediaSequence = discSequence;
        this.targetDuration = targetDurationUs;
        this.timeOffsetUs = startOffsetUs;
        this.hasIndependentSegments = hasIndependentSegments;
        this.hasEndTag = hasEndTag;
        this.hasEncryptedSegments = hasEncryptedSegments;
        this.drmInitData = drmInitData;
        this.initSegment = initSegment;
        // segments must not be null; from here on the list is read-only.
        this.segments = Collections.unmodifiableList(segments);

        if (!segments.isEmpty()) {
            HlsSegment last = segments.get(segments.size() - 1);
            // For a last segment with relativeStartTimeUs 4_000_000 and startTimeUs 10_000_000,
            // endTimeUs is 14_000_000.
            endTimeUs = last.relativeStartTimeUs + last.startTimeUs;
        } else {
            endTimeUs = 0;
        }

        if (targetDuration != C.TIME_UNSET) {
            // A negative duration counts back from the end: endTimeUs 60_000_000 and a duration of
            // -10_000_000 give durationUs 50_000_000.
            durationUs = targetDuration >= 0 ? targetDuration : this.endTimeUs + targetDuration;
        } else {
            durationUs = C.TIME_UNSET;
        }
    }

    public HlsMediaPlaylist withEndTag() {
        // durationUs goes back in as the duration argument, so a non-negative or unset duration is
        // kept, and every other field except hasEndTag carries over.
        return hasEndTag ? this : new HlsMediaPlaylist(discontinuitySequence, baseUrl, tags, durationUs,
                startTimeUs, hasProgramDateTime, version,
                mediaSequence, targetDuration, timeOffsetUs,
                hasIndependentSegments, true, hasEncryptedSegments, drmInitData,
                initSegment, segments);
    }

    public boolean isBehind(HlsMediaPlaylist other) {
        // A null other counts as behind. With equal media sequence 7 and 10 segments each, the
        // result is true only if this playlist has the end tag and the other does not.
        if (other == null || mediaSequence > other.mediaSequence) {
            return true;
        }
        if (mediaSequence < other.mediaSequence) {
            return false;
        }
        int size = segments.size();
        int otherSize = other.segments.size();
        return size > otherSize || (size == otherSize && hasEndTag && !other.hasEndTag);
    }

    public HlsMediaPlaylist copyWithStartTime(long startTimeUs, int sequence) {
        // Keeps every field except startTimeUs, forces hasProgramDateTime to true and stores
        // sequence as version.
        return new HlsMediaPlaylist(discontinuitySequence, baseUrl,
                tags, durationUs, startTimeUs, true, sequence, mediaSequence,
                targetDuration, timeOffsetUs, hasIndependentSegments,
                hasEndTag, hasEncryptedSegments, drmInitData, initSegment,
                segments);
    }

    public long getEndTimeUs() {
        // Adds the playlist's startTimeUs to the endTimeUs derived from the last segment.
        return startTimeUs + endTimeUs;
    }

    public static final class HlsSegment implements Comparable<Long> {
        public final String url;
        public final long relativeStartTimeUs;
        public final int relativeDiscontinuitySequence;
        public final long startTimeUs;
        public final String encryptionKeyUri;
        public final String encryptionIv;
        public final long byteRangeOffset;
        public final long byteRangeLength;
        public final boolean hasGapTag;

        public HlsSegment(String url, long byteOffset, long length) {
            // Byte-range segment with no timing: relative start 0, discontinuity sequence -1,
            // start time unset, no key or IV, and no gap tag.
            this(url, 0L, -1, C.TIME_UNSET,
                    null, null, byteOffset, length, false);
        }

        public HlsSegment(String url, long relativeStartTimeUs, int relativeDiscontinuitySequence, long startTimeUs, String encryptionKeyUri, String encryptionIv, long byteRangeOffset, long byteRangeLength, boolean hasGapTag) {
            this.url = url;
            this.relativeStartTimeUs = relativeStartTimeUs;
            this.relativeDiscontinuitySequence = relativeDiscontinuitySequence;
            this.startTimeUs = startTimeUs;
            this.encryptionKeyUri = encryptionKeyUri;
            this.encryptionIv = encryptionIv;
            this.byteRangeOffset = byteRangeOffset;
            this.byteRangeLength = byteRangeLength;
            this.hasGapTag = hasGapTag;
        }

        @Override
        public int compareTo(Long timeUs) {
            // Orders a segment against a time in microseconds by its startTimeUs, so a list sorted
            // by start time can be searched with a Long key; startTimeUs 5_000_000 against
            // 3_000_000 gives 1.
            return startTimeUs > timeUs ? 1 : (startTimeUs < timeUs ? -1 : 0);
        }
    }
}
