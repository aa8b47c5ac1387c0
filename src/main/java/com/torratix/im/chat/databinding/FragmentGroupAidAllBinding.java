/*
 * Binds fragment_group_aid_all to eight child fields, including a SmartRefreshLayout around a list
 * and a bottom bar with two buttons. inflate loads the layout and defers to bind. bind casts the
 * root and lets the constructor find each view by ID. No result is null-checked, so an ID absent
 * from the layout leaves its field null rather than making binding fail.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding generated for fragment_group_aid_all.xml. */
public final class FragmentGroupAidAllBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView rv;
    @NonNull public final SmartRefreshLayout refreshLayout;
    @NonNull public final LinearLayout checkboxLl;
    /**
     * Typed as plain View, so no narrowing cast is applied and any widget class with this ID is
     * accepted.
     */
    @NonNull public final View checkBox;
    @NonNull public final LinearLayout bottomLl;
    @NonNull public final View divider;
    @NonNull public final Button agreeBtn;
    @NonNull public final Button refuseBtn;

    /**
     * Unlike the other layouts' snake_case IDs, these IDs are camelCase, matching the names used
     * in this layout. Each lookup searches rootView's subtree, and a mistyped result throws
     * ClassCastException on assignment.
     */
    private FragmentGroupAidAllBinding(LinearLayout rootView) {
        this.rootView = rootView;
        rv = rootView.findViewById(R.id.rv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        checkboxLl = rootView.findViewById(R.id.checkboxLl);
        checkBox = rootView.findViewById(R.id.checkBox);
        bottomLl = rootView.findViewById(R.id.bottomLl);
        divider = rootView.findViewById(R.id.divider);
        agreeBtn = rootView.findViewById(R.id.agreeBtn);
        refuseBtn = rootView.findViewById(R.id.refuseBtn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGroupAidAllBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGroupAidAllBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout params; when attachToParent is true the view is added
        // below, and parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_group_aid_all, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGroupAidAllBinding bind(@NonNull View rootView) {
        // Only the root cast is checked here; a root other than LinearLayout throws
        // ClassCastException before any lookup.
        return new FragmentGroupAidAllBinding((LinearLayout) rootView);
    }
}
