/*
 * Lists the type-0 entries of the caller's link list, each row with an edit and a delete button
 * whose taps go to the listener. The adapter reads the private shown list, which refresh rebuilds
 * from chatLinks. chatLinks is the caller's list, kept by reference, so a caller that changes it
 * calls refresh to update the rows. The popup changes no links itself; the listener does that
 * work.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.CenterPopupView;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.ChatLinkRvAdapter;

import java.util.ArrayList;
import java.util.List;

/** The chat's links with edit and delete; refresh() shows the current list again. */
public class ChatLinksSettingPopup extends CenterPopupView {
    public interface OnOperateListener {
        void onDelete(ChatLinkRvAdapter.LinkItem item);

        void onEdit(ChatLinkRvAdapter.LinkItem item);
    }

    private final List<ChatLinkRvAdapter.LinkItem> chatLinks;
    /**
     * The adapter's backing list; refresh clears and refills it in place so the adapter keeps the
     * same list object.
     */
    private final List<ChatLinkRvAdapter.LinkItem> shown = new ArrayList<>();
    private OnOperateListener listener;
    private BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder> linkAdapter;

    public ChatLinksSettingPopup(@NonNull Context context, List<ChatLinkRvAdapter.LinkItem> chatLinks) {
        super(context);
        this.chatLinks = chatLinks;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_links_setting;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        linkAdapter = new BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder>(R.layout.item_chat_link, shown) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, ChatLinkRvAdapter.LinkItem item) {
                holder.setText(R.id.tv_link_name, item.getLink().getTagName())
                        .setVisible(R.id.tv_link_edit, true).setVisible(R.id.tv_link_delete, true);
            }
        };
        linkAdapter.addChildClickViewIds(R.id.tv_link_edit, R.id.tv_link_delete);
        linkAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Without a listener both buttons do nothing.
            if (listener == null) return;
            // Only the edit and delete ids are registered, so any child click that is not edit
            // must be delete.
            if (view.getId() == R.id.tv_link_edit) {
                // The position indexes shown, not chatLinks. Example: chatLinks with types [1, 0,
                // 0] gives shown two items, and row 0 is chatLinks item 1.
                listener.onEdit(shown.get(position));
            } else {
                listener.onDelete(shown.get(position));
            }
        });
        RecyclerView rv = findViewById(R.id.rv_links);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(linkAdapter);
        refresh();
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        shown.clear();
        for (ChatLinkRvAdapter.LinkItem item : chatLinks) {
            // Links of any type other than 0 are left out of the list.
            if (item.getType() == 0) shown.add(item);
        }
        // Before onCreate the adapter does not exist yet, so refresh only fills shown; onCreate
        // calls it again once the adapter is set.
        if (linkAdapter != null) linkAdapter.notifyDataSetChanged();
    }
}
