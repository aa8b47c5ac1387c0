package unnamed;

/** The server's clock, as learned at the last IM login. */
public final class ServerTime {

    private static volatile long offset;

    private ServerTime() {
    }

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    static void sync(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }
}
