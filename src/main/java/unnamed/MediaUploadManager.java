/*
 * addUploadingMessage does the uploads on an IO thread and sends the message from the main-thread
 * success callback. Progress is routed by the message's target id to the one ProgressListener
 * registered for that chat, looked up at each step, so setProgressListener can replace it
 * mid-upload.
 */
package unnamed;

import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.torratix.imsdk.netty.model.MsgBean;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads the file of a pending media message (image, video, voice, file) to the server, reports
 * the progress to the chat's row, then sends the message with the server path; one whose file is
 * on the server already (a forward) is sent as it is. A failed upload
 * marks the message failed (-1) for the status listeners.
 */
public class MediaUploadManager {
    private static final MediaUploadManager INSTANCE = new MediaUploadManager();

    public interface ProgressListener {
        void onProgress(MsgBean msg);
    }

    /**
     * Copy-on-write so listeners can be added or removed while onFail walks the list.
     */
    private final List<SendStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * One listener per chat id; setting another replaces the previous one.
     */
    private final Map<String, ProgressListener> progressListeners = new ConcurrentHashMap<>();

    public static MediaUploadManager getInstance() {
        return INSTANCE;
    }

    public void addStatusListener(SendStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(SendStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void setProgressListener(String chatId, ProgressListener listener) {
        progressListeners.put(chatId, listener);
    }

    public void addUploadingMessage(MsgBean msg) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // A message that already has a server path is sent without uploading.
                if (!TextUtils.isEmpty(msg.getFilePath())) return true;
                File file = new File(msg.getLocalFilePath());
                // At least 1 so an empty or missing file does not divide by zero; 500,000 of
                // 2,000,000 bytes sent reports 25.
                long length = Math.max(1L, file.length());
                msg.setFilePath(HttpRequest.upload(file, sent -> onProgress(msg, (int) (sent * 100 / length))));
                if (!TextUtils.isEmpty(msg.getLocalFileThumbPath())) {
                    // Thumbnail progress is not reported.
                    msg.setThumbPath(HttpRequest.upload(new File(msg.getLocalFileThumbPath()), sent -> { }));
                }
                msg.setUploadFileStatus(1);
                msg.setUpload(true);
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
                // ThreadUtils runs this on the main thread.
                ImClientManager.getInstance().sendMessage(msg);
            }

            @Override
            public void onFail(Throwable t) {
                // Any exception from either upload ends here; the failed state is saved before the
                // listeners hear of it.
                msg.setSendStatus(-1);
                MessageDbManager.getInstance().saveMessage(msg, msg.getTargetId());
                for (SendStatusListener listener : statusListeners) {
                    listener.onSendStatusChanged(msg, -1);
                }
            }
        });
    }

    private void onProgress(MsgBean msg, int percent) {
        msg.setProgress(percent);
        ProgressListener listener = progressListeners.get(msg.getTargetId());
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onProgress(msg));
        }
    }
}
