package unnamed;

import com.luck.picture.lib.entity.LocalMedia;

/** Images and videos over these sizes are sent as file messages. */
public class MediaSizeChecker {
    static final long IMAGE_LIMIT = 10L * 1024 * 1024;

    public static boolean isImageOversize(LocalMedia media, long fileLength) {
        return fileLength > IMAGE_LIMIT;
    }

    /** The video limit is the server's (MB, 200 when unset). */
    public static boolean isVideoOversize(long fileLength) {
        long limitMb;
        try {
            limitMb = Long.parseLong(UserManager.getInstance().getVideoLimit());
        } catch (Exception e) {
            limitMb = 200L;
        }
        return fileLength > limitMb * 1024 * 1024;
    }
}
