/*
 * Bubble menu attached to a message row. The constructor takes the action ids from the
 * MessageMenuConfig singleton's build and drops the earpiece entry while a headset is connected.
 * onCreate lays the ids out as plain text items under ll_menu, in horizontal rows. Each item gets
 * its label from LABELS. On a tap it dismisses the menu and passes the row's holder and its action
 * id to the listener.
 */
package com.torratix.im.chat.pop;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.torratix.im.chat.R;
import com.torratix.im.chat.viewholder.BaseMessageHolder;

import java.util.List;

import unnamed.MessageMenuConfig;

/**
 * The long-press menu of a message row: the items MessageMenuConfig built, five to a line. A tap
 * closes the menu and reports the item's action id.
 */
public class MessageMenuPopUp extends BubbleAttachPopupView {
    public interface OnMenuClickListener {
        void onMenuClick(BaseMessageHolder menuHolder, int action);
    }

    /**
     * Maps each action id to its string resource. Every id that build can return needs an entry
     * here, because a missing one yields 0, which setText rejects with a
     * Resources.NotFoundException.
     */
    private static final SparseIntArray LABELS = new SparseIntArray();

    static {
        LABELS.put(MessageMenuConfig.COPY, R.string.chat_menu_copy);
        LABELS.put(MessageMenuConfig.FORWARD, R.string.chat_menu_forward);
        LABELS.put(MessageMenuConfig.DELETE, R.string.chat_menu_delete);
        LABELS.put(MessageMenuConfig.WITHDRAW, R.string.chat_menu_withdraw);
        LABELS.put(MessageMenuConfig.QUOTE, R.string.chat_menu_quote);
        LABELS.put(MessageMenuConfig.COLLECT, R.string.chat_menu_collect);
        LABELS.put(MessageMenuConfig.MULTI_SELECT, R.string.chat_menu_multi_select);
        LABELS.put(MessageMenuConfig.LINKS, R.string.chat_menu_links);
        LABELS.put(MessageMenuConfig.TRANSLATE, R.string.chat_menu_translate);
        LABELS.put(MessageMenuConfig.HIDE_TRANSLATE, R.string.chat_menu_hide_translate);
        LABELS.put(MessageMenuConfig.COPY_TRANSLATE, R.string.chat_menu_copy_translate);
        LABELS.put(MessageMenuConfig.STICKERS_COLLECT, R.string.chat_menu_stickers_collect);
        LABELS.put(MessageMenuConfig.STICKERS_PACKAGE, R.string.chat_menu_stickers_package);
        LABELS.put(MessageMenuConfig.EARPIECE, R.string.chat_menu_earpiece);
    }

    private final List<Integer> items;
    private final BaseMessageHolder holder;
    private OnMenuClickListener listener;

    /** With a headset on the earpiece item is dropped; the other flags are already in the built items. */
    public MessageMenuPopUp(@NonNull Context context, int type, boolean isMeSend, boolean isGroup, int groupMemberRole,
                            boolean headsetOn, int keyboardHeight, BaseMessageHolder holder) {
        super(context);
        this.holder = holder;
        // The remove below edits the list that build returned.
        items = MessageMenuConfig.getInstance().build();
        // Integer.valueOf selects remove(Object), which removes the EARPIECE value; a bare int
        // would call remove(int) and drop whatever item sits at that index.
        if (headsetOn) items.remove(Integer.valueOf(MessageMenuConfig.EARPIECE));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_menu;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout menu = findViewById(R.id.ll_menu);
        LinearLayout line = null;
        for (int i = 0; i < items.size(); i++) {
            // A new horizontal row starts at indices 0, 5, 10 and so on; e.g. seven items give
            // rows of five and two.
            if (i % 5 == 0) {
                line = new LinearLayout(getContext());
                menu.addView(line);
            }
            // Held in a local so that each click lambda captures its own id; the loop counter i
            // cannot be captured.
            int action = items.get(i);
            TextView item = new TextView(getContext());
            item.setText(LABELS.get(action));
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            // Padding is given in pixels, not dp, so items look smaller on denser screens.
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(v -> {
                dismiss();
                // holder is the row the menu was opened for, passed back so the listener knows
                // which message the action targets.
                if (listener != null) listener.onMenuClick(holder, action);
            });
            line.addView(item);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }
}
