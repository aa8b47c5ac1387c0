package unnamed;

/** Holder of the callback that reports whether a chat's history was cleared. */
public final class HistoryCleaner {
    public interface Callback {
        void onResult(boolean result);
    }
}
