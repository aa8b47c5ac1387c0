package unnamed;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.torratix.imsdk.netty.model.FileMsgContent;
import com.torratix.imsdk.netty.model.MsgBean;

/** File messages: name and size from the content, the download address, a name that keeps its extension. */
public class MsgFileUtil {

    /** first: the file name, second: its size in bytes. */
    public static Pair<String, Long> getFileInfo(MsgBean msg) {
        FileMsgContent content = GsonUtils2.getGson().fromJson(msg.getContent(), FileMsgContent.class);
        return Pair.create(content.getFileName(), content.getSize());
    }

    /** The server's address of a file; an absolute URL is kept as it is. */
    public static String buildDownloadUrl(String filePath) {
        return filePath.startsWith("http") ? filePath : AppSettings.get().getBaseUrl() + filePath;
    }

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
