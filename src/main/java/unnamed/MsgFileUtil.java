package unnamed;

import android.text.TextUtils;
import android.widget.TextView;

/** How a file name is shown. */
public class MsgFileUtil {

    /**
     * Shows name + extension in at most maxLines lines; when that does not fit, the name is cut
     * short so the extension stays readable.
     */
    public static void applyStyle(TextView textView, String name, String extension, int maxLines) {
        float width = (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) * maxLines
                - textView.getPaint().measureText(extension);
        CharSequence shown = width > 0 ? TextUtils.ellipsize(name, textView.getPaint(), width, TextUtils.TruncateAt.END) : name;
        textView.setMaxLines(maxLines);
        textView.setText(shown + extension);
    }
}
