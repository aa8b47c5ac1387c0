/*
 * Binds activity_main to two fields: a TextView and a RecyclerView. inflate loads the layout and
 * passes the root to bind, which casts it and constructs the binding. The constructor fills both
 * fields by ID without null checks, so a view missing from the layout leaves its field null.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torratix.im.chat.R;

/** Hand-written equivalent of the view binding generated for activity_main.xml. */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView groupApplyTv;
    @NonNull public final RecyclerView conversationRv;

    /**
     * Both lookups search only within rootView's subtree; a result of the wrong class throws
     * ClassCastException during the assignment.
     */
    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        groupApplyTv = rootView.findViewById(R.id.group_apply_tv);
        conversationRv = rootView.findViewById(R.id.conversation_rv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind receives the layout root; attaching to a non-null parent
        // follows only when requested.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout fails here with ClassCastException.
        return new ActivityMainBinding((LinearLayout) rootView);
    }
}
