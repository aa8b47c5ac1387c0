package unnamed;

/** The peer or group members read an own message: its new status and read / total counts. */
public interface MessageReadStatusListener {
    void onReadStatusChanged(String fp, String targetID, int readStatus, long sendReadCount, long sendTotalCount);
}
