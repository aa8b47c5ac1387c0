/*
 * Binds the chat screen's layout to typed fields. inflate loads activity_chat, optionally adds it
 * to a parent and hands the root to bind. bind looks up seventeen child views by ID and passes
 * them, with the root, to the private constructor. Every lookup is checked, and the first absent
 * view ends binding through missing, which throws a NullPointerException naming that resource. The
 * finished object only holds references: callers read its public final fields and use getRoot for
 * the whole tree.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torratix.im.chat.R;
import com.torratix.im.chat.view.ChatBottomBar;

/** Hand-written equivalent of the view binding generated for activity_chat.xml. */
public final class ActivityChatBinding implements ViewBinding {
    /**
     * The outermost node of the inflated tree. bind casts the incoming view to LinearLayout only
     * after all child lookups succeed, so a layout with another root type fails there with a
     * ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Each public field is assigned once, in the constructor, from a lookup that bind has already
     * checked for null, so it stays non-null for the life of the binding.
     */
    @NonNull
    public final ChatBottomBar chatBottomBar;
    @NonNull
    public final RecyclerView chatRv;
    @NonNull
    public final RelativeLayout rlChatContentListRoot;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final SmartRefreshLayout chatRefresh;
    @NonNull
    public final LinearLayout areaLink;
    @NonNull
    public final RecyclerView rvLink;
    @NonNull
    public final TextView btLinkAdd;
    @NonNull
    public final TextView btLinkSetting;
    @NonNull
    public final TextView tvMultiple;
    @NonNull
    public final TextView mergeForwardTv;
    @NonNull
    public final TextView singleForwardTv;
    @NonNull
    public final TextView deleteTv;
    @NonNull
    public final ImageView scrollBottomIv;
    @NonNull
    public final FrameLayout flMultiple;
    @NonNull
    public final LinearLayout bottomMultiLl;
    /**
     * Typed as plain View, so any widget class carrying this ID is accepted without a narrowing
     * cast.
     */
    @NonNull
    public final View vLine;

    /**
     * Stores the references exactly as given and does no checks of its own; bind is expected to
     * have rejected nulls before calling it.
     */
    private ActivityChatBinding(LinearLayout rootView, ChatBottomBar chatBottomBar, RecyclerView chatRv, RelativeLayout rlChatContentListRoot, ProgressBar loadingView, SmartRefreshLayout chatRefresh, LinearLayout areaLink, RecyclerView rvLink, TextView btLinkAdd, TextView btLinkSetting, TextView tvMultiple, TextView mergeForwardTv, TextView singleForwardTv, TextView deleteTv, ImageView scrollBottomIv, FrameLayout flMultiple, LinearLayout bottomMultiLl, View vLine) {
        this.rootView = rootView;
        this.chatBottomBar = chatBottomBar;
        this.chatRv = chatRv;
        this.rlChatContentListRoot = rlChatContentListRoot;
        this.loadingView = loadingView;
        this.chatRefresh = chatRefresh;
        this.areaLink = areaLink;
        this.rvLink = rvLink;
        this.btLinkAdd = btLinkAdd;
        this.btLinkSetting = btLinkSetting;
        this.tvMultiple = tvMultiple;
        this.mergeForwardTv = mergeForwardTv;
        this.singleForwardTv = singleForwardTv;
        this.deleteTv = deleteTv;
        this.scrollBottomIv = scrollBottomIv;
        this.flMultiple = flMultiple;
        this.bottomMultiLl = bottomMultiLl;
        this.vLine = vLine;
    }

    /**
     * Returns the same view bind received, the one node that contains every field's view.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when a parent is given. The parent only supplies the
        // root's layout params, and attaching happens in the next step, so bind always receives
        // the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.activity_chat, parent, false);
        // parent must be non-null when attachToParent is true; otherwise addView is called on null
        // and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves IDs in a fixed order and stops at the first one not found. For example, if both
     * chat_rv and loading_view are absent, the error names only chat_rv. The single id variable is
     * reused so each failure path reports the ID just tried.
     */
    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        int id = R.id.chat_bottom_bar;
        // findViewById searches rootView and its descendants, and the result is cast to the
        // declared type. A view with this ID but another class therefore throws ClassCastException
        // here instead of reaching missing.
        ChatBottomBar chatBottomBar = rootView.findViewById(id);
        if (chatBottomBar == null) return missing(rootView, id);
        id = R.id.chat_rv;
        RecyclerView chatRv = rootView.findViewById(id);
        if (chatRv == null) return missing(rootView, id);
        id = R.id.rl_chat_content_list_root;
        RelativeLayout rlChatContentListRoot = rootView.findViewById(id);
        if (rlChatContentListRoot == null) return missing(rootView, id);
        id = R.id.loading_view;
        ProgressBar loadingView = rootView.findViewById(id);
        if (loadingView == null) return missing(rootView, id);
        id = R.id.chat_refresh;
        SmartRefreshLayout chatRefresh = rootView.findViewById(id);
        if (chatRefresh == null) return missing(rootView, id);
        id = R.id.area_link;
        LinearLayout areaLink = rootView.findViewById(id);
        if (areaLink == null) return missing(rootView, id);
        id = R.id.rv_link;
        RecyclerView rvLink = rootView.findViewById(id);
        if (rvLink == null) return missing(rootView, id);
        id = R.id.bt_link_add;
        TextView btLinkAdd = rootView.findViewById(id);
        if (btLinkAdd == null) return missing(rootView, id);
        id = R.id.bt_link_setting;
        TextView btLinkSetting = rootView.findViewById(id);
        if (btLinkSetting == null) return missing(rootView, id);
        id = R.id.tv_multiple;
        TextView tvMultiple = rootView.findViewById(id);
        if (tvMultiple == null) return missing(rootView, id);
        id = R.id.merge_forward_tv;
        TextView mergeForwardTv = rootView.findViewById(id);
        if (mergeForwardTv == null) return missing(rootView, id);
        id = R.id.single_forward_tv;
        TextView singleForwardTv = rootView.findViewById(id);
        if (singleForwardTv == null) return missing(rootView, id);
        id = R.id.delete_tv;
        TextView deleteTv = rootView.findViewById(id);
        if (deleteTv == null) return missing(rootView, id);
        id = R.id.scroll_bottom_iv;
        ImageView scrollBottomIv = rootView.findViewById(id);
        if (scrollBottomIv == null) return missing(rootView, id);
        id = R.id.fl_multiple;
        FrameLayout flMultiple = rootView.findViewById(id);
        if (flMultiple == null) return missing(rootView, id);
        id = R.id.bottom_multi_ll;
        LinearLayout bottomMultiLl = rootView.findViewById(id);
        if (bottomMultiLl == null) return missing(rootView, id);
        id = R.id.v_line;
        View vLine = rootView.findViewById(id);
        if (vLine == null) return missing(rootView, id);
        return new ActivityChatBinding((LinearLayout) rootView, chatBottomBar, chatRv, rlChatContentListRoot, loadingView, chatRefresh, areaLink, rvLink, btLinkAdd, btLinkSetting, tvMultiple, mergeForwardTv, singleForwardTv, deleteTv, scrollBottomIv, flMultiple, bottomMultiLl, vLine);
    }

    /**
     * Declared to return the binding only so bind can write return missing(...) as an exit; it
     * never returns normally. getResourceName turns the int ID into its package:type/name form for
     * the message.
     */
    private static ActivityChatBinding missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
