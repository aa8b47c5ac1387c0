package unnamed;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.torratix.im.chat.R;

/**
 * Text for a server error code: the server's own message when it sent one, else a generic text
 * naming the code.
 */
public final class ErrorMessageHelper {

    private static final ErrorMessageHelper INSTANCE = new ErrorMessageHelper();

    public static ErrorMessageHelper getInstance() {
        return INSTANCE;
    }

    public String getMessage(int code) {
        return getMessage(code, null);
    }

    public String getMessage(int code, String fallback) {
        return TextUtils.isEmpty(fallback) ? StringUtils.getString(R.string.http_error_code, code) : fallback;
    }
}
