/*
 * Small URL helpers: they build http or https addresses, strip trailing slashes and check the
 * telephony network's country.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.Utils;

public final class UrlUtils {

    /**
     * Whether the network the device is on is a Chinese one (by its country code).
     */
    public static boolean isChinaIp() {
        TelephonyManager telephonyManager = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        // An empty or unknown country code yields false.
        return "cn".equalsIgnoreCase(telephonyManager.getNetworkCountryIso());
    }

    public static String buildHttpUrl(String hostPort, boolean https) {
        return (https ? "https://" : "http://") + hostPort;
    }

    public static String normalizeUrl(String url) {
        String normalized = url.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }
}
