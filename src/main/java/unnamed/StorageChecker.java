package unnamed;

import com.blankj.utilcode.util.Utils;

/** Free space where downloads are saved. */
public class StorageChecker {

    public static boolean hasEnoughSpace(long bytes) {
        return Utils.getApp().getFilesDir().getUsableSpace() >= bytes;
    }
}
