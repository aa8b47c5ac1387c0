package unnamed;

/**
 * Where crash reports go, as the navigation config last gave it.
 */
public final class SentryConfig {
    public static volatile String dsn;

    public static void updateDsn(String dsn) {
        SentryConfig.dsn = dsn;
    }
}
