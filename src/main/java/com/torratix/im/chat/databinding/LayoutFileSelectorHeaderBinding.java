/*
 * Binds the file selector header: inflate loads the layout and hands its root to bind, which looks
 * up the one attach view and stores it with the root. If attach is absent, bind throws a
 * NullPointerException naming the resource. The root is cast to RelativeLayout, so a layout with
 * any other root type fails with a ClassCastException.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.torratix.im.chat.R;

/** Hand-written equivalent of what the view-binding generator emits for layout_file_selector_header.xml. */
public final class LayoutFileSelectorHeaderBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;
    @NonNull public final View attach;

    private LayoutFileSelectorHeaderBinding(RelativeLayout rootView, View attach) {
        this.rootView = rootView;
        this.attach = attach;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFileSelectorHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater ignores the root's layout_ attributes until some container
        // adds the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFileSelectorHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and then adds the view by hand, so both paths reach bind the
        // same way; attachToParent true therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_file_selector_header, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static LayoutFileSelectorHeaderBinding bind(@NonNull View rootView) {
        int id = R.id.attach;
        View attach = rootView.findViewById(id);
        if (attach == null) return missing(rootView, id);
        return new LayoutFileSelectorHeaderBinding((RelativeLayout) rootView, attach);
    }

    /**
     * Declared to return the binding so that bind can write "return missing(...)"; it never
     * returns, because every call throws.
     */
    private static LayoutFileSelectorHeaderBinding missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
