/*
 * Binds activity_file_selector: a RecyclerView plus an included header that gets its own binding
 * object. inflate builds the tree and defers to bind. bind null-checks both IDs, wraps the header
 * view with LayoutFileSelectorHeaderBinding.bind and then creates this object around the root.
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

/** Hand-written equivalent of what the view-binding generator emits for activity_file_selector.xml. */
public final class ActivityFileSelectorBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView rv;
    /**
     * A nested binding built from the view found under area_header, so the header's children are
     * reached through this object's fields rather than directly here.
     */
    @NonNull public final LayoutFileSelectorHeaderBinding areaHeader;

    private ActivityFileSelectorBinding(LinearLayout rootView, RecyclerView rv, LayoutFileSelectorHeaderBinding areaHeader) {
        this.rootView = rootView;
        this.rv = rv;
        this.areaHeader = areaHeader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attachment is a separate step so bind receives
        // the layout root.
        View root = inflater.inflate(R.layout.activity_file_selector, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityFileSelectorBinding bind(@NonNull View rootView) {
        // rv is checked before area_header, so if both are absent the message names rv.
        int id = R.id.rv;
        RecyclerView rv = rootView.findViewById(id);
        if (rv == null) return missing(rootView, id);
        id = R.id.area_header;
        // The include is fetched as a plain View and checked here. What its own bind then requires
        // of it is decided by LayoutFileSelectorHeaderBinding.
        View areaHeaderView = rootView.findViewById(id);
        if (areaHeaderView == null) return missing(rootView, id);
        LayoutFileSelectorHeaderBinding areaHeader = LayoutFileSelectorHeaderBinding.bind(areaHeaderView);
        return new ActivityFileSelectorBinding((LinearLayout) rootView, rv, areaHeader);
    }

    /**
     * Throws on every call and never returns; the return type exists only for bind's return
     * missing(...) exits.
     */
    private static ActivityFileSelectorBinding missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
