/*
 * Wraps the group settings info layout, whose root must be a LinearLayout, and looks up the name
 * text, avatar, member list, count, arrow and the two row layouts once, in the constructor. bind
 * is the only way in. The lookups are not checked, so an id absent from the layout leaves its
 * field null instead of throwing.
 */
package com.torratix.im.chat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding generated for layout_group_setting_info.xml. */
public final class LayoutGroupSettingInfoBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView groupSettingNameTv;
    @NonNull public final ImageView groupSettingAvatar;
    @NonNull public final RecyclerView chatGroupInfoRv;
    @NonNull public final TextView chatGroupCount;
    @NonNull public final View chatManageRightArrow;
    @NonNull public final LinearLayout groupNameLayout;
    @NonNull public final LinearLayout groupMemberLayout;

    /**
     * Each findViewById searches the whole tree under rootView, so views nested inside the name
     * and member rows are found too.
     */
    private LayoutGroupSettingInfoBinding(LinearLayout rootView) {
        this.rootView = rootView;
        groupSettingNameTv = rootView.findViewById(R.id.group_setting_name_tv);
        groupSettingAvatar = rootView.findViewById(R.id.group_setting_avatar);
        chatGroupInfoRv = rootView.findViewById(R.id.chat_group_info_rv);
        chatGroupCount = rootView.findViewById(R.id.chat_group_count);
        chatManageRightArrow = rootView.findViewById(R.id.chat_manage_right_arrow);
        groupNameLayout = rootView.findViewById(R.id.group_name_layout);
        groupMemberLayout = rootView.findViewById(R.id.group_member_layout);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGroupSettingInfoBinding bind(@NonNull View rootView) {
        // Throws ClassCastException when the given root is not a LinearLayout.
        return new LayoutGroupSettingInfoBinding((LinearLayout) rootView);
    }
}
