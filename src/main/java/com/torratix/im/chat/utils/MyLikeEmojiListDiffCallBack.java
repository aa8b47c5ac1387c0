/*
 * Compares two snapshots of sticker beans for RecyclerView's DiffUtil so the adapter gets only the
 * changed rows between them. DiffUtil reads both sizes, pairs rows whose getId values are equal,
 * and then asks areContentsTheSame for paired rows to decide whether to rebind. A null list is
 * reported as size zero.
 */
package com.torratix.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.torratix.im.chat.bean.StickersBean;

import java.util.List;
import java.util.Objects;

public class MyLikeEmojiListDiffCallBack extends DiffUtil.Callback {

    public final List<StickersBean> oldList;
    public final List<StickersBean> newList;

    public MyLikeEmojiListDiffCallBack(List<StickersBean> oldList, List<StickersBean> newList) {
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
        final StickersBean oldBean = oldList != null ? oldList.get(oldItemPosition) : null;
        final StickersBean newBean = newList != null ? newList.get(newItemPosition) : null;
        return Objects.equals(oldBean.getId(), newBean.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final StickersBean oldBean = oldList != null ? oldList.get(oldItemPosition) : null;
        final StickersBean newBean = newList != null ? newList.get(newItemPosition) : null;
        // Same id but a different content URL keeps the row in place and rebinds it, so the new
        // image gets loaded.
        return Objects.equals(oldBean.getId(), newBean.getId()) &&
                Objects.equals(oldBean.getContentUrl(), newBean.getContentUrl());
    }
}
