package unnamed;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratix.imsdk.netty.model.FileMsgContent;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;

/** Reads what the message rows, quotes and previews show out of a message's content. */
public class MessageContentHelper {

    /** The text of a text message; with translation, its shown translation is appended. */
    public static String getQuoteText(MsgBean msg, boolean withTranslation) {
        TextMsgContent content = msg.getTextMsgContent();
        if (content == null) {
            return "";
        }
        String text = content.getContent() == null ? "" : content.getContent();
        return withTranslation && !TextUtils.isEmpty(content.getRealShowTranslate()) ? text + "\n" + content.getRealShowTranslate() : text;
    }

    /** A location message's "address". */
    public static String getGeoAddress(MsgBean msg) {
        return field(msg, "address");
    }

    /** A file message's name and size in bytes. */
    public static Pair<String, Long> getFileNamePair(MsgBean msg) {
        FileMsgContent content = ImDatabase.GSON.fromJson(msg.getContent(), FileMsgContent.class);
        String name = content != null && content.getFileName() != null ? content.getFileName() : msg.getFileName();
        return new Pair<>(name, content == null ? 0L : content.getSize());
    }

    /** A card message's (uid, name), or (name, uid) when nameFirst. */
    public static Pair<String, String> getCardPair(MsgBean msg, boolean nameFirst) {
        String uid = field(msg, "uid");
        String name = field(msg, "name");
        return nameFirst ? new Pair<>(name, uid) : new Pair<>(uid, name);
    }

    /** Shows the quoted text on at most maxLines lines, prefix first. */
    public static void showQuoteContent(TextView view, String content, String prefix, int maxLines) {
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(prefix + content);
    }

    /** Full URLs of an image/video/voice message: (thumbnail, media). */
    public static Pair<String, String> getMediaUrlPair(MsgBean msg) {
        return new Pair<>(getFullUrl(msg.getThumbPath()), getFullUrl(msg.getFilePath()));
    }

    /** A server path made absolute with the server's address; full URLs stay, empty gives "". */
    public static String getFullUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.startsWith("http") ? path : AppSettings.get().getBaseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    private static String field(MsgBean msg, String name) {
        try {
            JsonObject json = JsonParser.parseString(msg.getContent()).getAsJsonObject();
            return json.has(name) ? json.get(name).getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
