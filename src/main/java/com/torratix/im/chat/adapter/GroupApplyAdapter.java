/*
 * Draws join requests and keeps a set of the waiting ones the user has picked for a batch answer.
 * A request waits while beStatus is 0. Only waiting requests get the agree and refuse buttons and
 * the check box, except that groupType 1 hides all three, and only waiting requests can enter the
 * selection. Each change goes through toggleSelect, selectAll or clearSelection, which redraw and
 * then report through selectionChanged whether every waiting row is picked.
 */
package com.torratix.im.chat.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.im.chat.R;
import com.torratix.im.chat.api.GroupApplyListApi.Result.RecordsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ImageLoader;

/** Join-request rows; waiting requests can be selected and answered. */
public class GroupApplyAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {
    /**
     * Indexed by beStatus, so the value must be 0, 1 or 2; any other value makes the lookup throw.
     */
    private static final int[] STATUS_TEXT = {R.string.group_apply_pending, R.string.group_apply_agreed,
            R.string.group_apply_refused};
    private final int groupType;
    private final boolean scopedToOneGroup;
    /**
     * RecordsBean defines no equals or hashCode, so membership is by object identity. After the
     * data is replaced with new objects, the old picks no longer match any row.
     */
    private final Set<RecordsBean> selected = new HashSet<>();
    private OnSelectAllChangeListener onSelectAllChangeListener;

    public interface OnSelectAllChangeListener {
        void onSelectAllChanged(boolean isAllSelect);
    }

    public GroupApplyAdapter(@LayoutRes int layoutId, int groupType, boolean scopedToOneGroup) {
        super(layoutId);
        this.groupType = groupType;
        this.scopedToOneGroup = scopedToOneGroup;
        // These child views report their clicks through the base adapter's child click listener.
        addChildClickViewIds(R.id.checkBox, R.id.item_group_apply_root, R.id.agree_btn, R.id.refuse_btn, R.id.avatar);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RecordsBean item) {
        boolean waiting = item.getBeStatus() == 0;
        String text = item.getInviteUserName() + " → " + item.getBeInviteUserName();
        // The group name is added on a second line only when the list spans several groups.
        holder.setText(R.id.apply_info_tv, scopedToOneGroup ? text : text + "\n" + item.getGroupName())
                .setText(R.id.apply_status_tv, STATUS_TEXT[item.getBeStatus()])
                .setGone(R.id.apply_status_tv, waiting)
                .setGone(R.id.agree_btn, !waiting || groupType == 1)
                .setGone(R.id.refuse_btn, !waiting || groupType == 1)
                .setGone(R.id.checkBox, !waiting || groupType == 1)
                .setBackgroundResource(R.id.checkBox, selected.contains(item)
                        ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck);
        ImageLoader.getInstance().load(item.getBeInviteUserAvatar()).placeholder(R.mipmap.default_avatar)
                .into(holder.getView(R.id.avatar));
    }

    public void toggleSelect(int position) {
        RecordsBean item = getItem(position);
        // Only waiting rows change. Tapping a handled row leaves the set as it was but still
        // redraws the row and reports.
        if (item.getBeStatus() == 0 && !selected.remove(item)) {
            selected.add(item);
        }
        notifyItemChanged(position);
        selectionChanged();
    }

    public void selectAll() {
        for (RecordsBean item : getData()) {
            if (item.getBeStatus() == 0) {
                selected.add(item);
            }
        }
        // The whole list is redrawn because any waiting row's box may have changed.
        notifyDataSetChanged();
        selectionChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        selectionChanged();
    }

    public List<RecordsBean> getSelectedItems() {
        List<RecordsBean> items = new ArrayList<>();
        for (RecordsBean item : getData()) {
            // Walks the data, not the set, so the result keeps list order. It drops picks that are
            // no longer shown or no longer waiting, for example a row whose beStatus was set to 1
            // after answering.
            if (selected.contains(item) && item.getBeStatus() == 0) {
                items.add(item);
            }
        }
        return items;
    }

    public void setOnSelectAllChangeListener(OnSelectAllChangeListener listener) {
        onSelectAllChangeListener = listener;
    }

    private void selectionChanged() {
        // Stays false when no row is waiting, so an empty or fully answered list never reports all
        // selected. With three waiting rows of which two are picked, the loop stops at the
        // unpicked one and reports false.
        boolean all = false;
        for (RecordsBean item : getData()) {
            if (item.getBeStatus() == 0) {
                all = selected.contains(item);
                if (!all) {
                    break;
                }
            }
        }
        // The listener is optional; without one the result is just dropped.
        if (onSelectAllChangeListener != null) {
            onSelectAllChangeListener.onSelectAllChanged(all);
        }
    }
}
