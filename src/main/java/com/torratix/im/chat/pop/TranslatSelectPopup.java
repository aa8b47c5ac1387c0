/*
 * Bottom sheet in two steps, both driven by load. An empty code fetches channels; any other code
 * fetches that channel's languages. The title and showingChannels follow the code. A tap on a
 * channel stores it and loads its languages into the same list, and a tap on a language dismisses
 * the sheet and reports both. With selectChannel false the first load uses channelCode directly,
 * so the channel step is skipped and channelItem stays null.
 */
package com.torratix.im.chat.pop;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.torratix.base.http.HttpData;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.TranslateModifyRvAdapter;
import com.torratix.im.chat.adapter.TranslateModifyRvAdapter.TranslateItem;
import com.torratix.im.chat.api.TranslateOptionListApi;

import java.util.List;

import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ToastUtils;
import unnamed.TypeReference;

/**
 * Picks a translation channel and then one of its languages (or, given a channel, only a
 * language), both lists coming from the server. The listener gets the picked channel (null when
 * only a language was asked for) and language once the language is picked.
 */
public class TranslatSelectPopup extends BottomPopupView {

    public interface OnSelectListener {
        void onSelected(TranslateItem channelItem, TranslateItem languageItem);
    }

    private final String userUid;
    private final boolean selectChannel;
    private final String channelCode;
    private final OnSelectListener listener;
    private final TranslateModifyRvAdapter adapter = new TranslateModifyRvAdapter();
    private TranslateItem channelItem;
    /**
     * True while the rows are channels; load sets it before sending the request, so taps are
     * judged by what was last asked for.
     */
    private boolean showingChannels;

    public TranslatSelectPopup(Context context, String userUid, boolean selectChannel, String channelCode, OnSelectListener listener) {
        super(context);
        this.userUid = userUid;
        this.selectChannel = selectChannel;
        this.channelCode = channelCode;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_translate_select;
    }

    @Override
    protected void onCreate() {
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> onItemPicked(adapter.getItem(position)));
        // Starts at the channel step when selectChannel is set, and otherwise goes straight to the
        // given channel's languages; channelCode must then be non-null, since load calls isEmpty
        // on it.
        load(selectChannel ? "" : channelCode);
    }

    private void onItemPicked(TranslateItem item) {
        if (showingChannels) {
            channelItem = item;
            // Loading with the channel's code turns showingChannels off, so the next tap, on a
            // language, ends the popup.
            load(item.getCode());
            return;
        }
        dismiss();
        listener.onSelected(channelItem, item);
    }

    private void load(String code) {
        // An empty code counts as the channel step; any non-empty code counts as the language
        // step.
        showingChannels = code.isEmpty();
        ((TextView) findViewById(R.id.tv_title)).setText(showingChannels ? R.string.chat_translate_select_channel : R.string.chat_translate_select_language);
        // Clears the old rows at once so the previous step's items cannot be tapped while the new
        // list is loading.
        adapter.setList(null);
        // The context is cast to AppCompatActivity, so the popup must be shown from one; any other
        // context throws ClassCastException.
        HttpRequest.post((AppCompatActivity) getContext(), new TranslateOptionListApi().setUserUid(userUid).setChannelCode(code),
                new HttpCallback<HttpData<List<TranslateItem>>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<List<TranslateItem>> result) {
                        adapter.setList(result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure the list stays empty, the error text appears as a toast, and
                        // the popup stays open.
                        ToastUtils.show(e.getMessage());
                    }
                });
    }
}
