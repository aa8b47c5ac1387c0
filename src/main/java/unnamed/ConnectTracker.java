package unnamed;

/**
 * When the current connect config fetch started.
 */
public class ConnectTracker {
    public volatile long startTime;

    public void reset() {
        startTime = System.currentTimeMillis();
    }
}
