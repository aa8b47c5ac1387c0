package unnamed;

import com.torratix.im.chat.bean.StickersBean;

import java.util.List;

/** The user's collected stickers ("my stickers"), in the order they were added. */
public class StickersStoreHelper {

    private static final StickersStoreHelper INSTANCE = new StickersStoreHelper();

    public static StickersStoreHelper getInstance() {
        return INSTANCE;
    }

    /** A sticker collected from a message has no id of its own; its key serves as one. */
    public void addCollected(StickersBean bean) {
        if (bean.getId() == null) {
            bean.setId(bean.getStickersKey());
        }
        ImDatabase.save("stickers", bean, "id", bean.getId(), "add_time", String.valueOf(System.currentTimeMillis()));
    }

    public List<StickersBean> getCollected() {
        return ImDatabase.query(StickersBean.class, "SELECT json FROM stickers ORDER BY add_time");
    }
}
