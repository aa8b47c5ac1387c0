/*
 * Binds activity_simple_list to its one RecyclerView. inflate loads the layout, attaches it only
 * on request and calls bind. bind checks that rv_list exists, throwing a NullPointerException with
 * the resource name if not, and then casts the root and builds the binding.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding of activity_simple_list.xml (a titled list screen). */
public final class ActivitySimpleListBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    /**
     * Non-null whenever a binding exists, because bind throws before construction if the lookup
     * fails.
     */
    @NonNull public final RecyclerView rvList;

    private ActivitySimpleListBinding(LinearLayout rootView, RecyclerView rvList) {
        this.rootView = rootView;
        this.rvList = rvList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySimpleListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySimpleListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root; when attachToParent is
        // true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_simple_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivitySimpleListBinding bind(@NonNull View rootView) {
        RecyclerView rvList = rootView.findViewById(R.id.rv_list);
        // The check is written inline instead of through a helper, since this is the only view
        // that needs one.
        if (rvList == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.rv_list));
        }
        // The root cast happens only after rv_list was found, so a missing list is reported before
        // a wrong root type.
        return new ActivitySimpleListBinding((LinearLayout) rootView, rvList);
    }
}
