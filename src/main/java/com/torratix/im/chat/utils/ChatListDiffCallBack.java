/*
 * Compares two snapshots of chat message beans for RecyclerView's DiffUtil so the adapter gets
 * only the row moves and updates between them. DiffUtil reads both sizes first, pairs rows whose
 * getFp values are equal, and then asks areContentsTheSame for paired rows to decide whether to
 * rebind. A null list is reported as size zero.
 */
package com.torratix.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.torratix.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.Objects;

public class ChatListDiffCallBack extends DiffUtil.Callback {

    public final List<MsgBean> oldList;
    public final List<MsgBean> newList;

    public ChatListDiffCallBack(List<MsgBean> oldList, List<MsgBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final MsgBean oldBean = oldList != null ? oldList.get(oldItemPosition) : null;
        final MsgBean newBean = newList != null ? newList.get(newItemPosition) : null;
        return Objects.equals(oldBean.getFp(), newBean.getFp());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final MsgBean oldBean = oldList != null ? oldList.get(oldItemPosition) : null;
        final MsgBean newBean = newList != null ? newList.get(newItemPosition) : null;
        // Same fp but a different sMsgId or msgStatus keeps the row in place and rebinds it; all
        // three equal skips the rebind.
        return Objects.equals(oldBean.getFp(), newBean.getFp()) &&
                Objects.equals(oldBean.getsMsgId(), newBean.getsMsgId()) &&
                oldBean.getMsgStatus() == newBean.getMsgStatus();
    }
}
