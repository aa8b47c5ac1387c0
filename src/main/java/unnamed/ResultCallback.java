package unnamed;

/** Outcome of an operation without a payload. */
public interface ResultCallback {
    void onSuccess();

    void onFail(int errorCode, String msg);
}
