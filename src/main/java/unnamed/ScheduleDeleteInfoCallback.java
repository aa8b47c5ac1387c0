package unnamed;

/** A chat's schedule delete: when it started and how old messages may get (ms); -1 and -1 for none. */
public interface ScheduleDeleteInfoCallback {
    void onFail(int code, String msg);

    void onSuccess(long deleteStartTime, long deleteDuration);
}
