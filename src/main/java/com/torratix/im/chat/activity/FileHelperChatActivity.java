/*
 * Runs the file-helper conversation on the shared ChatActivity base. It turns off group mode, the
 * link area, call menus and status views, and switches the adapter into file-helper mode. Two
 * result launchers refresh state: the contact detail screen returns a new avatar and nickname, and
 * the manage screen triggers a message reload. Many base hooks are left empty or return fixed
 * values here. A "showFileHelper" event closes the chat once AppConfig.showFileHelper is false.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.torratix.im.chat.databinding.ActivityChatBinding;
import com.torratix.im.chat.pop.MessageDeleteConfirmPopup;
import com.torratix.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRouter;
import unnamed.AppConfig;
import unnamed.EventBus;
import unnamed.MessageContentHelper;
import unnamed.PopupBuilder;

public class FileHelperChatActivity extends ChatActivity<ActivityChatBinding> {

    /**
     * The manage screen triggers a full reload only on RESULT_OK; any other result changes
     * nothing.
     */
    public ActivityResultLauncher<Intent> manageLauncher = // 启动单聊管理页面
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onContactsResult
            );
    public ActivityResultLauncher contactDetailLauncher = // 启动联系人资料页面，返回后刷新头像和昵称
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A missing extra comes back as null from getStringExtra and replaces
                            // the current avatar or name. The whole adapter is then refreshed so
                            // every row picks up the change.
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null) {
                                    String avatar = data.getStringExtra("avatar");
                                    chatAvatar = avatar;
                                    adapter.setChatAvatar(avatar);
                                    String nickname = data.getStringExtra("nickOrRemark");
                                    chatName = nickname;
                                    adapter.setChatName(nickname);
                                    nicknameTv.setText(nickname);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
            );

    @Override
    public void onAvatarClick(MsgBean msg) {
        // Only the user's own messages open a profile, and it is the profile of userUid.
        if (msg.isMeSend()) {
            String uid = userUid;
            Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", uid);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onCardMessageClick(MsgBean msg) {
        Pair<String, String> sender = MessageContentHelper.getCardPair(msg, true);
        Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.ContactDetailActivity");
        // The profile opened is the user id held in the pair's second value.
        intent.putExtra("userId", sender.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onMessageAvatarLongClick(View view, MsgBean msg) {

    }

    @Override
    public void onBottomBarExtraAction() {

    }

    @Override
    public boolean interceptMessage(MsgBean bean, String content) {
        // Returning false lets every message go through the base handling.
        return false;
    }

    /**
     * 带定位进入时，首次加载后定位到指定消息
     */
    @Override
    public void reloadMessages(boolean isFirstLoad) {
        // Jumping to the target message happens once, on the first load, and only when the screen
        // was opened with a position.
        if(comeInWithPosition && isFirstLoad){
            locateMessage(positionMsgFp, positionMsgTime, 3);
        }
    }

    private void onContactsResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        loadMessages(true, null);
    }

    @Override
    public void onMultiSelectChanged(boolean isOpen) {

    }

    @Override
    public boolean canWithdraw(MsgBean msg, boolean isOnline) {
        // A message can be withdrawn only while online and only if this user sent it.
        return isOnline && msg.isMeSend();
    }

    @Override
    public void onSpecialMessageClick(MsgBean msg) {
    }

    @Override
    public void onCallMenuClick(boolean firstCallMenu) {
    }

    /**
     * 启动文件助手聊天界面
     * @param context:      上下文
     * @param chatId:       聊天id
     */
    public static void startChat(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty chat id starts nothing.
        if(TextUtils.isEmpty(chatId)){
            return;
        }

        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * Same as startChat, plus the flag, fp and timestamp that reloadMessages uses to jump to one
     * message.
     */
    public static void startWithPosition(Context context, String chatId, String chatName, String chatAvatar,String positionMsgFp, long ts){
        if(TextUtils.isEmpty(chatId)){
            return ;
        }

        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", positionMsgFp);
        intent.putExtra("positionMsgTime", ts);
        context.startActivity(intent);
    }

    /**
     * 启动联系人列表窗口
     *
     * @param msgFpList:  原消息签名
     * @param isMerge:  是否合并发送
     */
    @Override
    public void openContactsForForward(ArrayList<String> msgFpList, boolean isMerge) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", msgFpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMerge);
        // The picker is told the messages come from the file helper; merge mode and the fp list
        // are passed through unchanged.
        intent.putExtra("isFileHelper", true);
        contactsLauncher.launch(intent);
    }

    @Override
    public void onHeaderRightAction() {
        manageLauncher.launch(SingleChatManageActivity.buildIntent(this, chatId, chatName, chatAvatar, false, true));
    }

    @Override
    public boolean isChatAvailable() {
        // Always true, so this chat is never treated as unavailable.
        return true;
    }

    @Override
    public void initView() {
        // These flags are set before super.initView so they already hold when the shared setup
        // runs. The view changes come after it.
        isGroup = false;
        linkAreaEnabled = false;
        super.initView();
        nicknameTv.setText(chatName);
        statusTv.setVisibility(View.GONE);
        ipTv.setVisibility(View.GONE);
        scheduleDeleteView.setVisibility(View.GONE);
        adapter.setFileHelperMode(true);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);

        // Each "showFileHelper" event rechecks the config flag.
        EventBus.get().with("showFileHelper")
                .observe(this, this::onShowFileHelper);
    }

    @Override
    public int getGroupMemberRole() {
        // The file helper is not a group, so the role is always 0.
        return 0;
    }

    @Override
    public void showDeleteConfirm(boolean isMulti, MsgBean msg, List<MsgBean> msgList) {
        // The popup is shown first and its confirm listener attached right after.
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this, true);
        new PopupBuilder.Builder(this)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(popup)
                .show();
        popup.setOnConfirmClickListener(
                isClearLocal -> FileHelperChatActivity.this
                        .onDeleteConfirmed(isMulti, msgList, msg, isClearLocal)
        );
    }

    /**
     * isMulti picks the list delete or the single delete, and both are called with true.
     */
    private void onDeleteConfirmed(boolean isMulti, List msgList, MsgBean msg, boolean isClearLocal) {
        if (isMulti) {
            deleteMessages(msgList, true);
        } else {
            deleteMessage(msg, true);
        }
    }

    private void onShowFileHelper(Object useless) {
        // When the file helper is switched off in the config, this chat closes.
        if (!AppConfig.showFileHelper) {
            quitChat();
        }
    }
}
