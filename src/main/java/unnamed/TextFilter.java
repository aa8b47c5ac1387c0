package unnamed;

import com.blankj.utilcode.util.Utils;
import com.torratix.im.chat.R;

/** Sensitive-word filter for outgoing text: each listed word becomes "***"; the text is trimmed. */
public class TextFilter {
    public static String filter(String text) {
        if (text == null) return "";
        for (String word : Utils.getApp().getResources().getStringArray(R.array.sensitive_words)) {
            text = text.replaceAll("(?i)" + java.util.regex.Pattern.quote(word), "***");
        }
        return text.trim();
    }
}
