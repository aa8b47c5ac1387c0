/*
 * Bottom sheet over StickersListApi. onCreate builds the list and the search field and then loads
 * once with an empty keyword; after that, each text change fetches again with the trimmed text.
 * Each successful reply replaces the whole list in place and notifies the adapter. Send and mall
 * taps dismiss the sheet before calling the listener, while a long press for collecting leaves it
 * open.
 */
package com.torratix.im.chat.pop;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.torratix.base.http.HttpData;
import com.torratix.im.chat.R;
import com.torratix.im.chat.api.StickersListApi;
import com.torratix.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;

/**
 * Searches the server's stickers as the user types. A tap sends the sticker, a long press collects
 * it, and the mall button opens the sticker mall.
 */
public class MessageStickersSearchPopup extends BottomPopupView {
    public interface OnStickersActionListener {
        void onOpenMall();

        void onCollect(StickersBean item);

        void onSend(StickersBean item);
    }

    /**
     * Supplied in the constructor and called without null checks, so it must not be null.
     */
    private final OnStickersActionListener listener;
    private final List<StickersBean> stickers = new ArrayList<>();
    private BaseQuickAdapter<StickersBean, BaseViewHolder> stickersAdapter;

    public MessageStickersSearchPopup(@NonNull Context context, String userUid, String chatId, OnStickersActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_stickers_search;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        stickersAdapter = new BaseQuickAdapter<StickersBean, BaseViewHolder>(R.layout.item_simple_text, stickers) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
                // Each row shows only the sticker's key text in a simple text item, not its image.
                holder.setText(R.id.tv_item, item.getStickersKey());
            }
        };
        stickersAdapter.setOnItemClickListener((adapter, view, position) -> {
            dismiss();
            listener.onSend(stickers.get(position));
        });
        stickersAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            listener.onCollect(stickers.get(position));
            // Returning true consumes the long press, so the row's click does not also fire and
            // send the sticker.
            return true;
        });
        RecyclerView rv = findViewById(R.id.rv_stickers);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(stickersAdapter);
        findViewById(R.id.tv_stickers_mall).setOnClickListener(v -> {
            dismiss();
            listener.onOpenMall();
        });
        ((EditText) findViewById(R.id.et_stickers_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; e.g. typing "cat" sends three requests, for "c", "ca" and
                // "cat", and each reply replaces the whole list.
                search(s.toString().trim());
            }
        });
        // Fills the list once with an empty keyword before any typing.
        search("");
    }

    private void search(String keyword) {
        // Only success is handled, so after a failed request the list keeps what it showed before.
        HttpRequest.get(null, new StickersListApi(keyword, null), new HttpCallback<HttpData<List<StickersBean>>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<List<StickersBean>> data) {
                // Clears and refills the very list the adapter was built on, which is what makes
                // notifyDataSetChanged show the new items.
                stickers.clear();
                stickers.addAll(data.getData());
                stickersAdapter.notifyDataSetChanged();
            }
        });
    }
}
