/*
 * Drives a chat screen for one conversation, single or group, identified by chatId: it keeps the
 * loaded messages in msgList, shows them through a ChatListAdapter in a RecyclerView, and keeps
 * fpMap holding the fp of every message in that list so repeats can be dropped. Messages reach the
 * list from three sources: AppSession load callbacks (a full replace through a background DiffUtil
 * pass, or older pages added at the top), the live ChatMessageReceiver, and the send callbacks
 * registered with ImClientManager. initView reads the intent, builds the list and registers
 * listeners; onEvent wires clicks, menus and send callbacks; onDestroy unregisters them. Unread
 * message keys are gathered from the rows and reported every two seconds by a main-thread handler.
 * Subclasses supply the abstract hooks for availability, message interception, card, avatar and
 * header actions, and group role.
 */
package com.torratix.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.torratix.base.activity.BaseActivity;
import com.torratix.base.audio.VoicePlayer;
import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.base.http.api.CollectAddApi;
import com.torratix.base.http.api.GetUserAuthorityApi;
import com.torratix.base.http.api.UploadTranslateConfigApi;
import com.torratix.base.http.api.UserInfoApi;
import com.torratix.base.racing.models.BootInfo;
import com.torratix.base.translate.TranslateEntity;
import com.torratix.base.translate.TranslateManager;
import com.torratix.base.view.TipsPopup;
import com.torratix.base.view.custom.CustomRightBluePopup;
import com.torratix.base.view.custom.RecycleViewDivider;
import com.torratix.base.view.custom.xdivider.builder.XLinearBuilder;
import com.torratix.base.view.web.ChatLinkActivity;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.ChatLinkRvAdapter;
import com.torratix.im.chat.adapter.ChatListAdapter;
import com.torratix.im.chat.adapter.TranslateModifyRvAdapter;
import com.torratix.im.chat.api.HasPayPasswordApi;
import com.torratix.im.chat.api.RedPacketStatusApi;
import com.torratix.im.chat.api.StickersCollectAddApi;
import com.torratix.im.chat.bean.DefaultTranslateConfigBean;
import com.torratix.im.chat.bean.GroupRemoveUserBean;
import com.torratix.im.chat.bean.StickersBean;
import com.torratix.im.chat.databinding.ActivityChatBinding;
import com.torratix.im.chat.pop.ChatLinkModifyPopup;
import com.torratix.im.chat.pop.ChatLinksSettingPopup;
import com.torratix.im.chat.pop.FileReUploadPop;
import com.torratix.im.chat.pop.ForwardHasNotSupportTipsPopup;
import com.torratix.im.chat.pop.MessageAtPickerPopup;
import com.torratix.im.chat.pop.MessageDeleteConfirmPopup;
import com.torratix.im.chat.pop.MessageMenuPopUp;
import com.torratix.im.chat.pop.MessageResendConfirmPopup;
import com.torratix.im.chat.pop.MessageStickersSearchPopup;
import com.torratix.im.chat.pop.MessageWithdrawConfirmPopup;
import com.torratix.im.chat.pop.QuitTipsPopup;
import com.torratix.im.chat.utils.ChatListDiffCallBack;
import com.torratix.im.chat.view.ChatBottomBar;
import com.torratix.im.chat.view.CustomLinearLayoutManager;
import com.torratix.im.chat.viewholder.BaseMessageHolder;
import com.torratix.imsdk.contact.db.ContactDaoManager;
import com.torratix.imsdk.contact.model.ContactEntity;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.db.greendao.ConversationLastMsgEntity;
import com.torratix.imsdk.http.api.ChatLinkGetListApi;
import com.torratix.imsdk.netty.exception.TimeErrorException;
import com.torratix.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.torratix.imsdk.netty.im.callback.SendMediaMessageCallback;
import com.torratix.imsdk.netty.im.callback.SendMessageCallback;
import com.torratix.imsdk.netty.model.FileMsgContent;
import com.torratix.imsdk.netty.model.GameStickersMsgContent;
import com.torratix.imsdk.netty.model.GroupMember;
import com.torratix.imsdk.netty.model.ImageMsgContent;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.RedPackMsgContent;
import com.torratix.imsdk.netty.model.StickersMsgContent;
import com.torratix.imsdk.netty.model.SystemMsgContent;
import com.torratix.imsdk.netty.model.TextMsgContent;
import com.torratix.imsdk.netty.model.VideoMsgContent;
import com.torratix.imsdk.netty.model.VoiceMsgContent;
import com.torratix.imsdk.proto.message.GameStickersMessage;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.UiModeUtil;
import me.jessyan.autosize.utils.AutoSizeUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ActivityRouter;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.AudioRouteUtils;
import unnamed.BottomListSelectListener;
import unnamed.ChatLinkCallback;
import unnamed.ChatLinkListCallback;
import unnamed.ChatMessageReceiver;
import unnamed.ChatNotificationManager;
import unnamed.ConversationManager;
import unnamed.ConversationUpdateCallback;
import unnamed.DraftManager;
import unnamed.ErrorMessageHelper;
import unnamed.EventBus;
import unnamed.GsonUtils2;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ImClientManager;
import unnamed.LastMessageManager;
import unnamed.Logger;
import unnamed.MediaPicker;
import unnamed.MediaPreviewer;
import unnamed.MediaSizeChecker;
import unnamed.MediaUploadManager;
import unnamed.MessageContentHelper;
import unnamed.MessageDbManager;
import unnamed.MessageLoadCallback;
import unnamed.MessageMarkChecker;
import unnamed.MessageMenuConfig;
import unnamed.MessageReadStatusListener;
import unnamed.PopupBuilder;
import unnamed.PopupCallbackAdapter;
import unnamed.PreviewItem;
import unnamed.ReadReportClient;
import unnamed.ScheduleDeleteInfoCallback;
import unnamed.SendStatusListener;
import unnamed.ServerTime;
import unnamed.SpUtils;
import unnamed.StickersStoreHelper;
import unnamed.TextFilter;
import unnamed.ToastUtils;
import unnamed.TranslateCacheManager;
import unnamed.TranslateListener;
import unnamed.TypeReference;
import unnamed.UserManager;
import unnamed.VoicePlayListener;

/**
 * 聊天界面的基类
 */
public abstract class ChatActivity<T extends ViewBinding> extends BaseActivity<ActivityChatBinding> {
    /**
     * Built once in initView with a 20 dp x and 6 dp y offset. Each long press anchors it to the
     * pressed view with atView and shows a new MessageMenuPopUp through it.
     */
    public PopupBuilder.Builder menuPopupBuilder;
    /**
     * Set by startScheduleDeleteMode and stopScheduleDeleteMode. showScheduleDeleteMenu reads it
     * to decide whether a fourth "close" item is offered.
     */
    public boolean scheduleDeleteEnabled;
    /**
     * Created only in initChatLinks, which runs only when linkAreaEnabled is true. Every chat link
     * callback calls notifyDataSetChanged on it.
     */
    public ChatLinkRvAdapter chatLinkAdapter;
    /**
     * Read in initView and again on every onResume and on a matching
     * "updateChatSendTranslateConfig" event. isAutoTranslateOn decides from it whether outgoing
     * text is held for translation.
     */
    public TranslateEntity chatTranslateSetting;
    //多选模式
    public boolean multiSelectMode;
    /**
     * The header views below are looked up by id in initView. onEvent passes several of them to
     * click(), and setMultiSelectMode toggles their visibility, so both rely on initView having
     * run first.
     */
    public TextView nicknameTv;
    public TextView cancelTv;
    /**
     * Taken from the boot info config when initView runs.
     */
    public String ossConfigType;
    public TextView statusTv;
    public TextView ipTv;
    public ImageView backIv;
    public View rightIconView;
    /**
     * Non-null only while the links settings popup is open. The popup's onDismiss callback sets it
     * back to null, and showChatLinksSetting uses null as the sign that no popup is showing.
     */
    public ChatLinksSettingPopup chatLinksSettingPopup;
    public View scheduleDeleteView;
    /**
     * dismissQuitPopup dismisses and clears it before showQuitTips builds a new one, so at most
     * one quit popup is kept.
     */
    public QuitTipsPopup quitTipsPopup;
    public View onlineView;
    /**
     * While this is non-null, showTips only replaces its text instead of stacking another popup.
     */
    public TipsPopup tipsPopup;
    /**
     * Built over msgList itself, so every direct change to msgList must be followed by a matching
     * notify call on this adapter.
     */
    public ChatListAdapter adapter;

    // 会话窗口ID
    public String chatId;

    // 会话名称
    public String chatName;

    // 会话头像
    public String chatAvatar;

    // 当前登录者
    public UserInfoApi.UserInfo userInfo;

    // 当前登录者UID
    public String userUid;

    /**
     * Refreshed from the intent in initView and onNewIntent. The two position fields below are
     * only overwritten when this flag is true, so otherwise they keep the values of an earlier
     * intent.
     */
    public boolean comeInWithPosition;

    //从聊天记录中跳转进来需要定位的消息fp
    public String positionMsgFp;
    //从聊天记录中跳转进来需要定位的消息time
    public long positionMsgTime;

    /**
     * Also used by the scroll listener and onMultipleClick to find visible rows. updateMessageList
     * reads the same manager through chatRv.getLayoutManager().
     */
    public CustomLinearLayoutManager layoutManager;

    /**
     * Replaced on the main thread once updateMessageList's background diff is done.
     */
    public final List<MsgBean> msgList = new CopyOnWriteArrayList<>();

    // 被引用的消息
    public MsgBean quoteMsg = null;

    /**
     * Works as a set of the fps currently in msgList, with "1" as a dummy value. The live receiver
     * drops any message whose fp is already a key. Every removal path removes the key as well, and
     * updateMessageList replaces the whole map along with the list.
     */
    public Map<String, String> fpMap = new ConcurrentHashMap<>();

    // 是否是群聊
    public boolean isGroup = false;

    /**
     * When false, initView hides the link area and never creates chatLinkAdapter, onEvent skips
     * loadChatLinks, and hasLinks returns false for every message.
     */
    public boolean linkAreaEnabled = true; //是否在聊天界面展示 '快捷标签'

    /**
     * Rewritten by the scroll listener on every scroll. addMessageItem only jumps to a new message
     * while this is true, so a user reading older messages is not pulled down.
     */
    public boolean atBottom = true;

    /**
     * The last positive history count from onMessagesLoaded. A count of zero leaves the earlier
     * value, and loadMessages sends this value back to AppSession on each call.
     */
    public int historyCount = 0;
    /**
     * The visible frame height seen on the first global layout pass. Zero means no pass has
     * happened yet.
     */
    public int baseFrameHeight = 0;
    /**
     * base height minus the current height, set whenever the two differ. The long-press menu
     * receives it so it can place itself above the keyboard.
     */
    public int keyboardHeight = 0;
    /**
     * The frame height from the previous layout pass. onGlobalLayoutChanged treats a return to the
     * base height that is larger than this value as the keyboard closing.
     */
    public int lastFrameHeight = 0;

    /**
     * Kept by fp through updateSelection when a row's checkbox changes (click action 3).
     * Forwarding and multi delete take their lists from adapter.getSelectedMessages() instead.
     */
    public final ArrayMap<String, MsgBean> selectedMsgs = new ArrayMap<>();

    /**
     * Used by forwarding to several targets. An OK result leaves multi-select mode through
     * onContactsResult.
     */
    public final ActivityResultLauncher<Intent> contactsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onContactsResult);

    /**
     * Started by onFileAuthorized after the "UPFILE" authority check. onFileSelected reads the
     * chosen paths from the "pathList" extra.
     */
    public final ActivityResultLauncher<Intent> fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFileSelected);

    /**
     * The same list backs ChatLinkRvAdapter and ChatLinksSettingPopup. initChatLinks puts
     * linkAddItem at index 0, and setSettingLinkVisible inserts linkSettingItem at index 1.
     */
    public final List<ChatLinkRvAdapter.LinkItem> chatLinks = new CopyOnWriteArrayList<>();
    /**
     * Built with 1. onChatLinkItemSelected returns early for an item whose type is 1, and
     * showDeleteChatLink ignores items without a link.
     */
    public ChatLinkRvAdapter.LinkItem linkAddItem = new ChatLinkRvAdapter.LinkItem(1);
    /**
     * Built with 2. It is added or removed by setSettingLinkVisible, based on the flag returned
     * with the loaded links.
     */
    public ChatLinkRvAdapter.LinkItem linkSettingItem = new ChatLinkRvAdapter.LinkItem(2);

    /**
     * Cleared while the IM client is connecting or has failed. reportUnreadMessages keeps its
     * pending keys unless this is true, so the same keys are sent again on the next tick.
     */
    public boolean connected = true;

    /**
     * Registered for chatId in onEvent. Any message with a non-empty fp that does not return early
     * ends in addMessageItem, so system messages that are not intercepted are added to the list as
     * well.
     */
    public ChatMessageReceiver chatMessageListener = new ChatMessageReceiver() {
        @Override
        public void onMessageReceived(MsgBean message, String toId) {
            LogUtils.dTag("ChatActivity", "onChatMessageReceive: ----->" + message.getFp() + ", to: " + toId);
            // A message is handled only if it comes from chatId or is addressed to it. Any other
            // message is ignored.
            if (!message.getFromUid().equals(chatId) && !toId.equals(chatId)) {
                return;
            }
            String fp = message.getFp();
            // A message without an fp skips every step below, including being added.
            if (!TextUtils.isEmpty(fp)) {
                // Repeats are dropped by fp. The fp is recorded before any further handling, so a
                // second delivery of the same fp is ignored even if this one returns early.
                if (!TextUtils.isEmpty(fpMap.get(fp))) {
                    return;
                }
                fpMap.put(fp, "1");
                int messageType = message.getMessageType();
                // Type 9 removes the listed message whose sMsgId equals this message's own sMsgId,
                // then stops. Type 8 removes the message named inside its back content and then
                // carries on, so addMessageItem decides whether the type 8 message itself is
                // shown.
                if (messageType != 8) {
                    if (messageType == 9) {
                        removeMsgBySMsgId(message.getsMsgId());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                } else {
                    // If the back content cannot be read, the exception is only printed and
                    // handling goes on.
                    try {
                        removeMsgBySMsgId(message.getBackMsgContent().getsMsgId());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Display type 4 under type 100 reloads the first page instead of adding this
                // message.
                if (message.getMessageType() == 100 && message.getDisplayType() == 4) {
                    loadMessages(true, null);
                    return;
                }
                // Display type 2044 drops the listed users' messages. It does not return, so the
                // system message still goes through the later checks and can be added.
                if (message.getMessageType() == 100 && message.getDisplayType() == 2044) {
                    onGroupMemberRemoved(message);
                    adapter.notifyDataSetChanged();
                }
                // Display type 2321 carries a day count in extra. "0" changes nothing, and the
                // message itself is never added because of the return below.
                if (message.getMessageType() == 100 && message.getDisplayType() == 2321) {
                    try {
                        SystemMsgContent msgContent = message.getSystemMsgContent();
                        if (!msgContent.getExtra().equals("0")) {
                            long deleteStartTime = message.getLocalSendTime();
                            // 天数换算成毫秒
                            long deleteStartTimeShift = Long.parseLong(msgContent.getExtra()) * 24L * 60L * 60L * 1000L;
                            // With extra "7" the shift is 7 * 86,400,000 = 604,800,000 ms. If
                            // localSendTime is 1,000,000,000,000, everything sent before
                            // 999,395,200,000 is deleted.
                            doScheduleDelete(deleteStartTime - deleteStartTimeShift, deleteStartTimeShift);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Display type 232 switches the local schedule delete flag: extra "0" turns it off
                // and any other value turns it on. The message is still added afterwards.
                if (message.getMessageType() == 100 && message.getDisplayType() == 232) {
                    try {
                        if (message.getSystemMsgContent().getExtra().equals("0")) {
                            stopScheduleDeleteMode();
                        } else {
                            startScheduleDeleteMode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The subclass can take over a message here. Returning true keeps it out of the
                // list.
                if (interceptMessage(message, toId)) {
                    return;
                }
                addMessageItem(message);
            }
        }
    };

    /**
     * Registered at the end of initView and removed in onDestroy. It updates the header status
     * text and the connected flag that unread reporting checks.
     */
    public ImClientConnectStatusCallback connectStatusCallback = new ImClientConnectStatusCallback() {
        @Override
        public void onConnecting() {
            connected = false;
            statusTv.setText(StringUtils.getString(R.string.connect_connecting));
        }

        @Override
        public void onConnectFailed() {
            connected = false;
            statusTv.setText(StringUtils.getString(R.string.connect_error));
        }

        @Override
        public void onConnected() {
            connected = true;
            statusTv.setText(StringUtils.getString(R.string.chat_encrypted));
            // onChatConnected does nothing here. Subclasses override it to act on each reconnect.
            onChatConnected();
        }
    };

    /**
     * Registered for chatId in initView before the first loadMessages call, so the first result
     * has a receiver.
     */
    public MessageLoadCallback messageLoadCallback = new MessageLoadCallback() {
        @Override
        public void onMessagesLoaded(List<MsgBean> list, int count) {
            // A count of zero or less keeps the previous historyCount.
            if (count > 0) {
                historyCount = count;
            }
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.chatRefresh.setVisibility(View.VISIBLE);
            // A full page replaces the list through the background diff in updateMessageList, not
            // by direct inserts.
            updateMessageList(list);
        }

        @Override
        public void onHistoryLoaded(List<MsgBean> list, boolean isFirstLoad) {
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.chatRefresh.setVisibility(View.VISIBLE);
            // Older pages are added at the top by appendHistoryMessages, which also ends the
            // pull-to-refresh.
            appendHistoryMessages(list, isFirstLoad);
        }

        @Override
        public void onLoadStart() {
            // The loading view replaces the list only while the adapter is empty, so a reload over
            // rows already shown does not blank the screen.
            if (adapter.getItemCount() == 0) {
                mBinding.loadingView.setVisibility(View.VISIBLE);
                mBinding.chatRefresh.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Guarded by synchronizing on itself in reportUnreadMessages. Entries come from the adapter's
     * onUnread callback and from playVoice, which builds keys as sMsgId_fromRealUid_fp. Both add a
     * key only if it is not present yet.
     */
    public final List<String> unreadKeys = new ArrayList<>();

    /**
     * A copy of unreadKeys taken under the lock. It is turned into JSON and sent, so report runs
     * on this copy while new keys can keep arriving.
     */
    public final List<String> unreadSnapshot = new ArrayList<>();

    // 每2秒上报一次未读消息
    public final Handler unreadReportHandler = new Handler(Looper.getMainLooper()) {
        // Each run reports and then posts itself again 2000 ms later. The loop starts in initView
        // and ends only when onDestroy removes this handler's messages.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            reportUnreadMessages();
            unreadReportHandler.sendEmptyMessageDelayed(0, 2000L);
        }
    };

    /**
     * Created on first use by gameStickerListener and cleared in onDestroy, which also drops any
     * pending updates.
     */
    public Handler gameStickerHandler = null;

    /**
     * 3100 ms after a game sticker row is bound, its content is rebuilt as a GameStickersMessage
     * with the same type and result and status "1", saved to the database, and the row at the
     * position captured at bind time is refreshed.
     */
    public final ChatListAdapter.OnGameMsgListener gameStickerListener = new ChatListAdapter.OnGameMsgListener() {
        @Override
        public void onGameMessageBound(int position, MsgBean messageBean) {
            if (gameStickerHandler == null) {
                gameStickerHandler = new Handler(Looper.getMainLooper());
            }
            gameStickerHandler.postDelayed(() -> {
                // The delayed update does nothing once the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    messageBean.setContent(GameStickersMessage.newBuilder()
                            .setType(messageBean.getmGameStickersMsgContent().getType())
                            .setResult(messageBean.getmGameStickersMsgContent().getResult())
                            .setStatus("1").build().toByteArray());
                    MessageDbManager.getInstance().updateContent(messageBean.getTargetId(), messageBean.getFp(), messageBean.getContent());
                    adapter.notifyItemChanged(position);
                }
            }, 3100L);
        }
    };

    /**
     * Created on first use by the earpiece menu item, which plays a voice message 2000 ms after a
     * toast. onDestroy removes any pending play.
     */
    public Handler earHandler = null;

    /**
     * Added to the decor view's tree observer in initView and removed in onDestroy. It drives
     * keyboard height tracking.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> onGlobalLayoutChanged();

    /**
     * Registered with MediaUploadManager in initView and removed in onDestroy. Upload status
     * changes go to the same row update that the send callbacks use.
     */
    public SendStatusListener sendStatusListener = new SendStatusListener() {
        @Override
        public void onSendStatusChanged(MsgBean msg, int status) {
            updateSendStatus(msg, status);
        }
    };

    /**
     * Added to TranslateCacheManager in initView and removed in onDestroy. Finished translations
     * copy content into the matching row; status changes update send and translate status.
     */
    public TranslateListener translateListener = new TranslateListener() {
        @Override
        public void onTranslated(MsgBean msg) {
            updateMsgContent(msg);
        }

        @Override
        public void onStatusChanged(MsgBean msg, int status, int translateStatus) {
            updateTranslateStatus(msg, status, translateStatus);
        }

        @Override
        public void onSendTranslateFailed(MsgBean msg, int status, int errorCode) {
            // A failed outgoing translation always sets translate status 4, whatever the error.
            // Error 40056 shows the bind tip, 40422 goes to onTranslateInsufficient(false), and
            // any other code shows the helper's message for it.
            updateTranslateStatus(msg, status, 4);
            if (errorCode == 40056) {
                ToastUtils.show(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (errorCode == 40422) {
                onTranslateInsufficient(false);
            } else {
                ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errorCode));
            }
        }

        @Override
        public void onReceiveTranslateFailed(MsgBean msg, int errorCode) {
            // A failed incoming translation refreshes the row content first and then reports the
            // error with the same code split as the send case.
            updateMsgContent(msg);
            if (errorCode == 40056) {
                ToastUtils.show(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (errorCode == 40422) {
                onTranslateInsufficient(true);
            } else {
                ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errorCode));
            }
        }
    };

    public CustomRightBluePopup rightBluePopup = null;

    /**
     * Called by the delete confirm popup. multi selects whether the list or the single message is
     * deleted, and forEveryone is passed through unchanged.
     */
    private void onDeleteConfirmed(boolean multi, List<MsgBean> list, MsgBean msg, boolean forEveryone) {
        if (multi) {
            deleteMessages(list, forEveryone);
        } else {
            deleteMessage(msg, forEveryone);
        }
    }

    /**
     * Types allowed to be forwarded, including the raw types 3 and 10. forwardSelected combines
     * this with isSendSucceeded.
     */
    public final boolean isForwardableType(MsgBean msg) {
        int messageType = msg.getMessageType();
        return messageType == MsgBean.TYPE_TEXT || messageType == MsgBean.TYPE_IMAGE || messageType == MsgBean.TYPE_VIDEO
                || messageType == 3 || messageType == MsgBean.TYPE_VOICE || messageType == MsgBean.TYPE_FILE || messageType == 10
                || messageType == MsgBean.TYPE_STICKERS || messageType == MsgBean.TYPE_MERGE_FORWARD
                || messageType == MsgBean.TYPE_GAME_STICKERS;
    }

    /**
     * Searches from the newest end and removes only the first match found. The fp leaves fpMap
     * with it, and the whole adapter is refreshed. An empty fp or an empty list does nothing.
     */
    public final void removeMsgByFp(String fp) {
        if (TextUtils.isEmpty(fp)) return;
        if (msgList.isEmpty()) return;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(fp)) {
                fpMap.remove(msgList.get(i).getFp());
                msgList.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Any open tips or quit popup is closed first. With quitNow the popup is skipped and quitChat
     * runs at once. Otherwise the popup cannot be closed by back or an outside touch; confirming
     * removes the conversation from AppSession and finishes this screen.
     */
    public void showQuitTips(String tips, boolean quitNow) {
        dismissTipsPopup();
        dismissQuitPopup();
        if (quitNow) {
            quitChat();
            return;
        }
        quitTipsPopup = new QuitTipsPopup(this, tips);
        quitTipsPopup.setOnConfirmClickListener(new QuitTipsPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                if (isGroup) {
                    AppSession.getInstance().removeGroupConversation(chatId);
                } else {
                    AppSession.getInstance().removeSingleConversation(chatId);
                }
                finish();
            }
        });
        new PopupBuilder.Builder(this).destroyOnDismiss(false).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asCustom(quitTipsPopup).show();
    }

    @Override
    public void initView() {
        // Two intent shapes are accepted: one carrying "sessionId", "chatName" and "senderAvatar",
        // and one carrying "chatId", "chatName" and "chatAvatar". Both are mapped to the same
        // three fields.
        if (getIntent().hasExtra("sessionId")) {
            //通过页面跳转传过来的字段转义成统一规则
            chatId = getIntent().getExtras().getString("sessionId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("senderAvatar");
        } else {
            chatId = getIntent().getStringExtra("chatId");
            chatName = getIntent().getStringExtra("chatName");
            chatAvatar = getIntent().getStringExtra("chatAvatar");
        }

        // The position fp and time are read only when the flag is set.
        comeInWithPosition = getIntent().getBooleanExtra("isComeInWithPosition", false);
        if (comeInWithPosition) {
            positionMsgFp = getIntent().getStringExtra("positionMsgFp");
            positionMsgTime = getIntent().getLongExtra("positionMsgTime", 0L);
        }

        userInfo = UserManager.getInstance().getUserInfo();
        // Without user info, userUid becomes an empty string, and loadLastMessage then returns
        // early.
        userUid = userInfo == null ? "" : userInfo.getUserUid();
        ossConfigType = UserManager.getInstance().getBootInfo().getConfigInfo().getOss_config_type();

        ChatNotificationManager.getInstance().cancelNotification(chatId);

        // Runs before the first loadMessages below. A chat with no locally stored messages is
        // seeded with its conversation's last message, so the first page is not empty.
        loadLastMessage();
        // The bottom bar needs the list and the content root to manage scrolling and resizing when
        // its panels open.
        mBinding.chatBottomBar.bindRecyclerView(mBinding.chatRv).setContentView(mBinding.rlChatContentListRoot);

        backIv = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        rightIconView = mBinding.getRoot().findViewById(R.id.header_right_icon_iv);
        scheduleDeleteView = mBinding.getRoot().findViewById(R.id.bt_schedule_delete);
        nicknameTv = mBinding.getRoot().findViewById(R.id.header_nickname_tv);
        ipTv = mBinding.getRoot().findViewById(R.id.header_ip_tv);
        cancelTv = mBinding.getRoot().findViewById(R.id.header_right_cancel_tv);
        onlineView = mBinding.getRoot().findViewById(R.id.iv_online);
        statusTv = mBinding.getRoot().findViewById(R.id.textView);

        // The adapter takes chatId and isGroup as they are at this moment, so a subclass must set
        // isGroup before this point for the adapter to see it.
        adapter = new ChatListAdapter(msgList, chatId, isGroup, this);

        adapter.setMyAvatar(userInfo == null ? null : userInfo.getAvatar());
        adapter.setMyNickname(userInfo == null ? null : userInfo.getNickname());
        adapter.setChatAvatar(chatAvatar);
        adapter.setChatName(chatName);

        // Only single chats look up the contact's role names, for both languages, in the local
        // contact store.
        if (!isGroup) {
            ContactEntity contactEntity = ContactDaoManager.getInstance().getFriendInfo(userUid, chatId);
            if (contactEntity != null) {
                adapter.setRoleName(new Pair<>(contactEntity.getRoleName(), contactEntity.getRoleNameEn()));
            }
        }

        layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.chatRv.setLayoutManager(layoutManager);
        mBinding.chatRv.setAdapter(adapter);
        mBinding.chatRv.addItemDecoration(new RecycleViewDivider(this.getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        // Fixed size tells RecyclerView that item changes do not change its own size, which saves
        // a full relayout per update.
        mBinding.chatRv.setHasFixedSize(true);

        // 关闭默认局部刷新动画
        disableItemAnimator();
        // 设置缓存池
        initRecycledViewPool();

        // The callback is keyed by chatId and must be in place before loadMessages, because loaded
        // data only comes back through it.
        AppSession.getInstance().addMessageLoadCallback(chatId, messageLoadCallback);
        // 获取聊天记录
        loadMessages(true, null);

        menuPopupBuilder = new PopupBuilder.Builder(this).hasShadowBg(false).offsetX(AutoSizeUtils.dp2px(this, 20.0F))
                .offsetY(AutoSizeUtils.dp2px(this, 6.0F));

        // The global layout listener measures the visible window frame on each pass to find the
        // keyboard height.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);

        // 设置草稿
        String draft = DraftManager.getInstance().getDraft(chatId);
        // Drafts are saved by finish() together with the @ user info. TextMsgContent.from restores
        // both the text and the mention list.
        if (!TextUtils.isEmpty(draft)) {
            TextMsgContent msgContent = TextMsgContent.from(draft);
            mBinding.chatBottomBar.setDraft(msgContent.getContent(), msgContent.getAtUsers());
        }

        // Paired with exitChat in onDestroy.
        AppSession.getInstance().enterChat(chatId);
        MediaUploadManager.getInstance().addStatusListener(sendStatusListener);
        TranslateCacheManager.getInstance().addListener(translateListener);

        // The link area is hidden when disabled, and its adapter is then never built.
        mBinding.areaLink.setVisibility(linkAreaEnabled ? View.VISIBLE : View.GONE);
        if (linkAreaEnabled) initChatLinks();

        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        // Calls are shown when boot info or its config is missing, or when the config flag equals
        // 1. Any other flag value hides both call menu items.
        boolean callsEnabled = bootInfo == null
                || bootInfo.getConfigInfo() == null
                || bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1;
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(callsEnabled ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(callsEnabled ? View.VISIBLE : View.GONE);

        chatTranslateSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);

        // Starts the two-second unread report loop.
        unreadReportHandler.sendEmptyMessageDelayed(0, 2000L);

        // If a conversation exists for this chat it is updated with 0 and true. Both results of
        // the update are ignored.
        ConversationEntity conversationEntity = ConversationManager.getInstance().getConversation(chatId);
        if (conversationEntity != null) {
            updateConversationRead(conversationEntity);
        }

        // Registered last, after statusTv has been found, because the callback writes to that
        // view.
        ImClientManager.getInstance().addConnectStatusCallback(connectStatusCallback);
    }

    /**
     * Type 500 means the tap came from a quote. The quoted message is looked up by quote id and
     * nothing happens if it is not found. Only a message with a file path opens the preview, which
     * loads the chat's media from offset 0 with an empty set.
     */
    public final void previewImageMessage(int type, MsgBean messageBean) {
        if (type == 500) {
            messageBean = AppSession.getInstance().findMessage(chatId, messageBean.getQuoteID());
            if (messageBean == null) {
                return;
            }
        }
        if (messageBean.getFilePath() != null) {
            MsgBean finalMessageBean = messageBean;
            AppSession.getInstance().loadMediaMessages(chatId, 0, new HashSet<>(), list -> previewImages(finalMessageBean, list));
        }
    }

    /**
     * Action 275 asks the contact picker to forward the fps listed in msgFpList, merged or one by
     * one. The result comes back to onContactsResult through contactsLauncher.
     */
    public void openContactsForForward(ArrayList<String> fpList, boolean mergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", mergeMsg);
        contactsLauncher.launch(intent);
    }

    /**
     * callback.call(null) runs only when the server returns true. A false or null result shows the
     * no-authority toast. Failures go to HttpCallback's default handling.
     */
    public final void checkUserAuthority(Utils.Func1 callback, String authorityType) {
        GetUserAuthorityApi api = new GetUserAuthorityApi();
        HttpRequest.post(this, api.setUserUid(userInfo == null ? "" : userInfo.getUserUid()).setAuthorityType(authorityType),
                new HttpCallback<HttpData<Boolean>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data.getData() != null && data.getData()) {
                            callback.call(null);
                        } else {
                            ToastUtils.showResource(R.string.get_user_authority_fail);
                        }
                    }
                });
    }

    /**
     * The empty check runs outside the lock. The copy and the clear run inside it, and keys are
     * cleared only while connected, so after a disconnect the same keys go out again. Group
     * reports carry chatId and single reports an empty string.
     */
    public final void reportUnreadMessages() {
        if (!unreadKeys.isEmpty()) {
            synchronized (unreadKeys) {
                unreadSnapshot.clear();
                unreadSnapshot.addAll(unreadKeys);
                if (connected) {
                    unreadKeys.clear();
                }
            }
            ReadReportClient.getInstance().report(MsgBean.obtainUnReadMessages(isGroup ? chatId : "", isGroup, GsonUtils2.getGson().toJson(unreadSnapshot)));
        }
    }

    /**
     * Passes the number of loaded rows and the last history count, so AppSession can work out
     * which page to return.
     */
    public void loadMessages(boolean isFirstLoad, MsgBean lastMsg) {
        AppSession.getInstance().loadMessages(chatId, isFirstLoad, isGroup, lastMsg, msgList.size(), historyCount);
    }

    @Override
    public void onEvent() {
        // Registered per chatId. onAttached adds the new message to the list, onSuccess sets send
        // status 2, and onError sets -1.
        ImClientManager.getInstance().registerSendMessageCallback(chatId, new SendMessageCallback() {
            @Override
            public void onError(MsgBean message, Throwable e) {
                LogUtils.dTag("1111111111111", "1, onError: \u53d1\u9001\u5931\u8d25, fp=" + message.getFp());
                LogUtils.dTag("ChatActivity", "onError: \u53d1\u9001\u5931\u8d25" + message);
                Logger.record("registerSendMessageCallback  onError: \u53d1\u9001\u5931\u8d25  " + message);
                updateSendStatus(message, -1);
                // Only a TimeErrorException shows its message to the user. Other errors only
                // change the row status.
                if (e instanceof TimeErrorException) {
                    ToastUtils.show(e.getMessage());
                }
            }

            @Override
            public void onAttached(MsgBean message) {
                LogUtils.dTag("ChatActivity", "onSuccess: \u4fdd\u5b58\u6210\u529f" + message);
                // By default getGroupActiveScore returns false with a null pair. Only a subclass
                // that returns true has scores and role copied onto its own new messages.
                if (getGroupActiveScore().first) {
                    message.setActivityScore(getGroupActiveScore().second.first);
                    message.setDailyScore(getGroupActiveScore().second.second);
                    message.setGroupMemberRole(getGroupMemberRole());
                }
                addMessageItem(message);
                // Text messages (type TEXT or 10) whose translate status is neither 0 nor 2 are
                // shown first and then sent for translation with the current chat setting.
                if ((message.getMessageType() == MsgBean.TYPE_TEXT || message.getMessageType() == 10)
                        && message.getTranslateStatus() != 0
                        && message.getTranslateStatus() != 2) {
                    TranslateCacheManager.getInstance().translateSendMessage(userUid, message, chatTranslateSetting);
                }
            }

            @Override
            public void onSuccess(MsgBean message) {
                LogUtils.dTag("1111111111111", "1, onSuccess: \u53d1\u9001\u6210\u529f, fp=" + message.getFp());
                LogUtils.dTag("ChatActivity", "onSuccess: \u53d1\u9001\u6210\u529f" + message);
                updateSendStatus(message, 2);
            }
        });
        ImClientManager.getInstance().registerSendMediaMessageCallback(chatId, new SendMediaMessageCallback() {
            @Override
            public void onAttached(MsgBean message, boolean needDisplay) {
                // With needDisplay false the message is not added to the list, but it is still
                // tracked by the uploader below.
                if (needDisplay) {
                    if (getGroupActiveScore().first) {
                        message.setActivityScore(getGroupActiveScore().second.first);
                        message.setDailyScore(getGroupActiveScore().second.second);
                        message.setGroupMemberRole(getGroupMemberRole());
                    }
                    addMessageItem(message);
                }
                MediaUploadManager.getInstance().addUploadingMessage(message);
            }

            @Override
            public void onCanceled(MsgBean msgBean) {
                updateSendStatus(msgBean, -1);
            }

            @Override
            public void onError(MsgBean message, Throwable e) {
                LogUtils.dTag("ChatActivity", "onError: \u53d1\u9001\u5931\u8d25" + message);
                Logger.record("registerSendMediaMessageCallback  onError: \u53d1\u9001\u5931\u8d25  " + message);
                updateSendStatus(message, -1);
                if (e instanceof TimeErrorException) {
                    ToastUtils.show(e.getMessage());
                }
            }

            @Override
            public void onProgress(MsgBean message, long total, long progress) {
                // The percentage is computed in float and truncated. For example, 512 of 2048
                // bytes gives 0.25 * 100 = 25. A total of 0 gives NaN (cast to 0) when progress is
                // also 0, and Infinity (cast to Integer.MAX_VALUE) when it is not.
                message.setProgress((int) ((float) progress / total * 100.0F));
                refreshMsgItem(message);
            }

            @Override
            public void onSuccess(MsgBean message) {
                LogUtils.dTag("ChatActivity", "onSuccess: \u53d1\u9001\u6210\u529f" + message);
                updateSendStatus(message, 2);
            }
        });
        AppSession.getInstance().setReadStatusListener(new MessageReadStatusListener() {
            @Override
            public void onReadStatusChanged(String fp, String targetID, int readStatus, long sendReadCount, long sendTotalCount) {
                // A message for another chat is ignored only when both ids are non-empty and
                // different. An empty id on either side lets the update through.
                if (!TextUtils.isEmpty(chatId)
                        && !TextUtils.isEmpty(targetID)
                        && !chatId.equals(targetID)) return;
                // Stops at the newest row with a matching fp. The notify is posted with
                // runOnUiThread because this list is also changed from callbacks.
                for (int i = msgList.size() - 1; i >= 0; i--) {
                    if (msgList.get(i).getFp().equals(fp)) {
                        msgList.get(i).setSendStatus(readStatus);
                        msgList.get(i).setSendReadCount(sendReadCount);
                        msgList.get(i).setSendTotalCount(sendTotalCount);
                        LogUtils.dTag("ChatActivity", "\u66f4\u65b0\u6d88\u606f\u5df2\u8bfb\u72b6\u6001: ----->" + msgList.get(i));
                        if (adapter != null) {
                            int position = i;
                            runOnUiThread(() -> adapter.notifyItemChanged(position));
                        }
                        break;
                    }
                }
            }
        });
        click(backIv, this::onHeaderBackClick);
        click(rightIconView, this::onRightIconClick);
        click(scheduleDeleteView, this::onScheduleDeleteClick);
        click(cancelTv, this::onCancelClick);
        // The left menu click handler does nothing.
        mBinding.chatBottomBar.addLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mBinding.chatBottomBar.getGeoMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.setOnChatBottomMenuClickListener(new ChatBottomBar.OnChatBottomMenuClickListener() {
            @Override
            public void onMenuClick(int menu) {
                // Menu codes 1000 to 1007 map to fixed actions. Any code not listed, 1005
                // included, goes to the onOtherMenuClick hook.
                if (menu == 1000) {
                    onPickImageVideoClick();
                } else if (menu == 1001) {
                    onCallMenuClick(true);
                } else if (menu == 1002) {
                    onCallMenuClick(false);
                } else if (menu == 1003) {
                    onFileMenuClick();
                } else if (menu == 1004) {
                    openCollectList();
                } else if (menu == 1007) {
                    // The pay password check only reports to onPayPasswordChecked, which does
                    // nothing unless a subclass overrides it.
                    checkPayPassword();
                } else if (menu == 1006) {
                    TranslateSettingActivity.start(ChatActivity.this, chatId);
                } else {
                    onOtherMenuClick();
                }
            }
        });
        click(mBinding.mergeForwardTv, this::onMergeForwardClick);
        click(mBinding.singleForwardTv, this::onSingleForwardClick);
        click(mBinding.deleteTv, this::onMultiDeleteClick);
        mBinding.chatBottomBar.setOnSendListener(new ChatBottomBar.OnSendListener() {
            @Override
            public void onQuoteCanceled() {
                quoteMsg = null;
            }

            @Override
            public void onVoiceRecorded(String path) {
                // Every send path checks isChatAvailable first. A recording whose file does not
                // exist is dropped without a message.
                if (!isChatAvailable()) {
                    return;
                }
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        VoiceMsgContent msgContent = VoiceMsgContent.obtain(file.getPath());
                        // The second argument is 1 for group chats and 0 for single chats, the
                        // same as in every other message factory call here.
                        MsgBean message = MsgBean.obtainVoiceMsg(chatId, isGroup ? 1 : 0, msgContent);
                        sendMediaMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStickersSearch() {
                showStickersSearch();
            }

            @Override
            public void onExtraAction() {
                onBottomBarExtraAction();
            }

            @Override
            public void onSendText(String text, ArrayList<HashMap<String, Object>> atUsers) {
                // Text that is only whitespace shows a toast. Text with content is sent as typed,
                // without trimming.
                if (TextUtils.isEmpty(text.trim())) {
                    ToastUtils.showResource(R.string.chat_message_toast_empty);
                    return;
                }
                sendTextMsg(text, atUsers);
            }

            @Override
            public void onSendStickers(StickersBean item) {
                if (item == null) {
                    return;
                }
                sendStickers(item);
            }
        });
        // Input is limited to 2000 characters.
        mBinding.chatBottomBar.setMaxLength(2000);
        mBinding.chatRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The oldest loaded message is the anchor for the next older page. With an empty
                // list, null is passed instead.
                if (msgList.size() > 0) {
                    loadMessages(false, msgList.get(0));
                } else {
                    loadMessages(false, null);
                }
            }
        });
        adapter.setOnMessageLongClickListener(new BaseMessageHolder.ItemLongClickListener() {
            @Override
            public void onContentLongClick(int type, View view, int position, BaseMessageHolder holder) {
                MsgBean messageBean = getMsgAt(position);
                // A message counts as sent unless its status is -1 or 1. Only sent messages get
                // options such as withdraw.
                boolean sent = messageBean != null && messageBean.getSendStatus() != -1 && messageBean.getSendStatus() != 1;
                boolean headsetOn = AudioRouteUtils.isHeadsetOn(ChatActivity.this);
                boolean stickersSet = messageBean != null && messageBean.getStickersMsgContent() != null
                        && messageBean.getStickersMsgContent().isStickersSet();
                // MessageMenuConfig is one shared instance, rebuilt on every long press from the
                // message's state. If it ends up with no items, no menu is shown.
                MessageMenuConfig.getInstance().begin(type, sent).addCopy().addForward().addDelete()
                        .addWithdraw(canWithdraw(messageBean, sent)).addQuote().addCollect().addMultiSelect()
                        .addLinks(hasLinks(messageBean)).addTranslate().addHideTranslate(isTranslationShown(messageBean))
                        .addCopyTranslate(hasTranslation(messageBean), isTranslationShown(messageBean)).addEarpiecePlay()
                        .addStickers(stickersSet).build();
                if (!MessageMenuConfig.getInstance().hasItems()) {
                    return;
                }
                MessageMenuPopUp menuPopUp = new MessageMenuPopUp(ChatActivity.this, type, messageBean.isMeSend,
                        isGroup, getGroupMemberRole(), headsetOn, keyboardHeight, holder);
                menuPopUp.setBubbleBgColor(Color.parseColor("#CC262728")).setArrowHeight(AutoSizeUtils.dp2px(ChatActivity.this, 9.0F))
                        .setArrowWidth(AutoSizeUtils.dp2px(ChatActivity.this, 18.0F));
                menuPopUp.setOnMenuClickListener(new MessageMenuPopUp.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(BaseMessageHolder menuHolder, int action) {
                        // Multi-select is handled before the message is fetched again, and it
                        // switches the whole screen into selection mode.
                        if (action == MessageMenuConfig.MULTI_SELECT) {
                            adapter.enterMultiSelect(position);
                            KeyboardUtils.hideSoftInputByToggle(ChatActivity.this);
                            setMultiSelectMode(true);
                            return;
                        }
                        LogUtils.dTag("ChatActivity", "onMenuClick:-------> " + position + "   action:  " + action);
                        // The message is fetched again by position when an item is chosen, and
                        // nothing happens if that position is now out of range.
                        MsgBean target = getMsgAt(position);
                        if (target == null) {
                            return;
                        }
                        switch (action) {
                            case MessageMenuConfig.COPY:
                                ClipboardUtils.copyText(menuHolder.getTextContent());
                                break;
                            case MessageMenuConfig.FORWARD:
                                openContactsForSingle(target);
                                break;
                            case MessageMenuConfig.DELETE:
                                showDeleteConfirm(false, target, null);
                                break;
                            case MessageMenuConfig.WITHDRAW: {
                                MessageWithdrawConfirmPopup popup = new MessageWithdrawConfirmPopup(ChatActivity.this);
                                new PopupBuilder.Builder(ChatActivity.this).destroyOnDismiss(false).asCustom(popup).show();
                                popup.setOnConfirmClickListener(new MessageWithdrawConfirmPopup.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        withdrawMessage(target);
                                    }
                                });
                                break;
                            }
                            // Quoting stores the message in quoteMsg. The shown name is the group
                            // sender, the user's own nickname, or chatName, and the preview text
                            // depends on the type. Types not listed leave the text empty.
                            case MessageMenuConfig.QUOTE: {
                                quoteMsg = target;
                                String quoteContent = "";
                                String fromNickName;
                                if (isGroup) {
                                    fromNickName = target.getFromNickName();
                                } else if (target.isMeSend()) {
                                    fromNickName = userInfo == null ? "" : userInfo.getNickname();
                                } else {
                                    fromNickName = chatName;
                                }
                                switch (quoteMsg.getMessageType()) {
                                    case MsgBean.TYPE_TEXT:
                                    case 10:
                                        quoteContent = MessageContentHelper.getQuoteText(quoteMsg, true);
                                        break;
                                    case MsgBean.TYPE_IMAGE:
                                        quoteContent = getString(R.string.chat_quote_content_image);
                                        break;
                                    case MsgBean.TYPE_VIDEO:
                                        quoteContent = getString(R.string.chat_quote_content_video);
                                        break;
                                    case 3: {
                                        String address = MessageContentHelper.getGeoAddress(quoteMsg);
                                        quoteContent = getString(R.string.chat_quote_content_geo) + address;
                                        break;
                                    }
                                    case MsgBean.TYPE_VOICE:
                                        quoteContent = getString(R.string.chat_quote_content_voice);
                                        break;
                                    case MsgBean.TYPE_FILE: {
                                        Pair<String, Long> pair = MessageContentHelper.getFileNamePair(quoteMsg);
                                        quoteContent = getString(R.string.chat_quote_content_file) + pair.first;
                                        break;
                                    }
                                    case 6: {
                                        Pair<String, String> pair = MessageContentHelper.getCardPair(quoteMsg, false);
                                        quoteContent = getString(R.string.chat_quote_content_card) + pair.second;
                                        break;
                                    }
                                    case MsgBean.TYPE_STICKERS:
                                    case MsgBean.TYPE_GAME_STICKERS:
                                        quoteContent = getString(R.string.chat_quote_content_stickers);
                                        break;
                                    case MsgBean.TYPE_MERGE_FORWARD:
                                        quoteContent = getString(R.string.chat_quote_content_forward);
                                        break;
                                    default:
                                        break;
                                }
                                mBinding.chatBottomBar.showQuote(fromNickName, quoteContent);
                                // Posting to the quote view defers the layout-dependent text
                                // formatting until the view has been laid out.
                                if (mBinding.chatBottomBar.getQuoteContent() != null) {
                                    String content = quoteContent;
                                    mBinding.chatBottomBar.getQuoteContent().post(() ->
                                            MessageContentHelper.showQuoteContent(mBinding.chatBottomBar.getQuoteContent(), content, "", 6));
                                }
                                break;
                            }
                            case MessageMenuConfig.COLLECT:
                                collectMessage(target);
                                break;
                            case MessageMenuConfig.LINKS:
                                showMessageLinks(target);
                                break;
                            case MessageMenuConfig.TRANSLATE:
                                translateMessage(target);
                                break;
                            case MessageMenuConfig.HIDE_TRANSLATE:
                                hideTranslation(target);
                                break;
                            case MessageMenuConfig.COPY_TRANSLATE:
                                ClipboardUtils.copyText(menuHolder.getTranslateText());
                                break;
                            case MessageMenuConfig.STICKERS_COLLECT:
                                collectStickerFromMsg(target);
                                break;
                            case MessageMenuConfig.STICKERS_PACKAGE:
                                openStickersPackage(target);
                                break;
                            case MessageMenuConfig.EARPIECE:
                                ToastUtils.show(getString(R.string.chat_message_menu_ear_tips));
                                // A toast is shown first and playback starts 2000 ms later through
                                // the earpiece (useSpeaker false), unless the activity is gone by
                                // then.
                                if (earHandler == null) {
                                    earHandler = new Handler(getMainLooper());
                                }
                                earHandler.postDelayed(() -> {
                                    if (!isFinishing() && !isDestroyed()) {
                                        playVoice(target, false);
                                    }
                                }, 2000L);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Touches on the list are turned off for 1000 ms while the menu opens, then turned
                // back on.
                mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(false);
                menuPopupBuilder.atView(view).isTouchThrough(true).isViewMode(true).asCustom(menuPopUp).show();
                mBinding.chatBottomBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(true);
                    }
                }, 1000L);
            }

            @Override
            public void onAvatarLongClick(View view, int position) {
                LogUtils.dTag("ChatActivity", "onAvatarLongClick:-------> " + position);
                MsgBean messageBean = getMsgAt(position);
                if (messageBean != null) {
                    onMessageAvatarLongClick(view, messageBean);
                }
            }
        });
        adapter.setOnMessageClickListener(new BaseMessageHolder.ItemClickListener() {
            @Override
            public void onItemClick(int position, int type, int action, boolean checked, String url) {
                LogUtils.dTag("ChatActivity",
                        "onMsgClick:-------> " + position + "------------------>" + type + "------------------>" + action);
                MsgBean messageBean = getMsgAt(position);
                if (messageBean == null) {
                    return;
                }
                switch (action) {
                    case 0:
                        // Images, videos and type 500 fall through to the preview. Voice, file,
                        // card, types 14 and 16, and merge forward each have their own branch, and
                        // any other type does nothing.
                        if (type != MsgBean.TYPE_IMAGE && type != MsgBean.TYPE_VIDEO) {
                            if (type == MsgBean.TYPE_VOICE) {
                                playVoice(messageBean, true);
                                break;
                            }
                            if (type == MsgBean.TYPE_FILE) {
                                if (messageBean.getFilePath() != null) {
                                    openFileMsg(messageBean);
                                }
                                break;
                            }
                            // Card taps are ignored while multi-select is active.
                            if (type == ChatListAdapter.TYPE_CARD) {
                                if (!adapter.isMultiSelectMode()) {
                                    onCardMessageClick(messageBean);
                                }
                                break;
                            }
                            if (type == 14) {
                                openRedPacket(messageBean);
                                break;
                            }
                            if (type == 16) {
                                onSpecialMessageClick(messageBean);
                                break;
                            }
                            if (type == MsgBean.TYPE_MERGE_FORWARD) {
                                openForwardDetail(messageBean);
                                break;
                            }
                            if (type != 500) {
                                break;
                            }
                        }
                        previewImageMessage(type, messageBean);
                        break;
                    // Action 1 asks before resending. Confirming runs resendMessage on the same
                    // message object.
                    case 1: {
                        MessageResendConfirmPopup popup = new MessageResendConfirmPopup(ChatActivity.this);
                        new PopupBuilder.Builder(ChatActivity.this).destroyOnDismiss(false).asCustom(popup).show();
                        popup.setOnConfirmClickListener(() -> resendMessage(messageBean));
                        break;
                    }
                    case 2:
                        markUploadChecked(messageBean);
                        break;
                    case 3:
                        updateSelection(messageBean, checked);
                        break;
                    case 4:
                        onAvatarClick(messageBean);
                        break;
                    case 5:
                        getGroupMemberRole();
                        break;
                    case 6:
                        ChatLinkActivity.startForMessage(ActivityUtils.getTopActivity(), 1, url, messageBean.getFp());
                        break;
                    // For a failed message of your own, action 8 re-enters this method with action
                    // 1 (resend confirm) and type -1. Any other message is translated.
                    case 8:
                        if (messageBean.isMeSend() && messageBean.getSendStatus() == -1) {
                            onItemClick(position, -1, 1, false, null);
                            break;
                        }
                        translateMessage(messageBean);
                        break;
                    case 9: {
                        // Opens the activity config only when the subclass reports scores. The
                        // first long of the pair is passed on.
                        Pair<Boolean, Pair<Long, Long>> pair = getGroupActiveScore();
                        if (pair.first) {
                            GroupActiveConfigActivity.start(ChatActivity.this, pair.second.first);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        adapter.setOnUnreadMessageListener(new BaseMessageHolder.OnUnreadListener() {
            @Override
            public void onUnread(String key) {
                // Each key is kept once, and the report loop collects it.
                if (!unreadKeys.contains(key)) {
                    unreadKeys.add(key);
                }
            }
        });
        adapter.setOnGameMsgListener(gameStickerListener);
        mBinding.chatRefresh.setNestedScrollingEnabled(false);
        mBinding.chatRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The canScrollVertically value is overwritten just below, so the last-visible
                // check decides. With 50 rows and row 49 visible, the list counts as at the bottom
                // and the jump button is hidden.
                atBottom = mBinding.chatRv.canScrollVertically(1);
                if (layoutManager.findLastVisibleItemPosition() != adapter.getItemCount() - 1) {
                    atBottom = false;
                    mBinding.scrollBottomIv.setVisibility(View.VISIBLE);
                } else {
                    atBottom = true;
                    mBinding.scrollBottomIv.setVisibility(View.GONE);
                }
            }
        });
        click(mBinding.scrollBottomIv, this::onScrollBottomClick);
        adapter.setOnMultiSelectCountChangeListener((count, noneSelected) -> setMultiSelectCountText(count, noneSelected));
        // Registered after the adapter exists, because the receiver adds rows to it.
        AppSession.getInstance().addMessageReceiver(chatId, chatMessageListener);
        loadScheduleDelete();
        click(mBinding.btLinkAdd, this::onLinkAddClick);
        click(mBinding.btLinkSetting, this::onLinkSettingClick);
        click(mBinding.tvMultiple, this::onMultipleClick);
        if (linkAreaEnabled) {
            loadChatLinks();
        }
        // Each of these three events rebuilds the bottom bar menus and then re-applies the current
        // multi-select visibility to the header, bottom bar and panels.
        EventBus.get().with("updateChatUpFile").observe(this, event -> {
            mBinding.chatBottomBar.refreshMenus();
            setMultiSelectMode(multiSelectMode);
        });
        EventBus.get().with("translate_switch").observe(this, event -> {
            mBinding.chatBottomBar.refreshMenus();
            setMultiSelectMode(multiSelectMode);
        });
        EventBus.get().with("showRedPack").observe(this, event -> {
            mBinding.chatBottomBar.refreshMenus();
            setMultiSelectMode(multiSelectMode);
        });
        // The event carries a chat id. onTranslateConfigUpdated ignores ids for other chats.
        EventBus.get().with("updateChatSendTranslateConfig", String.class).observe(this, id -> onTranslateConfigUpdated(id));
        MediaUploadManager.getInstance().setProgressListener(chatId, msg -> refreshMsgItem(msg));
    }

    /**
     * On success the sticker is also added to the local collected store, so the sticker picker
     * shows it without reloading.
     */
    public final void collectSticker(StickersBean item) {
        HttpRequest.post(
                this,
                new StickersCollectAddApi()
                        .setUserUid(userUid)
                        .setStickersKey(item.getStickersKey())
                        .setContentUrl(item.getContentUrl())
                        .setThumbUrl(item.getThumbUrl())
                        .setWidth(item.getWidth())
                        .setHeight(item.getHeight())
                        .setSize(item.getSize()),
                new HttpCallback<HttpData<String>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        StickersStoreHelper.getInstance().addCollected(item);
                        ToastUtils.showResource(R.string.chat_link_toast_add_success);
                    }
                }
        );
    }

    public void onAtSelected(MessageAtPickerPopup.AtUser user) {
        if (user == null) return;
        mBinding.chatBottomBar.insertAtUser(user.getNickname(), user.getUid(), false);
    }

    /**
     * The diff runs on an IO thread against a copy of the old list. On the main thread, fpMap,
     * msgList and the adapter are then updated together. newList itself is changed: text messages
     * with empty or unreadable content are removed from it.
     */
    public void updateMessageList(List<MsgBean> newList) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Pair<Boolean, DiffUtil.DiffResult>>() {
            private final Map<String, String> newFps = new HashMap<>();

            @Override
            public void onSuccess(Pair<Boolean, DiffUtil.DiffResult> result) {
                fpMap.clear();
                fpMap.putAll(newFps);
                msgList.clear();
                msgList.addAll(newList);
                result.second.dispatchUpdatesTo(adapter);
                if (result.first && !msgList.isEmpty()) {
                    mBinding.chatRv.scrollToPosition(msgList.size() - 1);
                }
            }

            @Override
            public Pair<Boolean, DiffUtil.DiffResult> doInBackground() {
                // Keep following the bottom only if the list was empty or its last row was
                // visible. For example, with 30 rows and row 29 visible, the list scrolls to the
                // new last row after the update.
                boolean scrollToBottom = msgList.isEmpty()
                        || ((LinearLayoutManager) mBinding.chatRv.getLayoutManager()).findLastVisibleItemPosition() == msgList.size() - 1;
                List<MsgBean> oldList = new CopyOnWriteArrayList<>(msgList);
                List<MsgBean> emptyTextList = new ArrayList<>(newList.size());
                // Each fp in the new list is recorded once, however often it appears.
                for (int i = newList.size() - 1; i >= 0; i--) {
                    if (!newFps.containsKey(newList.get(i).getFp())) {
                        newFps.put(newList.get(i).getFp(), "1");
                    }
                    if (newList.get(i).getMessageType() == MsgBean.TYPE_TEXT) {
                        MsgBean.TxtContent content = new Gson().fromJson(newList.get(i).getContent(), MsgBean.TxtContent.class);
                        if (content == null || TextUtils.isEmpty(content.getmContent())) {
                            emptyTextList.add(newList.get(i));
                        }
                    }
                }
                if (emptyTextList.size() > 0) {
                    for (MsgBean msg : emptyTextList) {
                        newList.remove(msg);
                    }
                }
                // The diff runs against a snapshot of the old list, with move detection on. The
                // list and the dedupe map are swapped in onSuccess on the main thread, just before
                // the updates are dispatched.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatListDiffCallBack(oldList, newList), true);
                // The scroll flag is worked out before the swap, because after the swap the old
                // last-visible position can no longer be compared.
                return new Pair<>(scrollToBottom, diffResult);
            }
        });
    }

    /**
     * Only an OK result from the forward picker leaves multi-select mode.
     */
    private void onContactsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            releaseMultiSelect();
        }
    }

    private void previewImages(MsgBean messageBean, List<MsgBean> list) {
        List<PreviewItem> previewItems = new ArrayList<>();
        for (MsgBean item : list) {
            Pair<String, String> pair = MessageContentHelper.getMediaUrlPair(item);
            boolean isVideo = item.getMessageType() == MsgBean.TYPE_VIDEO;
            // Each preview entry gets the thumbnail's full URL plus the second value of the media
            // URL pair. Only video messages are marked as video.
            previewItems.add(new PreviewItem(MessageContentHelper.getFullUrl(item.getThumbPath()), pair.second, isVideo));
        }
        // When the tapped message is not in the loaded media list, the preview starts at the first
        // item.
        MediaPreviewer.preview(this, previewItems, list.indexOf(messageBean) < 0 ? 0 : list.indexOf(messageBean));
    }

    /**
     * Base chats report no activity score. The pair's second value is null here, so callers check
     * first.
     */
    public Pair<Boolean, Pair<Long, Long>> getGroupActiveScore() {
        return new Pair<>(Boolean.FALSE, null);
    }

    /**
     * Toggles playback. A message that is playing is stopped. Otherwise playback starts, its
     * progress is written to the message and the row is refreshed on each tick. When it finishes,
     * a received message is set to status 4 and read, and saved.
     */
    public final void playVoice(MsgBean msg, boolean useSpeaker) {
        if (msg.isPlay()) {
            VoicePlayer.getInstance().stop();
            msg.setPlay(false);
        } else {
            Pair<String, String> pair = MessageContentHelper.getMediaUrlPair(msg);
            msg.setPlay(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onStart(String id) {
                    msg.setProgress(0L);
                    msg.setPlay(true);
                    refreshMsgItem(msg);
                }

                @Override
                public void onProgress(String id, int progress) {
                    msg.setProgress(progress);
                    refreshMsgItem(msg);
                }

                @Override
                public void onComplete(String id) {
                    msg.setPlay(false);
                    if (!msg.isMeSend()) {
                        msg.setSendStatus(4);
                        msg.setIsRead(1);
                        MessageDbManager.getInstance().saveMessage(msg, chatId);
                    }
                    refreshMsgItem(msg);
                }
            }, msg.getFp(), pair.second, this, useSpeaker);
            // Playing a voice message adds its key to the unread report once, whether or not
            // playback finishes.
            String unreadKey = msg.getsMsgId() + "_" + msg.getFromRealUid() + "_" + msg.getFp();
            if (!unreadKeys.contains(unreadKey)) {
                unreadKeys.add(unreadKey);
            }
        }
        LogUtils.dTag("ChatActivity", "\u66f4\u65b0\u8bed\u97f3\u6d88\u606f\u72b6\u6001: ----->" + msg);
        refreshMsgItem(msg);
    }

    /**
     * stopScroll cancels any fling in progress before the jump. The highlight is applied after the
     * delay, once the row is laid out.
     */
    public final void scrollToMessage(int position, long delayMillis) {
        mBinding.chatRv.stopScroll();
        mBinding.chatRv.scrollToPosition(position);
        mBinding.chatRv.postDelayed(() -> highlightPosition(position), delayMillis);
    }

    public final void startScheduleDeleteMode() {
        LogUtils.dTag("ChatActivity", "startScheduleDelete");
        scheduleDeleteEnabled = true;
    }

    private void onChatLinkItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        ChatLinkRvAdapter.LinkItem item = chatLinkAdapter.getItemOrNull(position);
        if (item != null) {
            onChatLinkItemSelected(position, item);
        }
    }

    /**
     * A failure is passed to HttpExceptionHandler with false. A response with no data is ignored.
     */
    public final void checkPayPassword() {
        HttpRequest.post(this, new HasPayPasswordApi(UserManager.getInstance().getUserInfo().getUserUid()),
                new HttpCallback<HttpData<Boolean>>(new TypeReference<>()) {
                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e, false);
                    }

                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data != null && data.getData() != null) {
                            onPayPasswordChecked(data.getData());
                        }
                    }
                });
    }

    public void dismissQuitPopup() {
        if (quitTipsPopup != null) {
            quitTipsPopup.dismiss();
            quitTipsPopup = null;
        }
    }

    private void onMultiDeleteResult(List<String> fpList, boolean success) {
        if (success) {
            // On success each fp is removed on its own, each time with a full refresh, and then
            // multi-select ends. On failure the selection is kept.
            for (String fp : fpList) {
                removeMsgByFp(fp);
            }
            releaseMultiSelect();
        } else {
            ToastUtils.showResource(R.string.chat_message_toast_delete_fail);
        }
        hideDialog();
    }

    public final void openFileMsg(MsgBean messageBean) {
        // Status -1 offers a re-upload that resends the same message. Status 1 does nothing. Every
        // other status opens the file detail screen.
        if (messageBean.getSendStatus() == -1) {
            FileReUploadPop pop = new FileReUploadPop(this)
                    .setOnReUploadListener(new FileReUploadPop.OnReUploadListener() {
                        @Override
                        public void onReUpload() {
                            resendMessage(messageBean);
                        }
                    });
            new PopupBuilder.Builder(this)
                    .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                    .destroyOnDismiss(false)
                    .isDarkTheme(UiModeUtil.isDarkMode(this))
                    .asCustom(pop)
                    .show();
        } else if (messageBean.getSendStatus() != 1) {
            Intent intent = new Intent(this, FileDetailActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("msgFp", messageBean.getFp());
            intent.putExtra("isGroup", isGroup);
            startActivity(intent);
        }
    }

    public final void showMessageLinks(MsgBean messageBean) {
        // A message with no URL list does nothing. Otherwise only text types list their URLs, and
        // picking one opens the link editor prefilled with that URL.
        if (messageBean.getTextMsgContent().getUrls() == null) {
            return;
        }
        if (messageBean.getMessageType() == MsgBean.TYPE_TEXT || messageBean.getMessageType() == 10) {
            List<String> urls = messageBean.getTextMsgContent().getUrls();
            String[] items = urls.toArray(new String[urls.size()]);
            new PopupBuilder.Builder(this).moveUpToKeyboard(true).asBottomList("", items, null, -1, new BottomListSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    showChatLinkPopup(null, text);
                }
            }, com.torratix.base.R.layout.pop_bottom_list, com.torratix.base.R.layout.pop_bottom_list_item).show();
        }
    }

    private void onHeaderBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void collectMessage(MsgBean msg) {
        CollectAddApi api = new CollectAddApi();
        // The server is told the chat type as "GROUP_CHAT" or "SINGLE_CHAT". Only a true result
        // counts as success.
        HttpRequest.post(this,
                api.setUserUid(userInfo == null ? "" : userInfo.getUserUid()).setSmsgId(msg.getsMsgId())
                        .setChatType(isGroup ? "GROUP_CHAT" : "SINGLE_CHAT"),
                new HttpCallback<HttpData<Boolean>>(new TypeReference<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data.getData() != null && data.getData()) {
                            ToastUtils.showResource(R.string.chat_toast_collect_success);
                        } else {
                            ToastUtils.showResource(R.string.common_operate_fail);
                        }
                    }
                });
    }

    public final void updateConversationRead(ConversationEntity conversationEntity) {
        AppSession.getInstance().updateConversation(conversationEntity, 0, true, new ConversationUpdateCallback() {
            @Override
            public void onFail(int code, String message) {
            }

            @Override
            public void onSuccess(ConversationEntity entity) {
            }
        });
    }

    public final void releaseMultiSelect() {
        // Does nothing unless the adapter is in multi-select, so calling it twice is harmless.
        if (adapter.isMultiSelectMode()) {
            adapter.exitMultiSelect();
            setMultiSelectMode(false);
        }
    }

    public void translateMessage(MsgBean messageBean) {
        // A translation that exists but is hidden is shown again by setting status 2, with no new
        // request.
        if (hasTranslation(messageBean) && !isTranslationShown(messageBean)) {
            messageBean.setTranslateStatus(2);
        } else {
            TranslateEntity autoTranslateSetting = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
            // With no per-chat auto setting, the stored default config (key
            // "TranslateDefaultConfig_" + userUid) is saved as the chat's setting. If there is
            // none, the user is sent to the settings screen instead.
            if (autoTranslateSetting == null) {
                String defaultConfig = SpUtils.getPreferences().getString("TranslateDefaultConfig_" + userUid, "");
                if (TextUtils.isEmpty(defaultConfig)) {
                    ToastUtils.show(getString(R.string.chat_translate_setting_tips2));
                    TranslateSettingActivity.start(this, chatId);
                    return;
                }
                DefaultTranslateConfigBean configBean = new Gson().fromJson(defaultConfig, DefaultTranslateConfigBean.class);
                TranslateModifyRvAdapter.TranslateItem channel = new TranslateModifyRvAdapter.TranslateItem();
                channel.setName(configBean.getReceiveChannelName());
                channel.setCode(configBean.getReceiveChannel());
                TranslateModifyRvAdapter.TranslateItem language = new TranslateModifyRvAdapter.TranslateItem();
                language.setName(configBean.getReceiveTargetLangName());
                language.setCode(configBean.getReceiveTargetLang());
                saveAutoTranslateSetting(channel, language);
            }
            // The local variable stays null after the default has been saved, so that path skips
            // this name check and goes on to translate.
            if (autoTranslateSetting != null && TextUtils.isEmpty(autoTranslateSetting.getTranslateLanguageName())) {
                ToastUtils.show(getString(R.string.chat_translate_setting_tips1_1));
                TranslateSettingActivity.start(this, chatId);
                return;
            }
            TranslateCacheManager.getInstance().translateMessage(userUid, chatId, messageBean, false, false);
        }
        refreshMsgItem(messageBean);
    }

    /**
     * The loading dialog covers the background pass, which creates video thumbnails. Messages are
     * then built and sent in order on the main thread.
     */
    public final void sendLocalMedia(ArrayList<LocalMedia> mediaList) {
        if (!isChatAvailable()) {
            return;
        }
        showLoadingDialog("");
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideDialog();
                for (int i = 0; i < mediaList.size(); i++) {
                    LocalMedia media = mediaList.get(i);
                    if (media.getMimeType().contains("image")) {
                        File file = MediaPicker.getMediaFile(getApplicationContext(), media);
                        if (file == null) {
                            // An item with a missing file or thumbnail is skipped; later items in
                            // the selection are still sent.
                            continue;
                        }
                        // An image the size checker rejects is sent as a file message instead of
                        // an image.
                        if (MediaSizeChecker.isImageOversize(media, file.length())) {
                            FileMsgContent msgContent = FileMsgContent.obtain(file.getPath());
                            MsgBean message = MsgBean.obtainFileMsg(chatId, isGroup ? 1 : 0, msgContent);
                            sendMediaMessage(message);
                        } else {
                            ImageMsgContent msgContent = ImageMsgContent.obtain(file.getPath(), null);
                            MsgBean message = MsgBean.obtainImageMsg(chatId, isGroup ? 1 : 0, msgContent);
                            sendMediaMessage(message);
                        }
                    } else if (media.getMimeType().contains("video")) {
                        File file = MediaPicker.getMediaFile(getApplicationContext(), media);
                        if (file == null) {
                            continue;
                        }
                        // Videos follow the same rule. A video small enough to send as video is
                        // skipped if no thumbnail could be made for it.
                        if (MediaSizeChecker.isVideoOversize(file.length())) {
                            FileMsgContent msgContent = FileMsgContent.obtain(file.getPath());
                            MsgBean message = MsgBean.obtainFileMsg(chatId, isGroup ? 1 : 0, msgContent);
                            sendMediaMessage(message);
                        } else {
                            String videoThumbnailPath = media.getVideoThumbnailPath();
                            if (TextUtils.isEmpty(videoThumbnailPath)) {
                                continue;
                            }
                            VideoMsgContent msgContent = VideoMsgContent.obtain(file.getPath(), videoThumbnailPath);
                            MsgBean message = MsgBean.obtainVideoMsg(chatId, isGroup ? 1 : 0, msgContent);
                            sendMediaMessage(message);
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideDialog();
            }

            @Override
            public void onCancel() {
                hideDialog();
            }

            @Override
            public Void doInBackground() {
                // 预先为视频生成缩略图
                for (int i = 0; i < mediaList.size(); i++) {
                    LocalMedia media = mediaList.get(i);
                    if (media.getMimeType().contains("video")) {
                        File file = MediaPicker.getMediaFile(getApplicationContext(), media);
                        // Thumbnails are only made for videos that will be sent as video, which is
                        // the same size test used in onSuccess.
                        if (file != null && !MediaSizeChecker.isVideoOversize(file.length())) {
                            File thumbnail = MediaPicker.createVideoThumbnail(getApplicationContext(), file);
                            if (thumbnail != null) {
                                media.setVideoThumbnailPath(thumbnail.getPath());
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    private void onRightIconClick(View view) {
        onHeaderRightAction();
    }

    public final void resendMessage(MsgBean messageBean) {
        int messageType = messageBean.getMessageType();
        // Type 10 and TEXT resend through sendText. Stickers, merge forwards, game stickers and
        // types 3 and 6 are sent again as new messages. Media types go through resendMediaMessage.
        // Any other type is not resent.
        if (messageType != 10) {
            if (messageType == MsgBean.TYPE_STICKERS || messageType == MsgBean.TYPE_MERGE_FORWARD || messageType == MsgBean.TYPE_GAME_STICKERS) {
                resendAsNew(messageBean);
                return;
            }
            switch (messageType) {
                case MsgBean.TYPE_TEXT:
                    break;
                case MsgBean.TYPE_IMAGE:
                case MsgBean.TYPE_VIDEO:
                case MsgBean.TYPE_VOICE:
                case MsgBean.TYPE_FILE:
                    resendMediaMessage(messageBean);
                    return;
                case 3:
                case 6:
                    resendAsNew(messageBean);
                    return;
                default:
                    return;
            }
        }
        sendText(null, null, messageBean, true);
    }

    public final void sendText(String text, ArrayList<HashMap<String, Object>> atUsers, MsgBean messageBean, boolean resend) {
        // A resend removes the old row first, and the send callbacks add it back. With
        // auto-translate on and a translate status other than 2, the message is reset to sending,
        // timestamped now, and held as pending until translated.
        if (resend) {
            removeMsgByFp(messageBean.getFp());
            if (isAutoTranslateOn() && messageBean.getTranslateStatus() != 2) {
                messageBean.setSendStatus(1);
                messageBean.setLocalSendTime(ServerTime.now());
                messageBean.setTranslateStatus(1);
                TranslateCacheManager.getInstance().putPending(messageBean.getFp(), messageBean);
                AppSession.getInstance().sendPendingMessage(messageBean);
            } else {
                AppSession.getInstance().resendMessage(messageBean);
            }
        } else {
            // 先去掉@内容再过滤文本，之后把@内容插回原位置
            Iterator<HashMap<String, Object>> iterator = atUsers.iterator();
            // Each mention's span is removed from the text before filtering, then put back. For
            // example, "hi @Ann ok" with start 3 and end 7 becomes "hi  ok", and inserting the
            // name at 3 gives "hi " + name + " ok".
            String plainText = text;
            while (iterator.hasNext()) {
                HashMap<String, Object> map = iterator.next();
                int start = (Integer) map.get("start");
                int end = (Integer) map.get("end");
                try {
                    plainText = plainText.replace(text.substring(start, end), "");
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            String filteredText = TextFilter.filter(plainText);
            StringBuilder builder = new StringBuilder(filteredText);
            for (HashMap<String, Object> map : atUsers) {
                int start = (Integer) map.get("start");
                String name = (String) map.get("name");
                // Insert offsets come from the original text and are capped at the builder's
                // length, so if filtering shortens the text a name cannot go past its end.
                builder.insert(Math.min(start, builder.length()), name);
            }
            TextMsgContent msgContent = TextMsgContent.obtain(builder.toString(), atUsers);
            MsgBean message = MsgBean.obtainTextMsg(chatId, isGroup ? 1 : 0, msgContent);
            // The quote is linked by the quoted message's server id.
            if (quoteMsg != null) {
                message.setQuoteID(quoteMsg.getsMsgId());
            }
            // With auto-translate on, the new message starts with translate status 1 and is held
            // as pending under its fp before sending.
            if (isAutoTranslateOn()) {
                message.setTranslateStatus(1);
                TranslateCacheManager.getInstance().putPending(message.getFp(), message);
                AppSession.getInstance().sendPendingMessage(message);
            } else {
                AppSession.getInstance().sendMessage(message);
            }
        }
    }

    public final void sendTextMsg(String text, ArrayList<HashMap<String, Object>> atUsers) {
        if (!isChatAvailable()) {
            return;
        }
        sendText(text, atUsers, null, false);
        // The input and the quote bar are cleared after sending. The quoteMsg field is cleared
        // only through the bar's cancel callback.
        mBinding.chatBottomBar.clearInput();
        mBinding.chatBottomBar.clearQuote();
    }

    public final void openStickersPackage(MsgBean messageBean) {
        StickersPackageActivity.start(this, chatId, messageBean.getStickersMsgContent().getId());
    }

    public void onPickImageVideoClick() {
        checkUserAuthority(param -> onImageVideoAuthorized(param), "UPIMAGEVIDEOFILE");
    }

    public final void sendMessage(MsgBean message) {
        prepareMessage(message);
        AppSession.getInstance().sendMessage(message);
    }

    public final void markUploadChecked(MsgBean messageBean) {
        if (messageBean != null && messageBean.isMeSend()) {
            messageBean.getUploadFileStatus();
        }
    }

    private void onChatLinkSaved(ChatLinkGetListApi.ChatLinkDTO dto) {
        if (dto == null) {
            return;
        }
        // An existing entry is found with indexOf, that is LinkItem.equals, and replaced in place.
        // Otherwise the saved link is added at the end.
        ChatLinkRvAdapter.LinkItem item = new ChatLinkRvAdapter.LinkItem(dto);
        int index = chatLinks.indexOf(item);
        if (index >= 0) {
            chatLinks.set(index, item);
        } else {
            chatLinks.add(item);
        }
        chatLinkAdapter.notifyDataSetChanged();
        refreshLinksPopup();
    }

    public boolean hasTranslation(MsgBean messageBean) {
        // Messages you sent use the real-show translation text, and received ones use the local
        // translation text. Both require a text type with text content.
        if (messageBean.isMeSend()) {
            return isTextMessage(messageBean) && messageBean.getTextMsgContent() != null
                    && !TextUtils.isEmpty(messageBean.getTextMsgContent().getRealShowTranslate());
        } else {
            return isTextMessage(messageBean) && messageBean.getTextMsgContent() != null
                    && !TextUtils.isEmpty(messageBean.getTextMsgContent().getTranslateLocal());
        }
    }

    public void locateMessage(String targetFp, long localSendTime, int action) {
        // Searches the loaded list first. Action 1 looks for the first marked text message after
        // the target, while actions 2 and 3 look for the target itself. Any other action never
        // matches, so it always falls through to queryMessages.
        synchronized (adapter) {
            int position = 0;
            boolean targetFound = false;
            while (true) {
                if (position >= msgList.size()) {
                    // Reaching the end without a match sets -1, which sends the search to the
                    // database below.
                    position = -1;
                    break;
                }
                MsgBean msg = msgList.get(position);
                if (action == 1) {
                    if (targetFound) {
                        if (msg.getMessageType() == MsgBean.TYPE_TEXT && MessageMarkChecker.isMarked(msg)) {
                            break;
                        }
                    } else if (msg.getFp().equals(targetFp)) {
                        targetFound = true;
                    }
                } else if ((action == 2 || action == 3) && msg.getFp().equals(targetFp)) {
                    break;
                }
                position++;
            }
            if (position != -1 && position < adapter.getItemCount()) {
                if (action == 2) {
                    // Action 2 inserts the subclass placeholder right after the target row before
                    // scrolling to it.
                    MsgBean placeholder = createPlaceholderMsg();
                    msgList.add(position + 1, placeholder);
                    adapter.notifyDataSetChanged();
                }
                scrollToMessage(position, 500L);
            } else {
                // A target not in the loaded list is fetched from the database, which then
                // replaces the whole list.
                queryMessages(chatId, targetFp, localSendTime, action);
            }
        }
    }

    private void onScheduleDeleteClick(View view) {
        showScheduleDeleteMenu();
    }

    public final void showDeleteChatLink(ChatLinkRvAdapter.LinkItem item) {
        // The add and setting entries carry no link, so they cannot be deleted.
        if (item.getLink() == null) return;
        CustomRightBluePopup popup = new CustomRightBluePopup(
                this,
                StringUtils.getString(R.string.chat_message_menu_delete),
                StringUtils.getString(R.string.chat_link_tv_delete),
                StringUtils.getString(R.string.chat_link_tv_delete_tips));
        popup.setOnConfirmClickListener(() -> deleteChatLink(item));
        new PopupBuilder.Builder(this).destroyOnDismiss(false).isViewMode(true).asCustom(popup).show();
    }

    public final void forwardSelected(boolean mergeMsg) {
        ArrayList<String> fpList = new ArrayList<>();
        for (MsgBean msg : adapter.getSelectedMessages()) {
            // Only messages that were sent and are of a forwardable type are kept. For example, if
            // 5 are selected and one failed, 4 fps remain and the tip popup is shown; confirming
            // it forwards those 4.
            if (isSendSucceeded(msg) && isForwardableType(msg)) {
                fpList.add(msg.getFp());
            }
        }
        if (fpList.size() != adapter.getSelectedMessages().size()) {
            ForwardHasNotSupportTipsPopup forwardHasNotSupportTipsPopup = new ForwardHasNotSupportTipsPopup(this);
            new PopupBuilder.Builder(this).destroyOnDismiss(false).asCustom(forwardHasNotSupportTipsPopup).show();
            forwardHasNotSupportTipsPopup.setOnConfirmClickListener(() -> openContactsForForward(fpList, mergeMsg));
            return;
        }
        openContactsForForward(fpList, mergeMsg);
    }

    public final void initRecycledViewPool() {
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        // The pool limit is set per view type, so common rows are reused instead of being inflated
        // again as the chat scrolls.
        pool.setMaxRecycledViews(0, 20);
        pool.setMaxRecycledViews(10, 20);
        pool.setMaxRecycledViews(1, 10);
        pool.setMaxRecycledViews(2, 5);
        pool.setMaxRecycledViews(3, 10);
        pool.setMaxRecycledViews(4, 15);
        pool.setMaxRecycledViews(5, 10);
        pool.setMaxRecycledViews(6, 8);
        pool.setMaxRecycledViews(8, 8);
        pool.setMaxRecycledViews(8, 8);
        pool.setMaxRecycledViews(9, 8);
        pool.setMaxRecycledViews(15, 8);
        pool.setMaxRecycledViews(12, 8);
        pool.setMaxRecycledViews(16, 8);
        pool.setMaxRecycledViews(18, 8);
        pool.setMaxRecycledViews(19, 20);
        pool.setMaxRecycledViews(20, 8);
        pool.setMaxRecycledViews(21, 8);
        pool.setMaxRecycledViews(500, 8);
        mBinding.chatRv.setRecycledViewPool(pool);
    }

    public final void setMultiSelectCountText(int size, boolean noneSelected) {
        mBinding.mergeForwardTv.setEnabled(!noneSelected);
        mBinding.singleForwardTv.setEnabled(!noneSelected);
        // The templates take the count. Forward buttons are enabled only when at least one message
        // is selected, while the delete button is always enabled.
        mBinding.mergeForwardTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_merge_forward_template, size));
        mBinding.singleForwardTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_single_forward_template, size));
        mBinding.deleteTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_delete_template, size));
    }

    public final void updateMsgContent(MsgBean msg) {
        // The same target check as updateSendStatus. The fields are copied onto the row's own
        // instance, which may be a different object from msg.
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(msg.getTargetId()) && !chatId.equals(msg.getTargetId()))
            return;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(msg.getFp())) {
                msgList.get(i).setContent(msg.getContent());
                msgList.get(i).setTextMsgContent(msg.getTextMsgContent());
                msgList.get(i).setTranslateStatus(msg.getTranslateStatus());
                if (adapter != null) {
                    int position = i;
                    runOnUiThread(() -> adapter.notifyItemChanged(position));
                }
                break;
            }
        }
    }

    public final void saveAutoTranslateSetting(TranslateModifyRvAdapter.TranslateItem channel, TranslateModifyRvAdapter.TranslateItem language) {
        TranslateEntity entity = new TranslateEntity();
        // A missing channel or language is stored as empty strings. The cache's setting for this
        // chat is refreshed right after.
        entity.setTranslateChannelCode(channel != null ? channel.getCode() : "");
        entity.setTranslateChannelName(channel != null ? channel.getName() : "");
        entity.setTranslateLanguageCode(language != null ? language.getCode() : "");
        entity.setTranslateLanguageName(language != null ? language.getName() : "");
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, entity);
        TranslateCacheManager.getInstance().refreshTranslateSetting(userUid, chatId);
    }

    public final void deleteChatLink(ChatLinkRvAdapter.LinkItem item) {
        showLoadingDialog("");
        AppSession.getInstance().deleteChatLink(chatId, item.getLink().getTagId(), isGroup, new ChatLinkCallback() {
            @Override
            public void onFail(int errCode, String errStr) {
                hideDialog();
                ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errCode, errStr));
            }

            @Override
            public void onSuccess(ChatLinkGetListApi.ChatLinkDTO data) {
                hideDialog();
                // The item is removed from the list only after the server confirms, and any open
                // settings popup is refreshed.
                chatLinks.remove(item);
                chatLinkAdapter.notifyDataSetChanged();
                refreshLinksPopup();
                ToastUtils.showResource(R.string.chat_link_toast_delete_success);
            }
        });
    }

    public void quitChat() {
        // Every chat except "100002" has its conversation removed. Then each activity whose simple
        // class name is not "MainActivity" is finished, including this one.
        if (!"100002".equals(chatId)) {
            if (isGroup) {
                AppSession.getInstance().removeGroupConversation(chatId);
            } else {
                AppSession.getInstance().removeSingleConversation(chatId);
            }
        }
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                continue;
            }
            activity.finish();
        }
    }

    public void doScheduleDelete(long deleteStartTime, long deleteDuration) {
        // -1 for either value means there is no schedule, and nothing is deleted.
        if (deleteStartTime != -1L && deleteDuration != -1L) {
            LogUtils.dTag("ChatActivity", "doRealScheduleDelete, deleteStartTime= " + deleteStartTime);
            LogUtils.dTag("ChatActivity", "doRealScheduleDelete, delete database success= " + AppSession.getInstance().deleteMessagesBefore(chatId, deleteStartTime));
            int lastDeletedIndex = -1;
            // Assumes msgList is in ascending time order. For times [10, 20, 30, 40] and a start
            // of 25, rows 0 and 1 go and [30, 40] stays. If every row is at or before the start,
            // the list becomes empty. If the first row is already later, no update happens.
            for (int i = 0; i < msgList.size(); i++) {
                if (msgList.get(i).getLocalSendTime() > deleteStartTime) {
                    lastDeletedIndex = i - 1;
                    break;
                }
                lastDeletedIndex = i;
            }
            if (lastDeletedIndex >= 0) {
                List<MsgBean> newList = new CopyOnWriteArrayList<>(msgList.subList(lastDeletedIndex + 1, msgList.size()));
                LogUtils.dTag("ChatActivity", "doRealScheduleDelete, deleteMsgList, newListSize= " + newList.size());
                updateMessageList(newList);
            }
        }
    }

    private Object onImageVideoAuthorized(Object param) {
        String videoLimit = UserManager.getInstance().getVideoLimit();
        // The video limit from the user manager is used when it parses as a number. Otherwise 200
        // is used.
        long limit;
        try {
            limit = Long.parseLong(videoLimit);
        } catch (Exception e) {
            e.printStackTrace();
            limit = 200L;
        }
        MediaPicker.pickImageOrVideo(this, limit, new ChatActivityMediaPickListener(this));
        return null;
    }

    /**
     * Unlike removeMsgByFp this does not notify the adapter, so callers must refresh the list
     * themselves.
     */
    public final void removeMsgBySMsgId(String sMsgId) {
        if (TextUtils.isEmpty(sMsgId)) return;
        if (msgList.isEmpty()) return;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (sMsgId.equals(msgList.get(i).getsMsgId())) {
                fpMap.remove(msgList.get(i).getFp());
                msgList.remove(i);
                return;
            }
        }
    }

    public final boolean isSendSucceeded(MsgBean msg) {
        // Statuses 2, 3 and 4 count as sent successfully. The forward filter relies on this.
        return msg.getSendStatus() == 3 || msg.getSendStatus() == 2 || msg.getSendStatus() == 4;
    }

    public void dismissTipsPopup() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    public final void collectStickerFromMsg(MsgBean message) {
        if (message == null || message.getStickersMsgContent() == null) {
            ToastUtils.showResource(R.string.common_operate_fail);
            return;
        }

        // A sticker message is turned into a StickersBean by copying the sticker id, image URLs,
        // size and set flag, so the same collect request can be used.
        StickersBean item = new StickersBean();
        item.setStickersKey(message.getStickersMsgContent().getId());
        item.setContentUrl(message.getStickersMsgContent().getImg());
        item.setThumbUrl(message.getStickersMsgContent().getThumbImg());
        item.setWidth(message.getStickersMsgContent().getWidth());
        item.setHeight(message.getStickersMsgContent().getHeight());
        item.setSize(message.getStickersMsgContent().getSize());
        item.setIsStickersSet(message.getStickersMsgContent().isStickersSet());
        collectSticker(item);
    }

    private void onLinkAddClick(View view) {
        showChatLinkPopup(null, null);
    }

    public final void onGroupMemberRemoved(MsgBean message) {
        // The system message content is JSON listing the removed users. A message without that
        // list does nothing.
        String content = message.getContent();
        Collection<GroupRemoveUserBean.OperatedUsersDTO> operatedUsers = GsonUtils2.getGson().fromJson(content, GroupRemoveUserBean.class).getOperatedUsers();
        if (operatedUsers == null) {
            return;
        }
        removeGroupMembers(operatedUsers.stream().map(GroupRemoveUserBean.OperatedUsersDTO::getUid).toArray(String[]::new));
    }

    public final void loadLastMessage() {
        // Returns early without chatId or userUid, or when this chat already has local messages.
        // Otherwise the conversation's last message is copied into a MsgBean, stored, and, for a
        // group, its sender is saved as a member if unknown.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(userUid)) return;
        if (MessageDbManager.getInstance().hasMessages(chatId)) return;
        ConversationLastMsgEntity conversationLastMsgEntity = LastMessageManager.getInstance().getLastMessage(userUid, chatId);
        if (conversationLastMsgEntity == null || TextUtils.isEmpty(conversationLastMsgEntity.getsMsgId())) return;
        MsgBean msgBean = new MsgBean(conversationLastMsgEntity.getDisplayType());
        msgBean.setFp(conversationLastMsgEntity.getFp());
        msgBean.setsMsgId(conversationLastMsgEntity.getsMsgId());
        msgBean.setMeSend(conversationLastMsgEntity.getIsMeSend());
        msgBean.setLocalSendTime(conversationLastMsgEntity.getLocalSendTime());
        msgBean.setSendStatus(conversationLastMsgEntity.getSendStatus());
        msgBean.setRoleName(conversationLastMsgEntity.getRoleName());
        msgBean.setRoleNameEn(conversationLastMsgEntity.getRoleNameEn());
        msgBean.setHeadWearUrl(conversationLastMsgEntity.getHeadWearUrl());
        msgBean.setContent(conversationLastMsgEntity.getContent());
        msgBean.setMessageType(conversationLastMsgEntity.getMessageType());
        msgBean.setMessage_mode(conversationLastMsgEntity.getMessage_mode());
        msgBean.setUploadFileStatus(conversationLastMsgEntity.getUploadFileStatus());
        msgBean.setUpload(conversationLastMsgEntity.isUpload());
        msgBean.setFilePath(conversationLastMsgEntity.getFilePath());
        msgBean.setLocalFilePath(conversationLastMsgEntity.getLocalFilePath());
        msgBean.setFileName(conversationLastMsgEntity.getFileName());
        msgBean.setThumbPath(conversationLastMsgEntity.getThumbPath());
        msgBean.setLocalFileThumbPath(conversationLastMsgEntity.getLocalFileThumbPath());
        msgBean.setFileThumbName(conversationLastMsgEntity.getFileThumbName());
        msgBean.setIsRead(conversationLastMsgEntity.getIsRead());
        msgBean.setMsgStatus(conversationLastMsgEntity.getMsgStatus());
        msgBean.setFromNickName(conversationLastMsgEntity.getFromNickName());
        msgBean.setFromDisableStatus(conversationLastMsgEntity.getFromDisableStatus());
        msgBean.setFromRealName(conversationLastMsgEntity.getFromRealName());
        msgBean.setFromAvatar(conversationLastMsgEntity.getFromAvatar());
        msgBean.setFromUid(conversationLastMsgEntity.getFromUid());
        msgBean.setExpireTime(conversationLastMsgEntity.getExpireTime());
        msgBean.setQuoteID(conversationLastMsgEntity.getQuoteID());
        msgBean.setNoticeID(conversationLastMsgEntity.getNoticeID());
        msgBean.setFromRealUid(conversationLastMsgEntity.getFromRealUid());
        msgBean.setSendReadCount(conversationLastMsgEntity.getSendReadCount());
        msgBean.setSendTotalCount(conversationLastMsgEntity.getSendTotalCount());
        msgBean.setTranslateStatus(conversationLastMsgEntity.getTranslateStatus());
        msgBean.setTargetId(chatId);
        MessageDbManager.getInstance().saveMessage(msgBean, chatId);
        if (isGroup) {
            boolean existSender = MessageDbManager.getInstance().hasGroupMember(chatId, msgBean.getFromRealUid());
            if (!existSender) {
                GroupMember groupMember = new GroupMember();
                groupMember.setUserUid(msgBean.getFromRealUid());
                groupMember.setUserNickname(msgBean.getFromNickName());
                groupMember.setUserAvatar(msgBean.getFromAvatar());
                MessageDbManager.getInstance().saveGroupMember(chatId, groupMember);
            }
        }
    }

    public final void showChatLinksSetting() {
        // Only one settings popup can be open, and this field is the guard. The dismiss callback
        // clears it so the popup can be opened again.
        if (chatLinksSettingPopup == null) {
            chatLinksSettingPopup = new ChatLinksSettingPopup(this, chatLinks);
            chatLinksSettingPopup.setOnOperateListener(new ChatLinksSettingPopup.OnOperateListener() {
                @Override
                public void onDelete(ChatLinkRvAdapter.LinkItem item) {
                    showDeleteChatLink(item);
                }

                @Override
                public void onEdit(ChatLinkRvAdapter.LinkItem item) {
                    showChatLinkPopup(item.getLink(), null);
                }
            });
            new PopupBuilder.Builder(this).destroyOnDismiss(false).hasShadowBg(false).isViewMode(true)
                    .setPopupCallback(new PopupCallbackAdapter() {
                        @Override
                        public void onDismiss(BasePopupView popup) {
                            super.onDismiss(popup);
                            chatLinksSettingPopup = null;
                        }
                    })
                    .atView(mBinding.areaLink)
                    .asCustom(chatLinksSettingPopup).show();
        }
    }

    private void onSingleForwardClick(View view) {
        forwardSelected(false);
    }

    /**
     * Media and voice go through sendPendingMessage. Non-media messages go through sendMessage.
     */
    public final void sendMediaMessage(MsgBean message) {
        prepareMessage(message);
        AppSession.getInstance().sendPendingMessage(message);
    }

    /**
     * Both the chat and the auto translate settings are uploaded together, a side not stored yet
     * as empty and off, and the result is not used.
     */
    public final void uploadTranslateConfig() {
        TranslateEntity autoTranslateSetting = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        TranslateEntity chatSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        if (autoTranslateSetting == null) autoTranslateSetting = new TranslateEntity();
        if (chatSetting == null) chatSetting = new TranslateEntity();
        UploadTranslateConfigApi api = new UploadTranslateConfigApi();
        // The chat setting fills the send fields and the auto setting fills the receive fields.
        // Each switch is sent as 1 or 0, with level 1 and chatId as the dialog id.
        api.setChannel(chatSetting.getTranslateChannelCode())
                .setChannelName(chatSetting.getTranslateChannelName())
                .setId(chatSetting.getTranslateId())
                .setTargetLangName(chatSetting.getTranslateLanguageName())
                .setTargetLang(chatSetting.getTranslateLanguageCode())
                .setTranslateSwitch(chatSetting.isOpenTranslate() ? 1 : 0)
                .setUserUid(UserManager.getInstance().getUserInfo().getUserUid())
                .setReceiveChannel(autoTranslateSetting.getTranslateChannelCode())
                .setReceiveChannelName(autoTranslateSetting.getTranslateChannelName())
                .setReceiveTargetLangName(autoTranslateSetting.getTranslateLanguageName())
                .setReceiveTargetLang(autoTranslateSetting.getTranslateLanguageCode())
                .setReceiveTranslateSwitch(autoTranslateSetting.isOpenTranslate() ? 1 : 0)
                .setLevel(1)
                .setDialogId(chatId);
        HttpRequest.post(this, api, new HttpCallback<HttpData<String>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                new StringBuilder().append("result").append(GsonUtils2.getGson().toJson(data));
            }

            @Override
            public void onFail(Exception e) {
                new StringBuilder().append("onFail").append(e.getMessage());
            }
        });
    }

    public final void openRedPacket(MsgBean message) {
        // Nothing happens when the red packet content cannot be read. Otherwise its status is
        // fetched by id, and the callback class decides what to show.
        RedPackMsgContent redPackMsgContent = message.getRedPackMsgContent();
        if (redPackMsgContent != null) {
            String redId = redPackMsgContent.getRedId();
            HttpRequest.get(this, new RedPacketStatusApi().setRedPacketId(redId),
                    new ChatActivityRedPacketStatusCallback(this, new TypeReference<>(), redId, message, redPackMsgContent));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback is paused when the screen leaves the foreground, not stopped.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    @Override
    public boolean onHandleOnBackPressed() {
        // Back first leaves multi-select and uses up the press. Otherwise an unread report is
        // triggered at once and normal back handling goes on.
        if (adapter != null && adapter.isMultiSelectMode()) {
            releaseMultiSelect();
            return true;
        }
        unreadReportHandler.sendEmptyMessage(0);
        return false;
    }

    private void onMultipleClick(View view) {
        // Finds the first visible row that has a checkbox and starts a range selection from it or
        // from the next row. Zero coordinates or a zero height mean the view is not laid out, and
        // nothing is selected.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition != -1) {
            View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
            if (firstView != null) {
                View checkBox = firstView.findViewById(R.id.checkBox);
                if (checkBox == null) {
                    for (int i = firstVisiblePosition + 1; i < adapter.getItemCount(); i++) {
                        View itemView = layoutManager.findViewByPosition(i);
                        if (itemView != null) {
                            checkBox = itemView.findViewById(R.id.checkBox);
                            if (checkBox != null) {
                                firstVisiblePosition = i;
                                break;
                            }
                        }
                    }
                }
                if (checkBox != null) {
                    int[] checkBoxLocation = new int[2];
                    checkBox.getLocationInWindow(checkBoxLocation);
                    int[] lineLocation = new int[2];
                    mBinding.vLine.getLocationInWindow(lineLocation);
                    int[] listLocation = new int[2];
                    mBinding.chatRv.getLocationInWindow(listLocation);
                    int checkBoxY = checkBoxLocation[1];
                    if (checkBoxY != 0) {
                        int listY = listLocation[1];
                        if (listY != 0) {
                            // A checkbox above the list's top edge is cut off, so selection starts
                            // at the next row.
                            if (checkBoxY < listY) {
                                int next = firstVisiblePosition + 1;
                                if (next < adapter.getItemCount()) {
                                    adapter.selectFromPosition(next);
                                }
                            } else {
                                int height = checkBox.getHeight();
                                if (height > 0) {
                                    // Starts at this row when the checkbox top is at or below line
                                    // y minus height plus 2. For line y 200 and height 40 the
                                    // threshold is 162: y 170 selects this row and y 150 selects
                                    // the next one.
                                    if (lineLocation[1] - height + 2 <= checkBoxLocation[1]) {
                                        adapter.selectFromPosition(firstVisiblePosition);
                                    } else {
                                        int next = firstVisiblePosition + 1;
                                        if (next < adapter.getItemCount()) {
                                            adapter.selectFromPosition(next);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Own messages use translate status and received ones also the real-show status; 0 means hidden.
     */
    public boolean isTranslationShown(MsgBean messageBean) {
        if (messageBean.isMeSend()) {
            return isTextMessage(messageBean) && messageBean.getTranslateStatus() != 0;
        } else {
            return isTextMessage(messageBean) && messageBean.getTranslateStatus() != 0 && messageBean.getRealShowTranslateStatus() != 0;
        }
    }

    public void appendHistoryMessages(List<MsgBean> list, boolean isFirstLoad) {
        // An empty first page clears the list and fpMap and ends the refresh.
        if (isFirstLoad && list.isEmpty()) {
            fpMap.clear();
            msgList.clear();
            adapter.notifyDataSetChanged();
            mBinding.chatRefresh.finishRefresh();
            return;
        }
        Iterator<MsgBean> iterator = list.iterator();
        // Every fp is recorded in fpMap. Messages already in the list, as judged by equals, are
        // taken out of the incoming page before it is inserted.
        while (iterator.hasNext()) {
            MsgBean msg = iterator.next();
            if (!fpMap.containsKey(msg.getFp())) {
                fpMap.put(msg.getFp(), "1");
            }
            if (msgList.contains(msg)) {
                iterator.remove();
            }
        }
        // The page goes to the top. For example, 15 new rows over 20 existing ones are inserted at
        // 0 to 14. Later loads then mark the range starting at 15 as changed, which covers the old
        // top rows.
        msgList.addAll(0, list);
        adapter.notifyItemRangeInserted(0, list.size());
        if (isFirstLoad) {
            mBinding.chatRv.scrollToPosition(msgList.size() - 1);
        } else {
            adapter.notifyItemRangeChanged(list.size(), list.size() + 1);
        }
        mBinding.chatRefresh.finishRefresh();
        // The subclass reload runs 800 ms later, after the insert and scroll have settled.
        mBinding.chatRv.postDelayed(() -> reloadMessages(isFirstLoad), 800L);
    }

    /**
     * The base class has no placeholder and returns null. Both locate paths insert whatever this
     * returns, so subclasses using action 2 override it.
     */
    public MsgBean createPlaceholderMsg() {
        return null;
    }

    public void onOtherMenuClick() {
    }

    private void onScheduleDeleteSelected(int position, String text) {
        // Row 0 gives 1 day, 1 gives 7, 2 gives 30, and any other row, such as the "close" item at
        // 3, gives 0.
        int days = position != 0 ? position != 1 ? position != 2 ? 0 : 30 : 7 : 1;
        AppSession.getInstance().setScheduleDelete(chatId, days, isGroup, new ChatActivityScheduleDeleteCallback(this));
    }

    @Override
    public void finish() {
        // The input and mention info are saved as the draft every time the screen finishes. Any
        // error is ignored so finishing still happens.
        try {
            String input = mBinding.chatBottomBar.getInput().getText().toString();
            ArrayList<HashMap<String, Object>> atUser = mBinding.chatBottomBar.getAtInfo();
            DraftManager.getInstance().saveDraft(chatId, input, atUser);
        } catch (Exception e) {
        }
        super.finish();
    }

    public final void sendStickers(StickersBean item) {
        if (!isChatAvailable()) return;
        MsgBean message;
        // Ids "-10001" and "-10002" are sent as game stickers built from type and result. Every
        // other item is sent as a normal sticker.
        if ("-10001".equals(item.getId()) || "-10002".equals(item.getId())) {
            GameStickersMsgContent msgContent = GameStickersMsgContent.obtain(item.getType(), item.getResult(), "");
            message = MsgBean.obtainGameStickersMessage(chatId, isGroup ? 1 : 0, msgContent);
        } else {
            StickersMsgContent msgContent = StickersMsgContent.obtain(item.getStickersKey(), item.getFileName(), item.getThumbUrl(), item.getContentUrl(), item.getWidth(), item.getHeight(), item.getSize(), item.isStickersSet());
            message = MsgBean.obtainStickersMessage(chatId, isGroup ? 1 : 0, msgContent);
        }
        sendMessage(message);
    }

    public final void withdrawMessage(MsgBean message) {
        showLoadingDialog("");
        // The result goes to onWithdrawResult, which removes the row by fp on success.
        AppSession.getInstance().withdrawMessage(message, (fp, success) -> onWithdrawResult(fp, success));
    }

    public final void updateSendStatus(MsgBean msg, int status) {
        // Skips messages for another chat only when both ids are non-empty. The matching row's
        // time is reset to server time on every status change, and its server id is filled in when
        // one is known.
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(msg.getTargetId()) && !chatId.equals(msg.getTargetId()))
            return;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(msg.getFp())) {
                msgList.get(i).setSendStatus(status);
                msgList.get(i).setLocalSendTime(ServerTime.now());
                if (!TextUtils.isEmpty(msg.getsMsgId()))
                    msgList.get(i).setsMsgId(msg.getsMsgId());
                LogUtils.dTag("ChatActivity", "\u66f4\u65b0\u6d88\u606f\u72b6\u6001: fp=" + msg.getFp() + ", status=" + status + " ----->" + msgList.get(i));
                if (adapter != null) {
                    int position = i;
                    runOnUiThread(() -> adapter.notifyItemChanged(position));
                }
                break;
            }
        }
    }

    public void onMultiSelectUiUpdate() {
    }

    public final void showStickersSearch() {
        // The search popup can collect a sticker, send one through sendStickers, or open the
        // sticker mall for this chat.
        new PopupBuilder.Builder(this).hasStatusBar(false).hasNavigationBar(false)
                .asCustom(new MessageStickersSearchPopup(this, userUid, chatId, new MessageStickersSearchPopup.OnStickersActionListener() {
                    @Override
                    public void onOpenMall() {
                        StickersMallActivity.start(ChatActivity.this, chatId);
                    }

                    @Override
                    public void onCollect(StickersBean item) {
                        collectSticker(item);
                    }

                    @Override
                    public void onSend(StickersBean item) {
                        if (item == null) {
                            return;
                        }
                        sendStickers(item);
                    }
                })).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Translate settings may change on other screens, so the setting and icon are reloaded
        // each time the screen comes back.
        refreshChatTranslateSetting();
    }

    private void highlightPosition(int position) {
        // The highlight needs a full refresh, because the previously highlighted row has to be
        // redrawn too.
        adapter.setHighlightPosition(position);
        adapter.notifyDataSetChanged();
    }

    public final void loadScheduleDelete() {
        // -1 for both values from the server means no schedule is set. The result only changes the
        // local flag.
        AppSession.getInstance().getScheduleDelete(chatId, isGroup, new ScheduleDeleteInfoCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(long deleteStartTime, long deleteDuration) {
                if (deleteStartTime != -1L && deleteDuration != -1L) {
                    startScheduleDeleteMode();
                } else {
                    stopScheduleDeleteMode();
                }
            }
        });
    }

    public boolean isTextMessage(MsgBean messageBean) {
        // Types TEXT and 10 both count as text for translation checks.
        return messageBean != null && (messageBean.getMessageType() == MsgBean.TYPE_TEXT || 10 == messageBean.getMessageType());
    }

    public final void setMultiSelectMode(boolean multiSelect) {
        // Switches the header, bottom bar and multi-select panel between normal and selection
        // layouts. The delete button shows when either multi-delete flag is "true". The two hooks
        // run last: onMultiSelectChanged first, then onMultiSelectUiUpdate.
        multiSelectMode = multiSelect;
        cancelTv.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        scheduleDeleteView.setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        rightIconView.setVisibility(multiSelect ? View.GONE : View.VISIBLE);

        mBinding.flMultiple.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.setmEnableKeyboardChange(!multiSelect);
        mBinding.chatBottomBar.setVisibility(multiSelect ? View.GONE : View.VISIBLE);

        if (!"true".equals(UserManager.getInstance().getMultiDeleteFlag()) && !"true".equals(UserManager.getInstance().getMultiDeleteFlagFallback())) {
            mBinding.deleteTv.setVisibility(View.GONE);
        } else {
            mBinding.deleteTv.setVisibility(View.VISIBLE);
        }

        mBinding.bottomMultiLl.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        if (multiSelect) KeyboardUtils.hideSoftInputByToggle(this);

        onMultiSelectChanged(multiSelect);
        onMultiSelectUiUpdate();
    }

    public final void initChatLinks() {
        // The add entry is put at index 0 before any loaded links, which loadChatLinks adds after
        // it, so it stays first.
        chatLinkAdapter = new ChatLinkRvAdapter(chatLinks);
        chatLinkAdapter.setOnItemClickListener((quickAdapter, view, position) -> onChatLinkItemClick(quickAdapter, view, position));
        mBinding.rvLink.setAdapter(chatLinkAdapter);
        mBinding.rvLink.addItemDecoration(
                new XLinearBuilder(this).setSpacing(10f).setShowLastLine(true).setColor(Color.TRANSPARENT).build()
        );
        chatLinks.add(linkAddItem);
        chatLinkAdapter.notifyDataSetChanged();
    }

    private void onDeleteResult(String fp, boolean success) {
        hideDialog();
        if (success) {
            // On failure the message stays in the list and a toast is shown.
            removeMsgByFp(fp);
        } else {
            ToastUtils.showResource(R.string.chat_message_toast_delete_fail);
        }
    }

    private void onCancelClick(View view) {
        // Cancel goes through the back dispatcher, the same path as the header back button.
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void showDeleteConfirm(boolean multi, MsgBean messageBean, List<MsgBean> list) {
        MessageDeleteConfirmPopup popup;
        if (multi) {
            // Multi delete passes true for the sent flag. A single message passes whether its
            // status is other than -1 and 1, plus whether you sent it, to decide what delete
            // options are offered.
            popup = new MessageDeleteConfirmPopup(this, true, isGroup, getGroupMemberRole());
        } else {
            popup = new MessageDeleteConfirmPopup(this, messageBean.getSendStatus() != -1 && messageBean.getSendStatus() != 1,
                    messageBean.isMeSend(), isGroup, getGroupMemberRole());
        }
        new PopupBuilder.Builder(this).destroyOnDismiss(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(forEveryone -> onDeleteConfirmed(multi, list, messageBean, forEveryone));
    }

    private void onFileSelected(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                List<String> pathList = data.getStringArrayListExtra("pathList");
                // Availability is checked once per selection. Each path is sent as a separate file
                // message.
                if (pathList != null) {
                    if (!isChatAvailable()) return;
                    for (String path : pathList) {
                        FileMsgContent msgContent = FileMsgContent.obtain(FileUtils.getFileByPath(path).getPath());
                        sendMediaMessage(MsgBean.obtainFileMsg(chatId, isGroup ? 1 : 0, msgContent));
                    }
                }
            }
        }
    }

    public final void refreshTranslateIcon() {
        // Returns quietly before the binding exists. The icon shows the open state while
        // auto-translate is on.
        if (mBinding == null || mBinding.chatBottomBar == null) return;
        mBinding.chatBottomBar.getTranslateMenuWidget().setImageResource(
                isAutoTranslateOn() ? R.drawable.icon_chat_translator_open : R.drawable.icon_chat_translator
        );
    }

    public final void loadChatLinks() {
        AppSession.getInstance().loadChatLinks(chatId, isGroup, new ChatLinkListCallback() {
            @Override
            public void onFail(int errCode, String errStr) {
            }

            @Override
            public void onSuccess(List<ChatLinkGetListApi.ChatLinkDTO> chatLinkDTOs, boolean isSetting) {
                // Loaded links are added after the entries already there, and the setting entry's
                // visibility follows the flag sent with them.
                if (chatLinkDTOs != null) {
                    for (ChatLinkGetListApi.ChatLinkDTO dto : chatLinkDTOs) {
                        chatLinks.add(new ChatLinkRvAdapter.LinkItem(dto));
                    }
                    refreshLinksPopup();
                }
                setSettingLinkVisible(isSetting);
                chatLinkAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onLinkSettingClick(View view) {
        showChatLinksSetting();
    }

    private void onTranslateConfigUpdated(String id) {
        // Events for other chats, or without an id, are ignored.
        if (TextUtils.isEmpty(id)) return;
        if (!id.equals(chatId)) return;
        refreshChatTranslateSetting();
    }

    public final void refreshMsgItem(MsgBean msg) {
        if (adapter != null) {
            // The row is found with indexOf, that is equals. A message not in the list gives -1,
            // which is passed to notifyItemChanged as is.
            adapter.notifyItemChanged(msgList.indexOf(msg));
        }
    }

    public void deleteMessages(List<MsgBean> delMsgList, boolean forEveryone) {
        showLoadingDialog("");
        // Each message is passed to markUploadChecked before the batch is sent. The result
        // callback removes the rows on success.
        for (MsgBean messageBean : delMsgList) {
            markUploadChecked(messageBean);
        }
        AppSession.getInstance().deleteMessages(delMsgList, forEveryone, (fpList, success) -> onMultiDeleteResult(fpList, success));
    }

    public void disableAutoTranslate() {
        // Turns off auto-translate for this chat, refreshes the cache and uploads the config.
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, false);
        TranslateCacheManager.getInstance().refreshTranslateSetting(userUid, chatId);
        uploadTranslateConfig();
    }

    public final void updateTranslateStatus(MsgBean msg, int status, int translateStatus) {
        // Same lookup as updateSendStatus, but it also sets the translate status and leaves the
        // send time alone.
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(msg.getTargetId()) && !chatId.equals(msg.getTargetId()))
            return;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(msg.getFp())) {
                msgList.get(i).setSendStatus(status);
                msgList.get(i).setTranslateStatus(translateStatus);
                if (!TextUtils.isEmpty(msg.getsMsgId())) {
                    msgList.get(i).setsMsgId(msg.getsMsgId());
                }
                LogUtils.dTag("ChatActivity", "\u66f4\u65b0\u6d88\u606f\u72b6\u6001: fp=" + msg.getFp() + ", status=" + status + ", translateStatus=" + translateStatus + " ----->" + msgList.get(i));
                if (adapter != null) {
                    int position = i;
                    runOnUiThread(() -> adapter.notifyItemChanged(position));
                }
                break;
            }
        }
    }

    public void setSettingLinkVisible(boolean settingVisible) {
        // The setting entry is kept at index 1, after the add entry, and is inserted only if it is
        // missing.
        if (!settingVisible) {
            chatLinks.remove(linkSettingItem);
            chatLinkAdapter.notifyDataSetChanged();
            refreshLinksPopup();
        } else if (!chatLinks.contains(linkSettingItem)) {
            chatLinks.add(1, linkSettingItem);
            chatLinkAdapter.notifyDataSetChanged();
            refreshLinksPopup();
        }
    }

    public void refreshLinksPopup() {
        // Refreshes the settings popup only while it is on screen, so it lists the same chatLinks.
        if (chatLinksSettingPopup != null && chatLinksSettingPopup.isShow()) {
            chatLinksSettingPopup.refresh();
        }
    }

    public void openCollectList() {
        // The collect list screen is opened by class name through ActivityRouter and receives this
        // chat.
        Intent intent = ActivityRouter.createIntent("com.torratix.im.mine.activity.CollectListActivity");
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    public void disableChatTranslate() {
        // The new setting comes back from the manager and replaces the cached field before the
        // upload.
        chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, false);
        uploadTranslateConfig();
    }

    private void onWithdrawResult(String fp, boolean success) {
        hideDialog();
        if (success) {
            removeMsgByFp(fp);
        } else {
            ToastUtils.showResource(R.string.chat_message_toast_withdraw_fail);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the position extras are read again. chatId stays the same, and the subclass reloads
        // as a first load.
        comeInWithPosition = intent.getBooleanExtra("isComeInWithPosition", false);
        if (comeInWithPosition) {
            positionMsgFp = intent.getStringExtra("positionMsgFp");
            positionMsgTime = intent.getLongExtra("positionMsgTime", 0L);
        }
        reloadMessages(true);
    }

    public void removeGroupMembers(String[] userIds) {
        // Messages are removed from the database first and then from memory. Each user's loop runs
        // backwards, so removing rows does not shift the ones not yet checked.
        if (userIds == null) return;
        AppSession.getInstance().deleteMembersMessages(chatId, userIds);
        for (String userId : userIds) {
            for (int i = msgList.size() - 1; i >= 0; i--) {
                if (msgList.get(i).getFromRealUid().equals(userId)) {
                    fpMap.remove(msgList.get(i).getFp());
                    msgList.remove(i);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached and released, and pending game sticker and earpiece posts are
        // dropped. Errors here are ignored so the rest of teardown still runs.
        try {
            mBinding.chatRv.setAdapter(null);
            adapter.release();
            if (gameStickerHandler != null) {
                gameStickerHandler.removeCallbacksAndMessages(null);
                gameStickerHandler = null;
            }
            if (earHandler != null) {
                earHandler.removeCallbacksAndMessages(null);
                earHandler = null;
            }
        } catch (Exception e) {
        }
        // One last report sends any keys still pending before teardown.
        reportUnreadMessages();
        super.onDestroy();

        // Undoes each registration made in initView: connection status, chat entry, upload status
        // and translate listeners.
        ImClientManager.getInstance().removeConnectStatusCallback(connectStatusCallback);
        VoicePlayer.getInstance().onDestroy();
        AppSession.getInstance().exitChat(chatId);
        MediaUploadManager.getInstance().removeStatusListener(sendStatusListener);
        TranslateCacheManager.getInstance().removeListener(translateListener);

        View decorView = getWindow().getDecorView();
        if (decorView != null && decorView.getViewTreeObserver().isAlive()) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        // Stops the report loop. Without this the handler would keep posting itself every two
        // seconds.
        unreadReportHandler.removeCallbacksAndMessages(null);
    }

    public final void disableItemAnimator() {
        // Removes the item animator so row updates redraw at once.
        if (mBinding.chatRv.getItemAnimator() == null) return;
        mBinding.chatRv.setItemAnimator(null);
    }

    private Object onFileAuthorized(Object param) {
        // The file picker's result returns to onFileSelected.
        Intent intent = new Intent(this, FileSelectorActivity.class);
        intent.putExtra("chatId", chatId);
        fileLauncher.launch(intent);
        return null;
    }

    public boolean canRecallMsg(MsgBean messageBean, BootInfo bootInfo) {
        // A message can be withdrawn while the time since its localSendTime is within the
        // configured window. For example, with 120,000 ms, 90,000 ms passes and 130,000 ms does
        // not. A window of 0, or a missing config, blocks all withdrawals.
        long timeDiff = ServerTime.now() - messageBean.getLocalSendTime();
        if (bootInfo == null) {
            bootInfo = UserManager.getInstance().getBootInfo();
        }
        long messageRecallTimeMilli = 0;
        if (bootInfo != null && bootInfo.getConfigInfo() != null) {
            messageRecallTimeMilli = bootInfo.getConfigInfo().getMessageRecallTimeMilli();
        }
        if (messageRecallTimeMilli == 0) return false;
        return timeDiff <= messageRecallTimeMilli;
    }

    public void onChatLinkItemSelected(int position, ChatLinkRvAdapter.LinkItem item) {
        // The add entry has no link, so only linked entries open the link page.
        if (item.getType() == 1) {
            return;
        }
        ChatLinkActivity.startForLink(this, 1, item.getLink().getTagUrl(), item.getLink().getTagName(), item.getLink().getTagIcon(), item.getLink().getTagId());
    }

    public final void resendMediaMessage(MsgBean messageBean) {
        // The old row is removed and the message is reset to sending. If its upload status is 1 it
        // goes out again as a new message through resendAsNew. Otherwise it is sent as pending
        // media.
        removeMsgByFp(messageBean.getFp());
        messageBean.setLocalSendTime(ServerTime.now());
        messageBean.setSendStatus(1);
        if (1 == messageBean.getUploadFileStatus()) {
            resendAsNew(messageBean);
        } else {
            sendMediaMessage(messageBean);
        }
    }

    public final void refreshChatTranslateSetting() {
        // Reloads the chat setting and updates the translate icon to match.
        chatTranslateSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        refreshTranslateIcon();
    }

    private void onMultiDeleteClick(View view) {
        // The confirm popup gets the adapter's current selection.
        showDeleteConfirm(true, null, adapter.getSelectedMessages());
    }

    private void onMergeForwardClick(View view) {
        forwardSelected(true);
    }

    public void deleteMessage(MsgBean messageBean, boolean forEveryone) {
        // The loading dialog is hidden in onDeleteResult.
        showLoadingDialog("");
        markUploadChecked(messageBean);
        AppSession.getInstance().deleteMessage(messageBean, forEveryone, (fp, success) -> onDeleteResult(fp, success));
    }

    public final void addMessageItem(MsgBean message) {
        // A type 8 message whose back content is not marked as shown is dropped here.
        if (message.getMessageType() == 8 && !message.getBackMsgContent().isShow()) {
            return;
        }
        fpMap.put(message.getFp(), "1");
        msgList.add(message);
        // After a new row is added, the list jumps to it only when not in multi-select and already
        // at the bottom.
        adapter.notifyItemInserted(msgList.size() > 0 ? msgList.size() - 1 : 0);
        if (!adapter.isMultiSelectMode() && atBottom && msgList.size() > 0) {
            mBinding.chatRv.scrollToPosition(msgList.size() - 1);
        }
    }

    public final void resendAsNew(MsgBean messageBean) {
        removeMsgByFp(messageBean.getFp());
        // The server id is cleared and the time reset, so the message goes out as a new send under
        // the same fp.
        messageBean.setsMsgId("");
        messageBean.setSendStatus(1);
        messageBean.setLocalSendTime(ServerTime.now());
        sendMessage(messageBean);
    }

    public final void showScheduleDeleteMenu() {
        // Offers 1, 7 and 30 days. A fourth "close" item is added only while schedule delete is
        // on.
        String[] items;
        if (scheduleDeleteEnabled) {
            items = new String[4];
            items[0] = getString(R.string.chat_manage_schedule_delete_day, "1");
            items[1] = getString(R.string.chat_manage_schedule_delete_day, "7");
            items[2] = getString(R.string.chat_manage_schedule_delete_day, "30");
            items[3] = getString(R.string.chat_manage_schedule_delete_close);
        } else {
            items = new String[3];
            items[0] = getString(R.string.chat_manage_schedule_delete_day, "1");
            items[1] = getString(R.string.chat_manage_schedule_delete_day, "7");
            items[2] = getString(R.string.chat_manage_schedule_delete_day, "30");
        }
        new PopupBuilder.Builder(this).isDarkTheme(true).hasShadowBg(true).enableDrag(false)
                .moveUpToKeyboard(true)
                .asBottomList("", items, null, -1, (position, text) -> onScheduleDeleteSelected(position, text),
                        R.layout.pop_bottom_list, R.layout.pop_bottom_list_item).show();
    }

    private void onGlobalLayoutChanged() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        int baseHeight = baseFrameHeight;
        // On the first pass the height is only recorded. For example, with a base of 2000 and a
        // keyboard that opens to 1200, keyboardHeight becomes 800. When it closes back to 2000,
        // which equals the base and is above the last 1200, onKeyboardHidden runs.
        if (baseHeight == 0) {
            baseFrameHeight = height;
        } else if (baseHeight != height) {
            keyboardHeight = baseHeight - height;
            System.out.println("SoftKeyboard height = " + keyboardHeight);
        } else if (height > lastFrameHeight) {
            System.out.println("\u8f6f\u952e\u76d8\u6d88\u5931");
            if (mBinding != null && mBinding.chatBottomBar != null) {
                mBinding.chatBottomBar.onKeyboardHidden();
            }
        }
        lastFrameHeight = height;
    }

    public final void openContactsForSingle(MsgBean msg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // Action 274 forwards one message. It is started with startActivity, so no result ends
        // multi-select.
        intent.putExtra("action", 274);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msg.getFp());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    public final void showChatLinkPopup(ChatLinkGetListApi.ChatLinkDTO dto, String url) {
        // A null dto creates a new link. A non-null url prefills the address.
        ChatLinkModifyPopup popup = new ChatLinkModifyPopup(this, chatId, isGroup, dto, url);
        popup.setOnSaveListener(link -> onChatLinkSaved(link));
        new PopupBuilder.Builder(this).autoOpenSoftInput(true).destroyOnDismiss(false).isViewMode(true)
                .dismissOnTouchOutside(false).asCustom(popup).show();
    }

    public void hideTranslation(MsgBean messageBean) {
        // Translate status 0 hides the translation. The text stays, so hasTranslation remains true
        // and translating again only shows it.
        messageBean.setTranslateStatus(0);
        refreshMsgItem(messageBean);
    }

    public final void stopScheduleDeleteMode() {
        LogUtils.dTag("ChatActivity", "stopScheduleDelete");
        scheduleDeleteEnabled = false;
    }

    public void onFileMenuClick() {
        // "UPFILE" authority must be granted before the file picker opens.
        checkUserAuthority(param -> onFileAuthorized(param), "UPFILE");
    }

    public final MsgBean getMsgAt(int position) {
        // Returns null for any position outside the list, so adapter callbacks with stale
        // positions do nothing.
        if (position < msgList.size() && position >= 0) {
            return msgList.get(position);
        }
        return null;
    }

    public void onPayPasswordChecked(boolean hasPayPassword) {
    }

    public void onChatConnected() {
    }

    public void onTranslateInsufficient(boolean receive) {
        // Both settings are turned off, and each call uploads the config, so two uploads are made.
        disableChatTranslate();
        disableAutoTranslate();
        ToastUtils.show(getResources().getString(R.string.chat_translate_insufficient_tips));
    }

    public final void prepareMessage(MsgBean message) {
        // A new message always starts with send status 1. An fp is generated only when none is
        // set, so resends keep their fp.
        message.setSendStatus(1);
        if (TextUtils.isEmpty(message.getFp())) {
            message.setFp(MsgBean.getFpMsgId());
        }
    }

    public boolean isAutoTranslateOn() {
        // The global translate flag and this chat's setting must both be on.
        if (AppConfig.translateEnabled) {
            if (chatTranslateSetting != null && chatTranslateSetting.isOpenTranslate()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasLinks(MsgBean messageBean) {
        if (messageBean == null) {
            return false;
        }
        if (!linkAreaEnabled) {
            return false;
        }
        // Only text types can carry links, read from the text content's URL list.
        if (messageBean.getMessageType() != MsgBean.TYPE_TEXT && messageBean.getMessageType() != 10) {
            return false;
        }
        return messageBean.getTextMsgContent().getUrls() != null && !messageBean.getTextMsgContent().getUrls().isEmpty();
    }

    /**
     * Loads from targetFp onward on an IO thread and replaces the whole list with the result, the
     * target first; for action 2 a placeholder row follows it. The highlight comes 500 ms later.
     */
    public void queryMessages(String targetId, String targetFp, long localSendTime, int action) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<List<MsgBean>>() {
            @Override
            public void onSuccess(List<MsgBean> list) {
                msgList.clear();
                msgList.addAll(0, list);
                if (action == 2 && !msgList.isEmpty()) {
                    MsgBean placeholder = createPlaceholderMsg();
                    msgList.add(1, placeholder);
                }
                adapter.notifyDataSetChanged();
                scrollToMessage(0, 500L);
            }

            @Override
            public List<MsgBean> doInBackground() {
                long currentTimeMillis = System.currentTimeMillis();
                // Action 1 drops messages from the start of the loaded range up to the first
                // marked text message. If none is marked, the whole list is dropped and the screen
                // is left empty.
                if (action == 1) {
                    List<MsgBean> skipped = new ArrayList<>();
                    List<MsgBean> list = AppSession.getInstance().queryMessagesFrom(targetId, targetFp, localSendTime);
                    for (int i = 0; i < list.size(); i++) {
                        MsgBean msg = list.get(i);
                        if (msg.getMessageType() == MsgBean.TYPE_TEXT && MessageMarkChecker.isMarked(msg)) {
                            break;
                        }
                        skipped.add(msg);
                    }
                    list.removeAll(skipped);
                    return list;
                }
                List<MsgBean> list = AppSession.getInstance().queryMessagesFrom(targetId, targetFp, localSendTime);
                new StringBuilder()
                        .append("\u67e5\u51fa\u67d0\u6d88\u606f\u5230\u73b0\u5728\u6d88\u606f\u7684\u6570\u636e\u5e93\u8bfb\u53d6\u65f6\u95f4:")
                        .append(System.currentTimeMillis() - currentTimeMillis);
                return list;
            }
        });
    }

    public boolean canWithdraw(MsgBean messageBean, boolean sent) {
        // Only messages you sent, that were sent successfully and are within the recall window,
        // can be withdrawn.
        return sent && messageBean.isMeSend() && canRecallMsg(messageBean, null);
    }

    private void onScrollBottomClick(View view) {
        // Jumps to the last row, hides the button, and sets atBottom so new messages scroll into
        // view again.
        mBinding.chatRv.scrollToPosition(msgList.size() - 1);
        mBinding.scrollBottomIv.setVisibility(View.GONE);
        atBottom = true;
    }

    public final void updateSelection(MsgBean msg, boolean selected) {
        // Selecting an fp that is already present keeps the first entry. Deselecting removes it.
        if (selected && !selectedMsgs.containsKey(msg.getFp())) {
            selectedMsgs.put(msg.getFp(), msg);
        } else if (!selected) {
            selectedMsgs.remove(msg.getFp());
        }
    }

    public void showTips(String tips) {
        // Clears the input and quote. A tips popup already open has its text replaced instead of a
        // new one being shown, and confirming it finishes the screen.
        mBinding.chatBottomBar.clearInput();
        mBinding.chatBottomBar.clearQuote();
        if (tipsPopup != null) {
            tipsPopup.setContent(tips);
            return;
        }
        tipsPopup = new TipsPopup(this, "", tips);
        tipsPopup.setOnConfirmClickListener(this::finish);
        new PopupBuilder.Builder(this).destroyOnDismiss(false).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asCustom(tipsPopup).show();
    }

    public void onMultiSelectChanged(boolean multiSelect) {
    }

    public final void openForwardDetail(MsgBean messageBean) {
        ForwardDetailActivity.launchFirstLayer(this, chatId, messageBean.getFp(), isGroup);
    }

    /**
     * Called 800 ms after each history page is added, and from onNewIntent with true.
     */
    public abstract void reloadMessages(boolean isFirstLoad);

    /**
     * Every send path calls this first and drops the send when it returns false.
     */
    public abstract boolean isChatAvailable();

    /**
     * Returning true keeps a live message out of the list after the base class has handled it.
     */
    public abstract boolean interceptMessage(MsgBean messageBean, String targetId);

    public abstract void onCardMessageClick(MsgBean messageBean);

    public abstract void onSpecialMessageClick(MsgBean messageBean);

    public abstract void onAvatarClick(MsgBean messageBean);

    public abstract void onMessageAvatarLongClick(View view, MsgBean messageBean);

    public abstract void onHeaderRightAction();

    public abstract void onCallMenuClick(boolean firstCallMenu);

    public abstract void onBottomBarExtraAction();

    /**
     * Passed to the long-press menu and the delete popups, and copied onto your own new messages
     * when the subclass reports activity scores.
     */
    public abstract int getGroupMemberRole();
}
