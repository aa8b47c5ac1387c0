/*
 * Shows a forwarded batch of messages with the chat list's row drawing. When the nesting limit is
 * reached, merge-forward rows ignore taps. The message list is created once and handed to the
 * parent adapter, and setMessages refills that same list in place.
 */
package com.torratix.im.chat.adapter;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.torratix.im.chat.viewholder.BaseMessageHolder;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages a merge-forward message carries, shown with the chat's rows. Past the deepest
 * layer, nested merge-forward rows no longer open.
 */
public class ForwardDetailAdapter extends ChatListAdapter {
    private final List<MsgBean> messages;
    private final boolean depthLimitReached;

    public ForwardDetailAdapter(boolean isGroup, boolean depthLimitReached) {
        this(new ArrayList<>(), isGroup, depthLimitReached);
    }

    /**
     * The public constructor makes the list and passes it here, so one object can go both to super
     * and into the field; a field cannot be used before super runs.
     */
    private ForwardDetailAdapter(List<MsgBean> messages, boolean isGroup, boolean depthLimitReached) {
        super(messages, "", isGroup, Utils.getApp());
        this.messages = messages;
        this.depthLimitReached = depthLimitReached;
    }

    public void setMessages(List<MsgBean> list) {
        // Clearing and refilling keeps the list object the parent was given, rather than swapping
        // in another.
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BaseMessageHolder.ItemClickListener listener) {
        setOnMessageClickListener(listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set on every bind, true or false, so a recycled holder never keeps the flag from a
        // merge-forward row it showed before.
        holder.setIgnoreClick(depthLimitReached && messages.get(position).getMessageType() == MsgBean.TYPE_MERGE_FORWARD);
    }
}
