package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

public class VideoThumbUtils {
    /**
     * A JPEG of the video's frame at timeMs, in the cache folder. A video whose frame cannot be read
     * gets a plain dark frame, so a file always comes back.
     */
    public static File getThumbnail(Context context, File video, int timeMs) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            frame = retriever.getFrameAtTime(timeMs * 1000L);
        } catch (Exception ignored) {
            // not a readable video: the placeholder below
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
        }
        File thumb = new File(context.getCacheDir(), "thumb_" + video.getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return null;
        }
        return thumb;
    }
}
