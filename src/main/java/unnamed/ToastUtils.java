/*
 * Shows short toasts with the application context, posting to the UI thread so callers on any
 * thread can use it; showResource behaves the same as show(resId).
 */
package unnamed;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    public static void show(CharSequence text) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(@StringRes int resId) {
        show(Utils.getApp().getText(resId));
    }

    public static void showResource(@StringRes int resId) {
        show(resId);
    }
}
