/*
 * Exposes activity_group_chat_setting as typed fields, with two included sections wrapped in their
 * own binding classes. bind only casts the root; the constructor performs every lookup. Nothing in
 * this class checks a result for null, so a view absent from the layout leaves its field null
 * without an exception. inflate builds the tree, with any parent supplying layout params, and
 * attaches it only on request.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torratix.base.view.custom.button.SwitchButton;
import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding generated for activity_group_chat_setting.xml. */
public final class ActivityGroupChatSettingBinding implements ViewBinding {
    /**
     * Set before any lookup, and every other field is searched for within this view's subtree.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * Holds the header section's own binding, so its child views are reached through that object.
     */
    @NonNull public final LayoutGroupSettingInfoBinding groupInfoLayout;
    @NonNull public final LayoutGroupSettingNoticeBinding chatGroupNoticeLayout;
    @NonNull public final TextView groupDeleteHistoryTv;
    @NonNull public final TextView robotNumTv;
    @NonNull public final SwitchButton groupSettingUpSwitch;
    @NonNull public final SwitchButton groupChatManagerNoPromt;
    @NonNull public final TextView groupNickName;
    @NonNull public final TextView groupChatManagerLayout;
    @NonNull public final TextView groupInfoQrCodeLayout;
    @NonNull public final View viewLine;
    @NonNull public final TextView groupSettingSearchHistory;
    @NonNull public final LinearLayout groupChatManagerNickLayout;
    @NonNull public final TextView groupComplaintTv;
    @NonNull public final TextView groupQuitTv;
    @NonNull public final TextView groupRobotLayout;

    /**
     * Lookups run in the order written, with the two nested bindings created first. Each result is
     * assigned even when null.
     */
    private ActivityGroupChatSettingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The group_info_layout view is passed straight to LayoutGroupSettingInfoBinding.bind, so
        // how an absent include is handled depends on that class.
        groupInfoLayout = LayoutGroupSettingInfoBinding.bind(rootView.findViewById(R.id.group_info_layout));
        chatGroupNoticeLayout = LayoutGroupSettingNoticeBinding.bind(rootView.findViewById(R.id.chat_group_notice_layout));
        // findViewById's result is cast to the field's type, so a view with this ID but another
        // class throws ClassCastException while the binding is being constructed.
        groupDeleteHistoryTv = rootView.findViewById(R.id.group_delete_history_tv);
        robotNumTv = rootView.findViewById(R.id.robot_num_tv);
        groupSettingUpSwitch = rootView.findViewById(R.id.group_setting_up_switch);
        groupChatManagerNoPromt = rootView.findViewById(R.id.group_chat_manager_no_promt);
        groupNickName = rootView.findViewById(R.id.group_nick_name);
        groupChatManagerLayout = rootView.findViewById(R.id.group_chat_manager_layout);
        groupInfoQrCodeLayout = rootView.findViewById(R.id.group_info_qr_code_layout);
        viewLine = rootView.findViewById(R.id.view_line);
        groupSettingSearchHistory = rootView.findViewById(R.id.group_setting_search_history);
        groupChatManagerNickLayout = rootView.findViewById(R.id.group_chat_manager_nick_layout);
        groupComplaintTv = rootView.findViewById(R.id.group_complaint_tv);
        groupQuitTv = rootView.findViewById(R.id.group_quit_tv);
        groupRobotLayout = rootView.findViewById(R.id.group_robot_layout);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupChatSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGroupChatSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root; attaching, when asked,
        // happens below.
        View root = inflater.inflate(R.layout.activity_group_chat_setting, parent, false);
        if (attachToParent) {
            // Requires a non-null parent; with attachToParent true and a null parent this call
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast is the only check made here: a root that is not a LinearLayout throws
     * ClassCastException before any lookup runs.
     */
    @NonNull
    public static ActivityGroupChatSettingBinding bind(@NonNull View rootView) {
        return new ActivityGroupChatSettingBinding((LinearLayout) rootView);
    }
}
