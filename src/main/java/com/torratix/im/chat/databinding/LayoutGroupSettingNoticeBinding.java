/*
 * Wraps the group notice layout: bind casts the root to LinearLayout, and the constructor looks up
 * the notice text once.
 */
package com.torratix.im.chat.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding generated for layout_group_setting_notice.xml. */
public final class LayoutGroupSettingNoticeBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final LinearLayout chatGroupNoticeLayout;
    @NonNull public final TextView groupNotice;

    private LayoutGroupSettingNoticeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The notice layout is the root itself, so both fields point at one view, and hiding it
        // hides the whole binding.
        chatGroupNoticeLayout = rootView;
        groupNotice = rootView.findViewById(R.id.group_notice);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGroupSettingNoticeBinding bind(@NonNull View rootView) {
        return new LayoutGroupSettingNoticeBinding((LinearLayout) rootView);
    }
}
