/*
 * Base for both playlist kinds, keeping the base URL and a read-only view of the tags; tags must
 * not be null.
 */
package app.hls;

import java.util.Collections;
import java.util.List;

public abstract class HlsPlaylist {
    public final String baseUrl;
    public final List<String> tags;

    protected HlsPlaylist(String baseUrl, List<String> tags) {
        this.baseUrl = baseUrl;
        this.tags = Collections.unmodifiableList(tags);
    }
}
