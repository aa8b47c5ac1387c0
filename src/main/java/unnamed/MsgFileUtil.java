package unnamed;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/** View helper for file names. */
public class MsgFileUtil {

    /**
     * Shows name + ext on at most maxLines lines of the (laid out) view; a name too long is
     * shortened in the middle so the extension stays visible.
     */
    public static void applyStyle(TextView view, String name, String ext, int maxLines) {
        TextPaint paint = view.getPaint();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        CharSequence shown = width <= 0 ? name
                : TextUtils.ellipsize(name, paint, width * maxLines - paint.measureText(ext) * 2, TextUtils.TruncateAt.MIDDLE);
        view.setMaxLines(maxLines);
        view.setText(shown + ext);
    }
}
