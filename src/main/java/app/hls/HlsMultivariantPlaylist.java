/*
 * Holds the variant, audio and subtitle renditions listed by a multivariant HLS playlist, with
 * optional muxed audio and caption formats. createSingleVariant wraps a lone media playlist URL as
 * a playlist with one default variant.
 */
package app.hls;

import com.google.android.exoplayer2.Format;

import java.util.Collections;
import java.util.List;

public final class HlsMultivariantPlaylist extends HlsPlaylist {
    public final List<HlsVariant> variants;
    public final List<HlsVariant> audios;
    public final List<HlsVariant> subtitles;
    public final Format muxedAudioFormat;
    public final List<Format> muxedCaptionFormats;

    public HlsMultivariantPlaylist(String baseUrl, List<String> tags, List<HlsVariant> variants, List<HlsVariant> audios, List<HlsVariant> subtitles, Format muxedAudioFormat, List<Format> muxedCaptionFormats) {
        super(baseUrl, tags);
        // variants, audios and subtitles must not be null, because Collections.unmodifiableList
        // rejects null; muxedCaptionFormats may be null and stays null.
        this.variants = Collections.unmodifiableList(variants);
        this.audios = Collections.unmodifiableList(audios);
        this.subtitles = Collections.unmodifiableList(subtitles);
        this.muxedAudioFormat = muxedAudioFormat;
        this.muxedCaptionFormats = muxedCaptionFormats != null ? Collections.unmodifiableList(muxedCaptionFormats) : null;
    }

    public static HlsMultivariantPlaylist createSingleVariant(String url) {
        List<HlsVariant> variants = Collections.singletonList(HlsVariant.createDefault(url));
        List<HlsVariant> none = Collections.emptyList();
        // baseUrl is null, tags and rendition lists are empty, and no muxed formats are given.
        return new HlsMultivariantPlaylist(null, Collections.emptyList(), variants, none, none, null, null);
    }

    public static final class HlsVariant {
        public final String url;
        public final Format format;

        public static HlsVariant createDefault(String uri) {
            // Every default variant gets a Format from Format.i with the same fixed arguments.
            Format format = Format.i("0", "application/x-mpegURL", null, null, -1, 0, null);
            return new HlsVariant(uri, format);
        }

        public HlsVariant(String uri, Format format) {
            this.url = uri;
            this.format = format;
        }
    }
}
