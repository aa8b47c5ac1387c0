package unnamed;

/**
 * Where logs are uploaded to, as the navigation config last gave it.
 */
public final class LoganUrlConfig {
    public static volatile String url;

    public static void updateUrl(String url) {
        LoganUrlConfig.url = url;
    }
}
