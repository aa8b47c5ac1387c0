/*
 * Binds activity_group_simple to five typed child fields. inflate loads the layout and defers to
 * bind, which casts the root and lets the constructor find each view by ID. No lookup result is
 * null-checked, so an ID missing from the layout leaves its field null instead of failing at bind
 * time.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding generated for activity_group_simple.xml. */
public final class ActivityGroupSimpleBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView image;
    @NonNull public final TextView text;
    @NonNull public final EditText input;
    @NonNull public final Button button;
    @NonNull public final ListView list;

    /**
     * Each assignment casts findViewById's result to the field type, so an ID bound to an
     * incompatible widget class throws ClassCastException here.
     */
    private ActivityGroupSimpleBinding(LinearLayout rootView) {
        this.rootView = rootView;
        image = rootView.findViewById(R.id.image);
        text = rootView.findViewById(R.id.text);
        input = rootView.findViewById(R.id.input);
        button = rootView.findViewById(R.id.button);
        list = rootView.findViewById(R.id.list);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGroupSimpleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only supplies layout params; the view is added to it separately
        // when attachToParent is true, and then parent must not be null.
        View root = inflater.inflate(R.layout.activity_group_simple, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGroupSimpleBinding bind(@NonNull View rootView) {
        // Binding can fail only through the root cast or a mistyped child; absent children do not
        // stop it.
        return new ActivityGroupSimpleBinding((LinearLayout) rootView);
    }
}
