package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.torratix.im.chat.R;

/** Draws the parts of a message row that depend on upload progress and read counts. */
public final class MessageViewHelper {

    private MessageViewHelper() {
    }

    /** A file or video thumbnail; shown like an image. */
    public static void loadAttachment(ImageView contentView, View progressBar, String url, float percent, float total, boolean isSend) {
        loadImage(contentView, progressBar, url, percent, total, isSend);
    }

    /** The progress bar shows while an own message is still uploading (percent below total). */
    public static void loadImage(ImageView contentView, View progressBar, String url, float percent, float total, boolean isSend) {
        if (progressBar != null) {
            progressBar.setVisibility(isSend && percent < total ? View.VISIBLE : View.GONE);
        }
        ImageLoader.getInstance().load(url).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(contentView);
    }

    /** "read/total" drawn small, for group messages not yet read by everyone. */
    public static Bitmap createReadCountBitmap(Context context, long total, long read) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextSize(10 * density);
        String text = read + "/" + total;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2, (int) (14 * density), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 1, 11 * density, paint);
        return bitmap;
    }
}
