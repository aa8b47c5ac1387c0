/*
 * Holds the time, local path, size and fp of a received file; all four are set once in the
 * constructor and only read afterwards.
 */
package unnamed;

/** A file received in a chat and saved on this device. */
public class ReceivedFile {

    private final long time;
    private final String path;
    private final long size;
    private final String fp;

    public ReceivedFile(long time, String path, long size, String fp) {
        this.time = time;
        this.path = path;
        this.size = size;
        this.fp = fp;
    }

    public long getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getFp() {
        return fp;
    }
}
