package unnamed;

/** App-wide switches from the server's boot info (UserManager.refresh). */
public final class AppConfig {

    public static boolean translateEnabled;
    public static boolean showFileHelper;

    private AppConfig() {
    }
}
