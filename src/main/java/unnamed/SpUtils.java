package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public class SpUtils {
    /** The app's preferences: the same file as blankj's SPUtils.getInstance(). */
    public static SharedPreferences getPreferences() {
        return Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }
}
