/*
 * Puts a local image into an ImageView. load() returns a Request, placeholder(), error() and
 * circleCrop() set its options, and into() decodes the file and picks the bitmap or a fallback
 * resource.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.blankj.utilcode.util.ImageUtils;

import java.io.File;

/**
 * Shows an image from a local file path (a GIF by its first frame); no path → the placeholder, a path
 * that is no readable local image → the error image (or the placeholder when none is set).
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    public Request loadImage(String url, boolean isGif) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        /**
         * Zero means no resource was set.
         */
        private int placeholder;
        private int error;
        private boolean circleCrop;

        Request(String url) {
            this.url = url;
        }

        public Request placeholder(@DrawableRes int resId) {
            placeholder = resId;
            return this;
        }

        public Request error(@DrawableRes int resId) {
            error = resId;
            return this;
        }

        public Request circleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        public void into(ImageView view) {
            boolean hasPath = url != null && !url.isEmpty();
            // Only an existing file is decoded, scaled down toward 1080×1080 bounds; a URL that is
            // not a local file gives null.
            Bitmap bitmap = hasPath && new File(url).isFile() ? ImageUtils.getBitmap(url, 1080, 1080) : null;
            if (bitmap == null) {
                // No path shows the placeholder; a path that did not decode shows error when set,
                // else the placeholder. A zero placeholder leaves the view with no image.
                view.setImageResource(hasPath && error != 0 ? error : placeholder);
            } else if (circleCrop) {
                // The bitmap is wrapped in a drawable drawn as a circle, leaving the bitmap itself
                // uncropped.
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                drawable.setCircular(true);
                view.setImageDrawable(drawable);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
