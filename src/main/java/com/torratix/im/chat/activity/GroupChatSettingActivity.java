/*
 * Shows and edits the settings of one group chat, keyed by the chatId passed in through
 * createIntent. initView reads the extras and draws the header from them. It then subscribes to
 * two EventBus refresh events and calls loadGroupData, which fetches the group entity and the
 * robot count; refreshDetails redraws each section from the shared groupEntity field. The pin and
 * no-prompt switches write back through updateUpSetting and updateNoPromptSetting. Their listeners
 * are detached whenever the code sets the switches itself, so that change is not sent to the
 * server. Click handlers open related screens or confirm clearing history or quitting, and
 * finish() returns RESULT_OK with isClearHistory.
 */
package com.torratix.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torratix.base.activity.BaseActivity;
import com.torratix.base.activity.QrCodeActivity;
import com.torratix.base.activity.complain.ComplainActivity;
import com.torratix.base.http.HttpData;
import com.torratix.base.racing.models.BootInfo;
import com.torratix.base.view.custom.CustomPopup;
import com.torratix.base.view.custom.CustomRightBluePopup;
import com.torratix.base.view.custom.button.SwitchButton;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.GroupSettingMemberAdapter;
import com.torratix.im.chat.api.RobotCountApi;
import com.torratix.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;

import unnamed.UserManager;
import unnamed.ErrorMessageHelper;
import unnamed.ConversationManager;
import unnamed.GroupInfoCallback;
import unnamed.ResultCallback;
import unnamed.HttpCallback;
import unnamed.ImageLoader;
import unnamed.ToastUtils;
import unnamed.NoticeFormatter;
import unnamed.OnGroupChangeListener;
import unnamed.AppSession;
import unnamed.ActivityRouter;
import unnamed.EventBus;
import unnamed.HttpRequest;
import unnamed.PopupBuilder;
import unnamed.TypeReference;

public class GroupChatSettingActivity extends BaseActivity<ActivityGroupChatSettingBinding> {

    /**
     * 聊天ID
     */
    public String chatId;

    /**
     * 群名称
     */
    public String groupName;
    public GroupSettingMemberAdapter memberAdapter;
    /**
     * Latest group data. It is null until a load or a group-change notification stores one, so
     * each click handler that reads it checks for null first.
     */
    public GroupEntity groupEntity;
    /**
     * Avatar URL from the launching intent. It draws the first header image, is the fallback in
     * openGroupInfo and is passed unchanged to the QR code screen.
     */
    public String avatar;
    /**
     * Set by ClearHistoryCallback to the result of the last clear and handed back to the caller in
     * finish().
     */
    public boolean isClearHistory;

    /**
     * The three extra keys written here must match the ones initView reads back.
     */
    public static Intent createIntent(Context context, String chatId, String groupName, String avatar) {
        Intent intent = new Intent(context, GroupChatSettingActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("avatar", avatar);
        return intent;
    }

    @Override
    public void initView() {

        setTitle(getString(R.string.group_chat_manage_setting_title));

        // getStringExtra returns null for a missing key, and chatId is then passed as is to each
        // session and HTTP call.
        chatId = getIntent().getStringExtra("chatId");
        groupName = getIntent().getStringExtra("groupName");
        avatar = getIntent().getStringExtra("avatar");

        // The header is drawn from the intent values first so it has content before loadGroupData
        // returns; refreshDetails later overwrites it from groupEntity.
        mBinding.groupInfoLayout.groupSettingNameTv.setText(groupName);
        ImageLoader.getInstance()
                .load(avatar)
                .circleCrop(true)
                .placeholder(R.mipmap.default_avatar)
                .into(mBinding.groupInfoLayout.groupSettingAvatar);

        // Members sit in one row with horizontal scrolling turned off, so the user cannot scroll
        // the row and it shows only what fits.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mBinding.groupInfoLayout.chatGroupInfoRv.setLayoutManager(linearLayoutManager);
        // History deletion is hidden only when the setting is exactly the string false; any other
        // value, including null, shows it.
        mBinding.groupDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getDeleteHistoryEnabled()) ? View.GONE : View.VISIBLE);

        // Reapplies the delete-history visibility rule each time an updateChatUpFile event is
        // posted, with this activity passed as the observing owner.
        EventBus.get().with("updateChatUpFile").observe(this, this::onUpFileUpdated);

        // The Boolean payload of updateGroupNotice is ignored; any such event reloads the whole
        // group.
        EventBus.get().with("updateGroupNotice", Boolean.class).observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean aBoolean) {
                        //更新公告后通知刷新
                        loadGroupData();
                    }
                });
        loadGroupData();

        // The listener only replaces groupEntity and does not redraw, so new values appear at the
        // next refreshDetails; onDestroy removes it again.
        AppSession.getInstance().setGroupChangeListener(new OnGroupChangeListener() {
            @Override
            public void onGroupChanged(GroupEntity groupEntity) {
                GroupChatSettingActivity.this.groupEntity = groupEntity;
            }
        });
    }

    /**
     * Same visibility rule as in initView, run again after each updateChatUpFile event.
     */
    private void onUpFileUpdated(Object value) {
        mBinding.groupDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getDeleteHistoryEnabled()) ? View.GONE : View.VISIBLE);
    }

    /**
     * 加载群信息
     */
    public final void loadGroupData() {
        // The group request and the robot count request are both started here, one after the
        // other, without chaining; each callback updates only its own views.
        AppSession.getInstance().getGroupInfo(chatId, new GroupInfoCallback() {
            @Override
            public void onGroupLoaded(GroupEntity groupEntityDb) {
                groupEntity = groupEntityDb;
                refreshDetails();
            }

            @Override
            public void onGroupLoaded(GroupEntity groupEntityDb, int memberCount) {
                // Both extra overloads pass into the single-argument onGroupLoaded, so memberCount
                // is ignored and every variant stores the entity and redraws.
                onGroupLoaded(groupEntityDb);
            }

            @Override
            public void onGroupUpdated(GroupEntity groupEntityDb) {
                onGroupLoaded(groupEntityDb);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure refreshDetails still runs on the previous groupEntity; if that is
                // null, the screen drops into its disabled state.
                refreshDetails();
                ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errorCode, errorMsg));
            }
        });
        //获取群机器人数量
        HttpRequest.post(this, new RobotCountApi().setGroupId(chatId), new HttpCallback<HttpData<String>>(new TypeReference<>()) {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onSucceed(HttpData<String> stringHttpData) {
                // The robot count label changes only for a non-empty response; an empty one leaves
                // the previous text.
                if (!TextUtils.isEmpty(stringHttpData.getData())) {
                    mBinding.robotNumTv.setText(getString(R.string.group_robot_num_template, TextUtils.isEmpty(stringHttpData.getData()) ? "0" : stringHttpData.getData()));
                }
            }

            // A failed robot count request leaves the label unchanged and shows nothing.
            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * Detaching lets code call setChecked without triggering updateUpSetting; setUpSwitchListener
     * puts the listener back.
     */
    public final void clearUpSwitchListener() {
        mBinding.groupSettingUpSwitch.setOnCheckedChangeListener(null);
    }

    public final void setUpSwitchListener() {
        mBinding.groupSettingUpSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                updateUpSetting(isChecked);
            }
        });
    }

    /**
     * Same role as clearUpSwitchListener, for the no-prompt switch and updateNoPromptSetting.
     */
    public final void clearNoPromptListener() {
        mBinding.groupChatManagerNoPromt.setOnCheckedChangeListener(null);
    }

    public final void setNoPromptListener() {
        mBinding.groupChatManagerNoPromt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                updateNoPromptSetting(isChecked);
            }
        });
    }

    /**
     * Sends the pin state to the session behind a loading dialog. On success the cached
     * conversation, if one exists, is announced as changed; on failure the switch is flipped back.
     */
    public final void updateUpSetting(boolean isChecked) {
        showLoadingDialog("");
        AppSession.getInstance().setGroupTop(chatId, isChecked, new ResultCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                // getConversation may return null, and then no change notice is sent.
                ConversationEntity conversationEntity = ConversationManager.getInstance().getConversation(chatId);
                if (conversationEntity != null) {
                    ConversationManager.getInstance().notifyChanged(conversationEntity);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                hideDialog();
                ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errorCode, msg));
                // The revert must run with the listener detached. Otherwise setChecked(!isChecked)
                // would call updateUpSetting again and send the opposite value to the server.
                clearUpSwitchListener();
                mBinding.groupSettingUpSwitch.setChecked(!isChecked);
                setUpSwitchListener();
            }
        });
    }

    /**
     * Same flow as updateUpSetting for the no-prompt switch, except that success only closes the
     * dialog.
     */
    public final void updateNoPromptSetting(boolean isChecked) {

        showLoadingDialog("");
        AppSession.getInstance().setGroupNoPrompt(chatId, isChecked, new ResultCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                hideDialog();
                ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(errorCode, msg));
                // Detach, revert, reattach, so the revert is not sent back to the server.
                clearNoPromptListener();
                mBinding.groupChatManagerNoPromt.setChecked(!isChecked);
                setNoPromptListener();
            }
        });
    }

    /**
     * 刷新群详情后的操作
     */
    public final void refreshDetails() {

        // Everything below needs groupEntity; without it the else branch disables the editable
        // entries.
        if (groupEntity != null) {
            boolean isManager = false;
            mBinding.groupInfoLayout.chatGroupCount.setText(getResources().getString(R.string.group_count, groupEntity.getMemberCount() + ""));
            // Both listeners are detached before the switches are set from the loaded values, so
            // this sync does not count as a user change.
            clearNoPromptListener();
            clearUpSwitchListener();
            mBinding.groupSettingUpSwitch.setChecked(groupEntity.getMsgTop());
            mBinding.groupChatManagerNoPromt.setChecked(groupEntity.getMsgNoPromt());

            // Listeners return 500 ms later instead of right away; toggles made before then are
            // not sent to the server.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNoPromptListener();
                    setUpSwitchListener();
                }
            }, 500);

            mBinding.groupInfoLayout.groupSettingNameTv.setText(groupEntity.getGroupName());

            mBinding.groupNickName.setText(groupEntity.getNicknameInGroup());

            ImageLoader.getInstance().load(groupEntity.getGroupAvatar())
                    .circleCrop(true)
                    .placeholder(R.mipmap.default_avatar)
                    .into(mBinding.groupInfoLayout.groupSettingAvatar);

            if (groupEntity.getGroupNotice() != null && !TextUtils.isEmpty(groupEntity.getGroupNotice().getContent())) {
                mBinding.chatGroupNoticeLayout.groupNotice.setText(NoticeFormatter.format(groupEntity.getGroupNotice()));
            } else {
                mBinding.chatGroupNoticeLayout.groupNotice.setText(getString(R.string.group_notice_null));
            }

            // Roles 1 and 2 count as managers here: they unlock name editing, the management
            // section and manager actions in the member row. onQuitClick singles out role 2 alone
            // for its master-quit dialog.
            if (groupEntity.getUserGroupRole() == 1 || groupEntity.getUserGroupRole() == 2) {
                mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.VISIBLE);
                mBinding.groupInfoLayout.groupNameLayout.setEnabled(true);
                mBinding.groupChatManagerLayout.setVisibility(View.VISIBLE);
                isManager = true;
            } else {
                mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.GONE);
                mBinding.groupInfoLayout.groupNameLayout.setEnabled(false);
                mBinding.groupChatManagerLayout.setVisibility(View.GONE);
            }


            // A missing member list becomes an empty list, so the adapter never receives null.
            if (groupEntity.getGroupMemberList() == null) {
                memberAdapter = new GroupSettingMemberAdapter(new ArrayList<>(), isManager);
            } else {
                memberAdapter = new GroupSettingMemberAdapter(groupEntity.getGroupMemberList(), isManager);
            }

            // A new adapter is built on every refresh, which is why the action listener below is
            // set again each time.
            mBinding.groupInfoLayout.chatGroupInfoRv.setAdapter(memberAdapter);

            //获取是否仅群主和管理员可以查看群人数，无配置时按仅限处理
            boolean onlyAdminsSeeCount = true;
            // Only a config value of exactly 1 keeps the restriction, and any other value lifts
            // it; with no boot info or config the default true stays.
            BootInfo bootInfo = UserManager.getInstance().getBootInfo();
            if (bootInfo != null && bootInfo.getConfigInfo() != null) {
                onlyAdminsSeeCount = bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
            }
            String groupMemberCount = "";
            // If show-member-count-only is the string true, everyone sees a bare "(n)". Otherwise
            // non-managers see nothing while the restriction holds, and everyone else sees the
            // group_count text. Example: role 0, config 1 and the setting unset give an empty
            // count.
            if ("true".equals(UserManager.getInstance().getShowMemberCountOnly())) {
                groupMemberCount = "(" + groupEntity.getMemberCount() + ")";
            } else {
                if (onlyAdminsSeeCount && groupEntity.getUserGroupRole() != 2 && groupEntity.getUserGroupRole() != 1) {
                    groupMemberCount = "";
                } else {
                    groupMemberCount = getResources().getString(R.string.group_count, groupEntity.getMemberCount() + "");
                }
            }
            // This replaces the count text set at the start of this branch.
            mBinding.groupInfoLayout.chatGroupCount.setText(groupMemberCount);

            // Both actions read groupEntity when tapped, not when the listener is made, so they
            // see the latest stored group.
            memberAdapter.setOnMemberActionListener(new GroupSettingMemberAdapter.OnMemberActionListener() {
                @Override
                public void onRemoveClick() {
                    //移除成员 按钮点击
                    Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.ContactRemoveActivity");
                    intent.putExtra("mChatId", chatId);
                    intent.putExtra("isGroupChat", true);
                    // Missing group data is sent as role 0, which this class treats as a plain
                    // member.
                    intent.putExtra("mGroupRole", groupEntity == null ? 0 : groupEntity.getUserGroupRole());
                    startActivity(intent);
                }

                @Override
                public void onAddClick() {
                    //添加成员 按钮点击
                    boolean isNeedVerify = groupEntity != null
                            && groupEntity.isNeedVerify()
                            && groupEntity.getUserGroupRole() != 2
                            && groupEntity.getUserGroupRole() != 1;
                    // Verification is asked only when the group needs it and the user is neither
                    // role 1 nor role 2; managers, and the case with no group data, skip it.
                    Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.ContactInviteNewActivity");
                    intent.putExtra("mChatId", chatId);
                    intent.putExtra("needVerify", isNeedVerify);
                    intent.putExtra("isGroupAdd", true);
                    intent.putExtra("isGroupChat", true);
                    startActivity(intent);
                }
            });
            // The QR code row and its divider are always shown or hidden together.
            if (groupEntity.isShowQrCode()) {
                visible(mBinding.groupInfoQrCodeLayout);
                visible(mBinding.viewLine);
            } else {
                gone(mBinding.groupInfoQrCodeLayout);
                gone(mBinding.viewLine);
            }

        } else { // 无群数据
            // Without group data the name row is disabled and the management entries are hidden,
            // since no role is known.
            mBinding.groupInfoLayout.groupNameLayout.setEnabled(false);
            mBinding.groupChatManagerLayout.setVisibility(View.GONE);
            mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * A relaunch into this instance reloads only if it carries isNeedRefresh true and the same
     * chatId; the new intent never replaces the stored chatId.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("isNeedRefresh", false)) {
            if (TextUtils.equals(intent.getStringExtra("chatId"), chatId)) {
                loadGroupData();
            }
        }
    }

    /**
     * Wires each row to its handler and attaches both switch listeners for the first time;
     * refreshDetails later detaches and reattaches them around its own setChecked calls.
     */
    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout, this::openNotice);
        click(mBinding.groupInfoLayout.groupNameLayout, this::openGroupInfo);
        click(mBinding.groupInfoQrCodeLayout, this::openQrCode);
        click(mBinding.groupInfoLayout.groupMemberLayout, this::openMemberList);
        click(mBinding.groupSettingSearchHistory, this::openSearchHistory);
        click(mBinding.groupChatManagerNickLayout, this::openNickname);
        click(mBinding.groupChatManagerLayout, this::openManage);
        click(mBinding.groupDeleteHistoryTv, this::showDeleteHistoryDialog);
        click(mBinding.groupComplaintTv, this::openComplaint);
        click(mBinding.groupQuitTv, this::onQuitClick);
        click(mBinding.groupRobotLayout, this::openRobotList);
        setUpSwitchListener();
        setNoPromptListener();
    }

    private void openRobotList(View view) {
        // 群机器人列表
        GroupRobotListActivity.start(this, chatId);
    }

    private void openComplaint(View view) {
        ComplainActivity.start(this, chatId, "1");
    }

    /**
     * Uses the intent's groupName and avatar, not the values from groupEntity.
     */
    private void openQrCode(View view) {
        //二维码点击
        QrCodeActivity.start(this, chatId, groupName, avatar);
    }


    /**
     * Back press and outside touch are disabled, so the dialog closes only through its buttons;
     * confirm runs clearHistory.
     */
    private void showDeleteHistoryDialog(View view) {
        CustomPopup popup = new CustomPopup(this, getResources().getString(R.string.chat_manage_delete_history), getResources().getString(R.string.chat_manage_delete_history_message));
        new PopupBuilder.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(this::clearHistory);
    }

    private void clearHistory() {
        // The result goes to ClearHistoryCallback, which toasts it and stores it in
        // isClearHistory.
        AppSession.getInstance().clearChatHistory(chatId, 1, new ClearHistoryCallback(this));
    }

    /**
     * With no group data the last argument is true, the same as a group that closes member search.
     */
    private void openSearchHistory(View view) {
        //搜索聊天记录
        ChatHistoryActivity.start(this, chatId, avatar, true, false, groupEntity == null || groupEntity.getCloseSearchUser());
    }

    private void openNotice(View view) {
        //群公告
        GroupNoticeListActivity.start(this, chatId, groupEntity == null ? 0 : groupEntity.getUserGroupRole());
    }

    private void openManage(View view) {
        //管理
        boolean isNoPromt = groupEntity != null ? groupEntity.getMsgNoPromt() : false;
        GroupChatManageActivity.start(this, chatId, groupEntity == null ? 0 : groupEntity.getUserGroupRole(), isNoPromt,
                groupEntity != null && groupEntity.isPrivateChat(), groupEntity != null && groupEntity.isNeedVerify(),
                groupEntity != null && groupEntity.isNetCall(),
                groupEntity != null && groupEntity.isMessageInform(),
                groupEntity != null && groupEntity.getIsShowHistory(),
                groupEntity != null && groupEntity.isShowQrCode(),
                groupEntity != null && groupEntity.isActiveEnabled());
    }

    private void openMemberList(View view) {
        //群聊 查看群成员列表，私密群中普通成员默认不可查看
        if (groupEntity == null) {
            // Before the group loads, a tap does nothing.
            return;
        }

        // The list opens if the member-list setting is the string true, the group is not private,
        // or the role is not 0. Example: a role-0 member of a private group with the setting unset
        // gets no response.
        if ("true".equals(UserManager.getInstance().getMemberListEnabled()) || !groupEntity.isPrivateChat()
                || groupEntity.getUserGroupRole() != 0) {
            Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.GroupContactActivity");
            intent.putExtra("mChatId", chatId);
            intent.putExtra("isHideContactDetail", false);
            intent.putExtra("isOpenActive", groupEntity.isActiveEnabled());
            startActivity(intent);
        }
    }

    /**
     * Prefers the loaded group's name and avatar and falls back to the intent values; the local
     * groupName hides the field of the same name.
     */
    private void openGroupInfo(View view) {
        //群聊控制名称点击
        String groupAvatar = this.avatar;
        String groupName = this.groupName;
        if (this.groupEntity != null) {
            groupAvatar = groupEntity.getGroupAvatar();
            groupName = groupEntity.getGroupName();
        }
        GroupInfoActivity.start(this, chatId, groupName, groupAvatar);
    }

    /**
     * Removes the group-change listener set in initView, so the session stops reaching this
     * activity through it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSession.getInstance().removeGroupChangeListener();
    }

    private void openNickname(View view) {
        //群昵称
        String nicknameInGroup = groupEntity != null ? this.groupEntity.getNicknameInGroup() : "";
        GroupNickActivity.start(this, chatId, nicknameInGroup, false);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request code 102 or 107 reload the group; all others are
        // ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 102 || requestCode == 107) {
            loadGroupData();
        }
    }

    private void onQuitClick(View view) {
        //退出群聊
        if (groupEntity != null && 2 == groupEntity.getUserGroupRole()) {
            showMasterQuitDialog();
        } else {
            showQuitDialog();
        }
    }

    /**
     * Confirming here does not quit; it opens the group contact screen with operateType 1.
     */
    public final void showMasterQuitDialog() {
        CustomRightBluePopup popup = new CustomRightBluePopup(this, getResources().getString(R.string.group_setting_quit_pop_message_master_confirm),
                getResources().getString(R.string.group_setting_quit_pop_message_master_title), getResources().getString(R.string.group_setting_quit_pop_message_master_content));
        new PopupBuilder.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(this::openGroupContact);
    }

    private void openGroupContact() {
        Intent intent = ActivityRouter.createIntent("com.torratix.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }


    /**
     * Confirming calls quitGroup. Its QuitGroupCallback removes the group and opens the main
     * screen, or shows the error.
     */
    public final void showQuitDialog() {
        CustomPopup popup = new CustomPopup(this, getResources().getString(R.string.group_manager_quit_chat), getResources().getString(R.string.group_setting_quit_pop_message_member));
        new PopupBuilder.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(this::quitGroup);
    }

    private void quitGroup() {
        AppSession.getInstance().quitGroup(chatId, new QuitGroupCallback(this));
    }

    /**
     * Every call to finish, including the one from onBackClick, reports RESULT_OK along with
     * isClearHistory.
     */
    @Override
    public void finish() {
        final Intent intent = new Intent();
        intent.putExtra("isClearHistory", isClearHistory);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }
}
