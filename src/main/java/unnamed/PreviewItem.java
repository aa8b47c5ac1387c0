package unnamed;

import java.io.Serializable;

/** One image or video of a media preview. */
public class PreviewItem implements Serializable {
    public final String thumbUrl;
    public final String url;
    public final boolean isVideo;

    public PreviewItem(String thumbUrl, String url, boolean isVideo) {
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.isVideo = isVideo;
    }
}
