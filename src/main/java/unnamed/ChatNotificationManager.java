package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** The notifications of new messages, one per chat (tagged with the chat id). */
public class ChatNotificationManager {
    private static final ChatNotificationManager INSTANCE = new ChatNotificationManager();

    public static ChatNotificationManager getInstance() {
        return INSTANCE;
    }

    /** Drops the chat's notification once the chat is open. */
    public void cancelNotification(String chatId) {
        NotificationManager manager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(chatId, 0);
        }
    }
}
