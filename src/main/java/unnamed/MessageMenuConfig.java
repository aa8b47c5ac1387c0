/*
 * One shared builder: begin clears the list and records a message type and whether it was sent,
 * each add call then appends its action id when that type and state allow it, in call order, and
 * build returns a copy. Callers must start with begin, or the items, type and sent flag carry over
 * from the previous message's menu.
 */
package unnamed;

import com.torratix.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the long-press menu of one message: which action ids (289–308) its type and send state
 * offer. MessageMenuPopUp shows the items of the last build.
 */
public class MessageMenuConfig {
    public static final int COPY = 289, FORWARD = 290, DELETE = 291, WITHDRAW = 292, QUOTE = 293, COLLECT = 294,
            MULTI_SELECT = 295, LINKS = 296, TRANSLATE = 297, HIDE_TRANSLATE = 304, COPY_TRANSLATE = 305,
            STICKERS_COLLECT = 306, STICKERS_PACKAGE = 307, EARPIECE = 308;

    /**
     * Membership in these lists decides addCopy and addTranslate, addForward, addQuote and
     * addCollect respectively.
     */
    private static final List<Integer> TEXT_TYPES = Arrays.asList(MsgBean.TYPE_TEXT, 10);
    private static final List<Integer> FORWARDABLE_TYPES = Arrays.asList(MsgBean.TYPE_TEXT, MsgBean.TYPE_IMAGE, MsgBean.TYPE_VIDEO, 3,
            MsgBean.TYPE_VOICE, MsgBean.TYPE_FILE, 10, MsgBean.TYPE_STICKERS, MsgBean.TYPE_MERGE_FORWARD, MsgBean.TYPE_GAME_STICKERS);
    private static final List<Integer> QUOTABLE_TYPES = Arrays.asList(MsgBean.TYPE_TEXT, MsgBean.TYPE_IMAGE, MsgBean.TYPE_VIDEO, 3,
            MsgBean.TYPE_VOICE, MsgBean.TYPE_FILE, 6, 10, MsgBean.TYPE_STICKERS, MsgBean.TYPE_MERGE_FORWARD, MsgBean.TYPE_GAME_STICKERS, 500);
    private static final List<Integer> COLLECTABLE_TYPES = Arrays.asList(MsgBean.TYPE_TEXT, MsgBean.TYPE_IMAGE, MsgBean.TYPE_VIDEO,
            MsgBean.TYPE_VOICE, MsgBean.TYPE_FILE, 10, 500);
    private static final MessageMenuConfig INSTANCE = new MessageMenuConfig();

    /**
     * Cleared by begin; its order is the order of the add calls.
     */
    private final List<Integer> items = new ArrayList<>();
    private int type;
    /**
     * False while a message is unsent; forward, quote, collect and translate then stay off
     * whatever the type.
     */
    private boolean sent;

    public static MessageMenuConfig getInstance() {
        return INSTANCE;
    }

    public MessageMenuConfig begin(int type, boolean sent) {
        items.clear();
        this.type = type;
        this.sent = sent;
        return this;
    }

    /**
     * Appends nothing when not offered, and returns this so calls chain.
     */
    private MessageMenuConfig add(boolean offered, int action) {
        if (offered) items.add(action);
        return this;
    }

    /**
     * For a sent text message, begin(MsgBean.TYPE_TEXT, true).addCopy().addForward() yields [289,
     * 290]; unsent, only [289].
     */
    public MessageMenuConfig addCopy() {
        return add(TEXT_TYPES.contains(type), COPY);
    }

    public MessageMenuConfig addForward() {
        return add(sent && FORWARDABLE_TYPES.contains(type), FORWARD);
    }

    /**
     * Delete and multi-select are offered for every message.
     */
    public MessageMenuConfig addDelete() {
        return add(true, DELETE);
    }

    public MessageMenuConfig addWithdraw(boolean canWithdraw) {
        return add(canWithdraw, WITHDRAW);
    }

    public MessageMenuConfig addQuote() {
        return add(sent && QUOTABLE_TYPES.contains(type), QUOTE);
    }

    public MessageMenuConfig addCollect() {
        return add(sent && COLLECTABLE_TYPES.contains(type), COLLECT);
    }

    public MessageMenuConfig addMultiSelect() {
        return add(true, MULTI_SELECT);
    }

    public MessageMenuConfig addLinks(boolean hasLinks) {
        return add(hasLinks, LINKS);
    }

    public MessageMenuConfig addTranslate() {
        return add(sent && TEXT_TYPES.contains(type), TRANSLATE);
    }

    public MessageMenuConfig addHideTranslate(boolean translationShown) {
        return add(translationShown, HIDE_TRANSLATE);
    }

    /**
     * Needs both flags; a translation that is not shown gives no copy item.
     */
    public MessageMenuConfig addCopyTranslate(boolean hasTranslation, boolean translationShown) {
        return add(hasTranslation && translationShown, COPY_TRANSLATE);
    }

    public MessageMenuConfig addEarpiecePlay() {
        return add(type == MsgBean.TYPE_VOICE, EARPIECE);
    }

    /** Stickers (12, 21) can be collected; a sticker from a set also opens its package. */
    public MessageMenuConfig addStickers(boolean isStickersSet) {
        add(type == MsgBean.TYPE_STICKERS || type == MsgBean.TYPE_GAME_STICKERS, STICKERS_COLLECT);
        // A sticker outside a set gets only STICKERS_COLLECT.
        return add((type == MsgBean.TYPE_STICKERS || type == MsgBean.TYPE_GAME_STICKERS) && isStickersSet, STICKERS_PACKAGE);
    }

    public List<Integer> build() {
        // A copy, so a later begin does not clear a list already handed out.
        return new ArrayList<>(items);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }
}
