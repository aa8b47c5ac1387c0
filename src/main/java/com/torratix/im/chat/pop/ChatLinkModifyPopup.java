/*
 * Centred dialog with name and address fields. onCreate fills them from the given link, or for a
 * new link leaves the name empty and puts url into the address. Confirm trims both fields and
 * posts a save carrying the user's uid, the chat id, the group flag, the link's tag id, the name
 * and the address. Only a successful reply closes the dialog and passes the returned link on. A
 * failure goes to the shared exception handler and leaves the dialog open for another try.
 */
package com.torratix.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.im.chat.R;
import com.torratix.imsdk.http.api.ChatLinkGetListApi;
import com.torratix.imsdk.http.api.ChatLinkSaveApi;

import unnamed.AppSettings;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.TypeReference;

/**
 * Adds a link to the chat (dto null, address prefilled from url when given) or edits one; saved on
 * the server, then reported and closed. Both fields are needed.
 */
public class ChatLinkModifyPopup extends CenterPopupView {
    public interface OnSaveListener {
        void onSave(ChatLinkGetListApi.ChatLinkDTO link);
    }

    private final String chatId;
    private final boolean isGroup;
    private final ChatLinkGetListApi.ChatLinkDTO dto;
    private final String url;
    /**
     * Optional: without it a successful save still closes the dialog but reports nothing.
     */
    private OnSaveListener listener;

    public ChatLinkModifyPopup(@NonNull Context context, String chatId, boolean isGroup, ChatLinkGetListApi.ChatLinkDTO dto, String url) {
        super(context);
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.dto = dto;
        this.url = url;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_link_modify;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText nameEt = findViewById(R.id.et_link_name);
        EditText urlEt = findViewById(R.id.et_link_url);
        nameEt.setText(dto != null ? dto.getTagName() : null);
        urlEt.setText(dto != null ? dto.getTagUrl() : url);
        findViewById(R.id.tv_pop_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_pop_confirm).setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            String address = urlEt.getText().toString().trim();
            // Example: a name of "  " trims to empty, so nothing is sent and the dialog stays open
            // without any message.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) return;
            // The tag id chooses between editing (the existing link's id) and adding (null).
            HttpRequest.post(null, new ChatLinkSaveApi(AppSettings.get().getUserUid(), chatId, isGroup,
                            dto != null ? dto.getTagId() : null, name, address),
                    new HttpCallback<HttpData<ChatLinkGetListApi.ChatLinkDTO>>(new TypeReference<>()) {
                        @Override
                        public void onSucceed(HttpData<ChatLinkGetListApi.ChatLinkDTO> data) {
                            // Dismiss runs before the callback, so the listener runs while the
                            // dialog is already closing.
                            dismiss();
                            if (listener != null) listener.onSave(data.getData());
                        }

                        @Override
                        public void onFail(Exception e) {
                            HttpExceptionHandler.resolveException(e);
                        }
                    });
        });
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }
}
