/*
 * Adapts a list of chat messages to a RecyclerView. onCreateViewHolder picks a holder from the
 * holder registry by message type, falls back to the card and call creators, and then to the
 * nested notice, image and text holders. onBindViewHolder fills the shared row parts (direction,
 * time stamp, nickname, avatar, role, selection and send status), then the content for each type.
 * Multi-select state lives in selectedFps, which is shared by the enter, select and exit methods,
 * the holders' select callback and getSelectedMessages. Every change to it is reported through the
 * count listener.
 */
package com.torratix.im.chat.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torratix.im.chat.R;
import com.torratix.im.chat.viewholder.BaseMessageHolder;
import com.torratix.im.chat.viewholder.MessageCallHolder;
import com.torratix.im.chat.viewholder.MessageCardHolder;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.StickersMsgContent;
import com.torratix.imsdk.netty.model.SystemMsgContent;
import com.torratix.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import unnamed.CallHolderCreator;
import unnamed.CardHolderCreator;
import unnamed.HolderRegistry;
import unnamed.MessageContentHelper;

/**
 * The rows of a chat. The view type of a row is its message type, and each holder is bound with
 * that type (the listeners report it back as the second argument). Multi-select keeps the chosen
 * messages by fp.
 */
public class ChatListAdapter extends RecyclerView.Adapter<BaseMessageHolder> {
    /**
     * Used only when the registry has no creator for these types.
     */
    public static final int TYPE_CARD = 6;
    public static final int TYPE_CALL = 11;
    /** Rows at least this far apart in time get a centred time stamp. */
    private static final long TIME_STAMP_GAP = 5 * 60 * 1000L;

    public interface OnGameMsgListener {
        void onGameMessageBound(int position, MsgBean messageBean);
    }

    public interface OnMultiSelectCountChangeListener {
        void onCountChanged(int count, boolean noneSelected);
    }

    /**
     * Kept by reference, so the caller's list is what the adapter reads, and changes to it need a
     * notify call.
     */
    private final List<MsgBean> data;
    private final String chatId;
    private final boolean isGroup;
    private final Context context;
    private String myAvatar;
    private String myNickname;
    private String chatAvatar;
    private String chatName;
    /**
     * Only first is read, and only for the other side's rows in a single chat.
     */
    private Pair<String, String> roleName;
    /**
     * -1 means no row is highlighted; the value is never reset here, so the row at this position
     * gets a full-alpha background each time it binds.
     */
    private int highlightPosition = -1;
    private boolean fileHelperMode;
    private boolean multiSelectMode;
    /**
     * Keyed by fp, so choices survive rebinding and list changes; messages with the same fp count
     * as one choice.
     */
    private final Set<String> selectedFps = new HashSet<>();
    private BaseMessageHolder.ItemLongClickListener longClickListener;
    private BaseMessageHolder.ItemClickListener clickListener;
    private BaseMessageHolder.OnUnreadListener unreadListener;
    private OnGameMsgListener gameMsgListener;
    private OnMultiSelectCountChangeListener countChangeListener;

    public ChatListAdapter(List<MsgBean> data, String chatId, boolean isGroup, Context context) {
        this.data = data;
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.context = context;
    }

    public void setMyAvatar(String myAvatar) {
        this.myAvatar = myAvatar;
    }

    public void setMyNickname(String myNickname) {
        this.myNickname = myNickname;
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setRoleName(Pair<String, String> roleName) {
        this.roleName = roleName;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    /** In the file-helper chat every row is one's own, so no read state is shown. */
    public void setFileHelperMode(boolean fileHelperMode) {
        this.fileHelperMode = fileHelperMode;
    }

    public void setOnMessageLongClickListener(BaseMessageHolder.ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnMessageClickListener(BaseMessageHolder.ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnUnreadMessageListener(BaseMessageHolder.OnUnreadListener listener) {
        this.unreadListener = listener;
    }

    public void setOnGameMsgListener(OnGameMsgListener listener) {
        this.gameMsgListener = listener;
    }

    public void setOnMultiSelectCountChangeListener(OnMultiSelectCountChangeListener listener) {
        this.countChangeListener = listener;
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /** Starts multi-select with the row at position chosen. */
    public void enterMultiSelect(int position) {
        multiSelectMode = true;
        selectedFps.clear();
        // Previous choices are cleared first; an out-of-range position or a notice row just enters
        // the mode with nothing chosen.
        if (position >= 0 && position < data.size() && isSelectable(data.get(position))) {
            selectedFps.add(data.get(position).getFp());
        }
        // Every row rebinds, because each row's checkbox visibility depends on the mode.
        notifyDataSetChanged();
        notifyCount();
    }

    public void exitMultiSelect() {
        multiSelectMode = false;
        selectedFps.clear();
        notifyDataSetChanged();
        notifyCount();
    }

    /** Chooses every selectable row from position to the newest. */
    public void selectFromPosition(int position) {
        multiSelectMode = true;
        // Adds to the current choices instead of clearing them. Example: with 10 messages and
        // position 7, rows 7, 8 and 9 are added unless they are notices; a negative position
        // starts from 0.
        for (int i = Math.max(0, position); i < data.size(); i++) {
            if (isSelectable(data.get(i))) {
                selectedFps.add(data.get(i).getFp());
            }
        }
        notifyDataSetChanged();
        notifyCount();
    }

    /** The chosen messages in list order. */
    public List<MsgBean> getSelectedMessages() {
        List<MsgBean> selected = new ArrayList<>();
        // Walks the list rather than the set, so the result follows list order, and an fp whose
        // message is no longer in the list is skipped.
        for (MsgBean msg : data) {
            if (selectedFps.contains(msg.getFp())) {
                selected.add(msg);
            }
        }
        return selected;
    }

    public void release() {
        // Clears only the adapter's references; holders are handed listeners at bind time, so rows
        // bound after this get null listeners.
        longClickListener = null;
        clickListener = null;
        unreadListener = null;
        gameMsgListener = null;
        countChangeListener = null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, so each type maps to one holder kind.
        return data.get(position).getMessageType();
    }

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Registry creators take precedence over every fallback below, including for the card and
        // call types.
        HolderRegistry.Creator creator = HolderRegistry.get(viewType);
        if (creator == null && viewType == TYPE_CARD) {
            creator = new CardHolderCreator(viewType);
        } else if (creator == null && viewType == TYPE_CALL) {
            creator = new CallHolderCreator(viewType);
        }
        if (creator != null) {
            // The roleHidden flag is true in single chats.
            return creator.create(parent, !isGroup);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // Notices get the centred notice layout.
            case 8:
            case 100:
                return new NoticeHolder(inflater.inflate(R.layout.item_message_notice, parent, false));
            case MsgBean.TYPE_IMAGE:
            case MsgBean.TYPE_VIDEO:
            case MsgBean.TYPE_STICKERS:
            case 500:
                return new ImageHolder(inflater.inflate(R.layout.item_message_image, parent, false), !isGroup);
            // Any type not listed, including unknown ones, becomes a text row whose text comes
            // from textOf.
            default:
                return new TextHolder(inflater.inflate(R.layout.item_message_text, parent, false), !isGroup);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        MsgBean msg = data.get(position);
        int viewType = getItemViewType(position);
        // Listeners and the chat id are set on every bind, because holders are recycled across
        // positions.
        holder.setOnItemClickListener(clickListener);
        holder.setOnItemLongClickListener(longClickListener);
        holder.setOnItemSelectChangeListener(this::onSelectChanged);
        holder.setMessageId(chatId);
        holder.bind(viewType);
        // Notice rows stop after their text, with no time, avatar, selection or read handling.
        if (holder instanceof NoticeHolder) {
            ((NoticeHolder) holder).show(msg);
            return;
        }
        boolean me = msg.isMeSend();
        // Own messages are moved to the other side by flipping the layout direction, not by a
        // second layout.
        holder.itemView.findViewById(R.id.ll_message_row).setLayoutDirection(me ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // Example: a message 6 minutes after the previous one shows its time, since 360000 ms is
        // at least 300000 ms, while one 4 minutes after does not; the first row always shows it.
        boolean timeVisible = position == 0 || msg.getLocalSendTime() - data.get(position - 1).getLocalSendTime() >= TIME_STAMP_GAP;
        holder.setTimeVisible(timeVisible);
        holder.setTimeText(msg.getLocalSendTime());
        holder.setSendTime(msg.getLocalSendTime());
        holder.setNicknameVisible(isGroup && !me, msg.getFromNickName());
        // Own rows use myAvatar; in groups other rows use the sender's avatar, and in single chats
        // they use the chat's avatar.
        holder.loadAvatar(me ? myAvatar : isGroup ? msg.getFromAvatar() : chatAvatar);
        // The role-name label shows only on the other side's rows in a single chat, and only when
        // roleName.first is not empty.
        holder.setRoleName(!isGroup && !me && roleName != null && !TextUtils.isEmpty(roleName.first), roleName == null ? null : roleName.first);
        holder.setShowReadCount(isGroup);
        if (isGroup && !me) {
            holder.updateRoleLabel(msg.getGroupMemberRole(), 0, false, null);
        }
        // The checkbox shows only in multi-select mode, and only for types that can be chosen.
        holder.setSelectMode(multiSelectMode && isSelectable(msg));
        // The checked state is applied even outside the mode, from the fp set, which
        // exitMultiSelect empties.
        holder.setChecked(selectedFps.contains(msg.getFp()));
        if (position == highlightPosition && holder.getItemBackground() != null) {
            holder.getItemBackground().setAlpha(1f);
        }
        if (me) {
            // The third argument is true only in file-helper mode, for send statuses other than -1
            // and 1.
            holder.updateSendStatus(position, msg, fileHelperMode && msg.getSendStatus() != -1 && msg.getSendStatus() != 1);
        } else {
            holder.hideStatusImage();
            // Binding a received row is what triggers its read report.
            reportUnread(msg);
        }
        // Card and call rows may come from creators, so they are matched by holder class, not by
        // type.
        if (holder instanceof TextHolder) {
            ((TextHolder) holder).show(msg, textOf(msg));
        } else if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).show(msg, me);
        } else if (holder instanceof MessageCardHolder) {
            // Only the card pair's second value is used, as the title.
            Pair<String, String> card = MessageContentHelper.getCardPair(msg, false);
            ((MessageCardHolder) holder).setCardTitle(card.second);
            ((MessageCardHolder) holder).loadCardImage(null);
        } else if (holder instanceof MessageCallHolder) {
            // The call body is parsed from the message content on each bind; if the parse gives
            // null, the text is empty and video is false.
            CallContent call = new Gson().fromJson(msg.getContent(), CallContent.class);
            ((MessageCallHolder) holder).setCallInfo(call == null ? "" : call.content, call != null && call.video, me);
        }
        // A game-sticker row whose status is not "1" is reported on every bind while the listener
        // is set.
        if (msg.getMessageType() == MsgBean.TYPE_GAME_STICKERS && gameMsgListener != null && !"1".equals(msg.getmGameStickersMsgContent().getStatus())) {
            gameMsgListener.onGameMessageBound(position, msg);
        }
    }

    /** A received message reports its read key (sMsgId_fromRealUid_fp) once. */
    private void reportUnread(MsgBean msg) {
        // Skips rows that are already read, rows with no server message id, and all rows when
        // there is no listener.
        if (msg.getIsRead() == 1 || unreadListener == null || TextUtils.isEmpty(msg.getsMsgId())) {
            return;
        }
        // Marking the message before the callback is what stops a rebind from reporting it again.
        // Example: sMsgId 42, fromRealUid u7 and fp f1 give 42_u7_f1.
        msg.setIsRead(1);
        unreadListener.onUnread(msg.getsMsgId() + "_" + msg.getFromRealUid() + "_" + msg.getFp());
    }

    /** What a text-like row shows for its message type. */
    private String textOf(MsgBean msg) {
        // Text and type 10 go through the quote helper; other types build a label from string
        // resources plus details, and unknown types show the raw content.
        switch (msg.getMessageType()) {
            case MsgBean.TYPE_TEXT:
            case 10:
                return MessageContentHelper.getQuoteText(msg, false);
            case 3:
                return context.getString(R.string.chat_quote_content_geo) + MessageContentHelper.getGeoAddress(msg);
            case MsgBean.TYPE_VOICE:
                // While a voice message plays, its progress is appended; for example, progress 40
                // gives the voice label followed by " 40%".
                return context.getString(R.string.chat_quote_content_voice) + (msg.isPlay() ? " " + msg.getProgress() + "%" : "");
            case MsgBean.TYPE_FILE:
                return context.getString(R.string.chat_quote_content_file) + MessageContentHelper.getFileNamePair(msg).first;
            case 14:
                return context.getString(R.string.chat_menu_red_packet);
            case MsgBean.TYPE_MERGE_FORWARD:
                return context.getString(R.string.chat_quote_content_forward);
            case MsgBean.TYPE_GAME_STICKERS:
                return context.getString(R.string.chat_quote_content_stickers) + " " + msg.getmGameStickersMsgContent().getResult();
            default:
                return msg.getContent();
        }
    }

    private boolean isSelectable(MsgBean msg) {
        // Notices (8 and 100) are never chosen, by either enterMultiSelect or selectFromPosition.
        return msg.getMessageType() != 8 && msg.getMessageType() != 100;
    }

    private boolean onSelectChanged(boolean checked, int position) {
        // A position outside the list changes nothing and returns false.
        if (position < 0 || position >= data.size()) {
            return false;
        }
        if (checked) {
            selectedFps.add(data.get(position).getFp());
        } else {
            selectedFps.remove(data.get(position).getFp());
        }
        notifyCount();
        // Returns the requested state; adding an fp already present, or removing one that is
        // absent, leaves the set as it was.
        return checked;
    }

    private void notifyCount() {
        if (countChangeListener != null) {
            // noneSelected is simply whether the set is empty; it is sent on every change,
            // including when the mode exits.
            countChangeListener.onCountChanged(selectedFps.size(), selectedFps.isEmpty());
        }
    }

    /** Body of a call message. */
    static class CallContent {
        /**
         * Filled by Gson from the JSON fields content and video; missing fields stay null and
         * false.
         */
        String content;
        boolean video;
    }

    /** A row with avatar, nickname, role, time and send status around a content area (area_long_click). */
    abstract static class RowHolder extends BaseMessageHolder {
        /**
         * Both the click and the long click of the row are bound to this area.
         */
        final View contentArea;

        RowHolder(View itemView, boolean roleHidden) {
            super(itemView, roleHidden);
            // Fills the base holder's view fields from this layout's ids.
            timeText = itemView.findViewById(R.id.item_message_text_time_tv);
            sendTimeText = itemView.findViewById(R.id.tv_time);
            nicknameText = itemView.findViewById(R.id.item_message_text_nickname_tv);
            roleText = itemView.findViewById(R.id.item_message_text_role);
            roleNameText = itemView.findViewById(R.id.tv_role_name);
            statusImage = itemView.findViewById(R.id.item_message_text_status_iv);
            avatarImage = itemView.findViewById(R.id.item_message_text_avatar);
            contentArea = itemView.findViewById(R.id.area_long_click);
        }

        @Override
        public void bind(int viewType) {
            super.bind(viewType);
            bindLongClick(contentArea, viewType);
            bindViewClick(contentArea, viewType);
        }
    }

    /**
     * Text, voice, file, location, red packet, forward and other rows shown as a line of text. A
     * URL in it reports action 6 with the URL, the translation line action 8.
     */
    static class TextHolder extends RowHolder {
        final TextView contentText;
        final TextView translateText;

        TextHolder(View itemView, boolean roleHidden) {
            super(itemView, roleHidden);
            contentText = itemView.findViewById(R.id.item_message_text_content_tv);
            translateText = itemView.findViewById(R.id.tv_translate);
            // LinkMovementMethod makes the ClickableSpans set in show respond to taps.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void bind(int viewType) {
            super.bind(viewType);
            // the text takes the row's taps (multi-select toggles there) and long press itself
            bindViewClick(contentText, viewType);
            bindLongClick(contentText, viewType);
            // The translation line gets its own content click.
            bindContentClick(translateText);
        }

        void show(MsgBean msg, String text) {
            // A null text shows as empty; each WEB_URL match gets its own span, and a click on it
            // reports the matched string.
            SpannableString links = new SpannableString(text == null ? "" : text);
            for (Matcher url = Patterns.WEB_URL.matcher(links); url.find(); ) {
                String link = url.group();
                links.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Link taps do nothing while the row's checkbox is visible.
                        if (clickListener != null && checkBox.getVisibility() != View.VISIBLE) {
                            clickListener.onItemClick(getBindingAdapterPosition(), -1, 6, false, link);
                        }
                    }
                }, url.start(), url.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentText.setText(links);
            // Only text and type 10 messages carry a translation.
            TextMsgContent content = msg.getMessageType() == MsgBean.TYPE_TEXT || msg.getMessageType() == 10 ? msg.getTextMsgContent() : null;
            // Own messages show getRealShowTranslate, and received ones show getTranslateLocal.
            String translation = content == null ? null : msg.isMeSend() ? content.getRealShowTranslate() : content.getTranslateLocal();
            // Received messages need both status flags to be non-zero, own ones only
            // getTranslateStatus; an empty translation hides the line either way.
            boolean shown = msg.getTranslateStatus() != 0 && (msg.isMeSend() || msg.getRealShowTranslateStatus() != 0);
            translateText.setVisibility(shown && !TextUtils.isEmpty(translation) ? View.VISIBLE : View.GONE);
            translateText.setText(translation);
        }
    }

    /** Image, video, sticker and quoted-image rows. */
    static class ImageHolder extends RowHolder {
        final ImageView contentImage;
        final View progressBar;

        ImageHolder(View itemView, boolean roleHidden) {
            super(itemView, roleHidden);
            contentImage = itemView.findViewById(R.id.iv_content);
            progressBar = itemView.findViewById(R.id.pb_progress);
        }

        void show(MsgBean msg, boolean me) {
            // Stickers load their thumbnail with no progress bar and skip the local file lookup
            // below.
            if (msg.getMessageType() == MsgBean.TYPE_STICKERS) {
                StickersMsgContent stickers = msg.getStickersMsgContent();
                loadImageWithError(stickers == null ? null : stickers.getThumbImg(), contentImage, false);
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Prefers the local thumbnail, then the local file, then the remote URL; for example,
            // an image with no thumbnail path but a local file path shows that file.
            String local = TextUtils.isEmpty(msg.getLocalFileThumbPath()) ? msg.getLocalFilePath() : msg.getLocalFileThumbPath();
            String url = TextUtils.isEmpty(local) ? MessageContentHelper.getMediaUrlPair(msg).first : local;
            if (msg.getMessageType() == MsgBean.TYPE_VIDEO) {
                // Progress is out of 100; the last flag is true for own messages with send status
                // 1.
                showAttachment(url, contentImage, progressBar, msg.getProgress(), 100, me && msg.getSendStatus() == 1);
            } else {
                showImage(url, contentImage, progressBar, msg.getProgress(), 100, me && msg.getSendStatus() == 1);
            }
        }
    }

    /** Recall notices (8) and system notices (100): one centred line. */
    static class NoticeHolder extends BaseMessageHolder {
        final TextView contentText;

        NoticeHolder(View itemView) {
            super(itemView, true);
            contentText = itemView.findViewById(R.id.item_message_text_content_tv);
        }

        void show(MsgBean msg) {
            // Type 100 shows its system content; recall rows, and a type 100 row with no system
            // content, show the withdrawn text.
            SystemMsgContent system = msg.getMessageType() == 100 ? msg.getSystemMsgContent() : null;
            contentText.setText(system != null ? system.getContent() : itemView.getContext().getString(R.string.chat_message_withdrawn));
        }
    }
}
