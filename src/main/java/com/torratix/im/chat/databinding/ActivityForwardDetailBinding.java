/*
 * Binds activity_forward_detail, whose only named child is a RecyclerView. inflate loads the
 * layout, attaches it to a parent only on request and passes the root to bind. bind checks the
 * list and casts the root, failing with a NullPointerException if rv is absent or a
 * ClassCastException if the root is not a LinearLayout.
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

/** Hand-written equivalent of what the view-binding generator emits for activity_forward_detail.xml. */
public final class ActivityForwardDetailBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    /**
     * The one child view this binding exposes, guaranteed non-null once bind returns.
     */
    @NonNull public final RecyclerView rv;

    private ActivityForwardDetailBinding(LinearLayout rootView, RecyclerView rv) {
        this.rootView = rootView;
        this.rv = rv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityForwardDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForwardDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the call returns the layout root while the parent, if
        // any, still sets its layout params.
        View root = inflater.inflate(R.layout.activity_forward_detail, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A single lookup: an absent rv ends binding via missing, and only a found rv leads to the
     * root cast and construction.
     */
    @NonNull
    public static ActivityForwardDetailBinding bind(@NonNull View rootView) {
        int id = R.id.rv;
        RecyclerView rv = rootView.findViewById(id);
        if (rv == null) return missing(rootView, id);
        return new ActivityForwardDetailBinding((LinearLayout) rootView, rv);
    }

    /**
     * Always throws, naming the resource through getResourceName; the return type only lets bind
     * return its call.
     */
    private static ActivityForwardDetailBinding missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
