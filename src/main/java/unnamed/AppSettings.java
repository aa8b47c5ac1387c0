package unnamed;

import com.blankj.utilcode.util.Utils;
import com.torratix.im.chat.R;

/**
 * The app's settings, read from res/values/settings.xml. A Java system property of the same
 * name (im.server.host, im.http.port, im.user.uid) takes precedence, which is how tests
 * and the start command point the app at a stand-in server on another port.
 */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings get() {
        return INSTANCE;
    }

    private static String read(String property, int resId, boolean integer) {
        String value = System.getProperty(property);
        if (value != null) return value;
        return integer ? String.valueOf(Utils.getApp().getResources().getInteger(resId)) : Utils.getApp().getString(resId);
    }

    private String getServerHost() {
        return read("im.server.host", R.string.settings_server_host, false);
    }

    /** The API server's address, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String getBaseUrl() {
        return "http://" + getServerHost() + ":" + read("im.http.port", R.integer.settings_http_port, true);
    }

    public String getUserUid() {
        return read("im.user.uid", R.string.settings_user_uid, false);
    }

    /** How deep merged forwards may be opened inside each other. */
    public int getMaxLayers() {
        return Utils.getApp().getResources().getInteger(R.integer.settings_max_forward_layers);
    }
}
