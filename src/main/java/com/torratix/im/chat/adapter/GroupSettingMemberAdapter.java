/*
 * Lays out one text cell per group member, followed by an invite cell and, when isManager is set,
 * a remove cell. Cell positions come from the member count alone. For three members, positions 0
 * to 2 are members, 3 is the plus, and 4 is the minus for managers.
 */
package com.torratix.im.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torratix.imsdk.netty.model.GroupMember;

import java.util.List;

/** The member strip of the group settings: members, then "+" (invite) and, for managers, "−" (remove). */
public class GroupSettingMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<GroupMember> members;
    private final boolean isManager;
    private OnMemberActionListener onMemberActionListener;

    public interface OnMemberActionListener {
        void onRemoveClick();

        void onAddClick();
    }

    public GroupSettingMemberAdapter(List<GroupMember> members, boolean isManager) {
        // The list is kept, not copied; changes to it show only after the caller notifies this
        // adapter.
        this.members = members;
        this.isManager = isManager;
    }

    public void setOnMemberActionListener(OnMemberActionListener listener) {
        onMemberActionListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // These padding values are in pixels.
        view.setPadding(16, 16, 16, 16);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // Cleared first because holders are reused; a member cell that was a plus or minus before
        // would otherwise keep its click.
        view.setOnClickListener(null);
        if (position < members.size()) {
            view.setText(members.get(position).getUserNickname());
        } else if (position == members.size()) {
            view.setText("+");
            // The listener is called without a null check, so setOnMemberActionListener must run
            // before the plus or minus can be tapped.
            view.setOnClickListener(v -> onMemberActionListener.onAddClick());
        } else {
            view.setText("−");
            view.setOnClickListener(v -> onMemberActionListener.onRemoveClick());
        }
    }

    @Override
    public int getItemCount() {
        // One extra cell for invite, and two when the manager's remove cell is added.
        return members.size() + (isManager ? 2 : 1);
    }
}
