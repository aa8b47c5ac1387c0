/*
 * Drives the group settings screen, and the screens it opens, against the seeded StubServer. Each
 * test checks both what is shown and what the server records. The current user is 10001: in group
 * 20001 it acts as owner with manager rights among three members, and in group 20002 it is an
 * ordinary member. Robolectric only records started intents, so follow builds the next screen from
 * them, receiveResult hands results back by hand, and refreshed delivers a finished screen's
 * follow-up intent to the settings controller as onNewIntent.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.torratix.base.activity.QrCodeActivity;
import com.torratix.base.activity.complain.ComplainActivity;
import com.torratix.im.chat.R;
import com.torratix.imsdk.contact.activity.ContactInviteNewActivity;
import com.torratix.imsdk.contact.activity.ContactRemoveActivity;
import com.torratix.imsdk.contact.activity.GroupContactActivity;
import com.torratix.imsdk.contact.db.ContactDaoManager;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;

import java.time.Duration;

import unnamed.ConversationManager;
import unnamed.MessageDbManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GroupChatSettingActivityTest extends Screens {

    /**
     * The last two createIntent arguments are empty strings. The await waits for groupEntity to
     * load. Idling 500 ms of looper time then runs main-thread tasks scheduled within that span,
     * before the views are checked. The controller is returned, not the activity, so tests can
     * later call newIntent on it.
     */
    private ActivityController<GroupChatSettingActivity> open(String groupId) throws InterruptedException {
        ActivityController<GroupChatSettingActivity> controller = Robolectric.buildActivity(GroupChatSettingActivity.class,
                GroupChatSettingActivity.createIntent(ApplicationProvider.getApplicationContext(), groupId, "", "")).setup();
        await(() -> controller.get().groupEntity != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    /**
     * Scans the members array of the group's server record by userUid. Null means the user is not
     * a member, which several tests assert.
     */
    private JsonObject member(String groupId, String uid) {
        for (var m : server.find("groups", "groupId", groupId).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("userUid").getAsString().equals(uid)) return m.getAsJsonObject();
        }
        return null;
    }

    private static void confirmPopup(Activity activity) {
        activity.findViewById(R.id.tv_popup_confirm).performClick();
    }

    /** The screen the activity started, checked to be of this class, opened. */
    private static <T extends GroupSimpleActivity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // follow screens in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen's refreshSettings() reaching the settings screen (its onNewIntent). */
    private static void refreshed(Activity screen, ActivityController<GroupChatSettingActivity> settings) throws InterruptedException {
        // The screen started the settings screen again before finishing. Robolectric only records
        // that intent, so the test passes it to the existing controller, which runs onNewIntent.
        await(screen::isFinishing);
        settings.newIntent(shadowOf(screen).getNextStartedActivity());
    }

    private static String row(GroupSimpleActivity screen, int position) {
        // The adapter item's toString is the row text the tests compare.
        return screen.mBinding.list.getAdapter().getItem(position).toString();
    }

    private static void clickRow(GroupSimpleActivity screen, int position) {
        // The view passed is null and the id equals the position, so the item-click listener can
        // act only on the position.
        screen.mBinding.list.performItemClick(null, position, position);
    }

    private static View member(GroupChatSettingActivity settings, String text) throws InterruptedException {
        return Screens.row(settings.mBinding.groupInfoLayout.chatGroupInfoRv, text);
    }

    @Test
    public void showsSeededGroupAndManageEntryOnlyToManagers() throws Exception {
        GroupChatSettingActivity owner = open("20001").get();
        assertEquals("Project team", owner.mBinding.groupInfoLayout.groupSettingNameTv.getText().toString());
        assertEquals("3 members", owner.mBinding.groupInfoLayout.chatGroupCount.getText().toString());
        assertEquals("Stand-up at 9:30", owner.mBinding.chatGroupNoticeLayout.groupNotice.getText().toString());
        assertEquals(5, owner.memberAdapter.getItemCount());
        assertEquals(View.VISIBLE, owner.mBinding.groupChatManagerLayout.getVisibility());
        GroupChatSettingActivity member = open("20002").get();
        // In 20002 the user is an ordinary member, so the manage entry is hidden.
        assertEquals(View.GONE, member.mBinding.groupChatManagerLayout.getVisibility());
    }

    @Test
    public void pinIsStoredOnServer() throws Exception {
        ConversationEntity conversation = new ConversationEntity();
        conversation.setPeerUid("20001");
        // A local conversation for the group must exist for getConversation to read the pin flag
        // back.
        ConversationManager.getInstance().saveConversation("10001", conversation);
        open("20001").get().mBinding.groupSettingUpSwitch.performClick();
        await(() -> ConversationManager.getInstance().getConversation("20001").isMsgTop());
        // The flag is stored as msgTop on member 10001's record on the server.
        assertTrue(member("20001", "10001").get("msgTop").getAsBoolean());
    }

    @Test
    public void refusedToggleShowsToastAndFlipsBack() throws Exception {
        GroupChatSettingActivity activity = open("20001").get();
        // Removing 10001 from the group's server record makes the server refuse the toggle that
        // follows.
        server.find("groups", "groupId", "20001").getAsJsonArray("members").remove(member("20001", "10001"));
        activity.mBinding.groupChatManagerNoPromt.performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        // One more second of looper time lets any later work run. This proves the switch stays
        // unchecked and no second toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.mBinding.groupChatManagerNoPromt.isChecked());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void clearHistoryIsReturned() throws Exception {
        MessageDbManager.getInstance().saveMessage(MsgBean.obtainTextMsg("20001", 1, TextMsgContent.obtain("Hi", null)), "20001");
        GroupChatSettingActivity activity = open("20001").get();
        activity.mBinding.groupDeleteHistoryTv.performClick();
        confirmPopup(activity);
        // Runs the work posted by the confirm click before the toast and the store are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.chat_manage_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(MessageDbManager.getInstance().hasMessages("20001"));
        activity.finish();
        // The result intent is read after finish, when the screen would hand it to its caller.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isClearHistory", false));
    }

    @Test
    public void memberQuitsAndOwnerIsAskedToHandOver() throws Exception {
        GroupChatSettingActivity member = open("20002").get();
        member.mBinding.groupQuitTv.performClick();
        confirmPopup(member);
        // The main screen starts only after the quit request completes, so the test polls for it.
        await(() -> shadowOf(member).peekNextStartedActivity() != null);
        assertEquals("com.torratix.im.MainActivity", shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        assertNull(member("20002", "10001"));
        // Both the membership on the server and the local group record are gone.
        assertNull(ContactDaoManager.getInstance().getGroup("10001", "20002"));
        GroupChatSettingActivity owner = open("20001").get();
        owner.mBinding.groupQuitTv.performClick();
        // For the owner, the popup shows the master_confirm text. Confirming does not quit at
        // once; it opens a GroupContactActivity started with operateType 1.
        assertEquals(owner.getString(R.string.group_setting_quit_pop_message_master_confirm),
                ((TextView) owner.findViewById(R.id.tv_popup_confirm)).getText().toString());
        confirmPopup(owner);
        GroupContactActivity heirs = follow(owner, GroupContactActivity.class);
        assertEquals(1, heirs.getIntent().getIntExtra("operateType", 0));
        await(() -> heirs.mBinding.list.getCount() == 3);
        clickRow(heirs, 1);
        await(() -> shadowOf(heirs).peekNextStartedActivity() != null);
        // Picking row 1 gives 10002 role 2 on the server and removes 10001, so handing over and
        // quitting happen together.
        assertEquals(2, member("20001", "10002").get("role").getAsInt());
        assertNull(member("20001", "10001"));
    }

    @Test
    public void membersRobotsAndHistoryScreensShowTheirData() throws Exception {
        MessageDbManager.getInstance().saveMessage(MsgBean.obtainTextMsg("20001", 1, TextMsgContent.obtain("Lunch at noon", null)), "20001");
        // Two messages, so the search below has one to match and one to leave out.
        MessageDbManager.getInstance().saveMessage(MsgBean.obtainTextMsg("20001", 1, TextMsgContent.obtain("Hi", null)), "20001");
        GroupChatSettingActivity settings = open("20001").get();
        settings.mBinding.groupInfoLayout.groupMemberLayout.performClick();
        GroupContactActivity members = follow(settings, GroupContactActivity.class);
        // The member list receives the group as mChatId and shows the group's three members.
        assertEquals("20001", members.getIntent().getStringExtra("mChatId"));
        await(() -> members.mBinding.list.getCount() == 3);
        assertEquals("Bella", row(members, 1));

        settings.mBinding.groupRobotLayout.performClick();
        GroupRobotListActivity robots = follow(settings, GroupRobotListActivity.class);
        await(() -> robots.mBinding.list.getCount() == 1);
        assertEquals("Weather bot", row(robots, 0));

        settings.mBinding.groupSettingSearchHistory.performClick();
        ChatHistoryActivity history = follow(settings, ChatHistoryActivity.class);
        history.mBinding.input.setText("noon");
        history.mBinding.button.performClick();
        // No await is used: the search result is in the list as soon as the button click returns.
        assertEquals(1, history.mBinding.list.getCount());
        assertEquals("Lunch at noon", row(history, 0));
    }

    @Test
    public void nicknameAndComplaintReachServer() throws Exception {
        GroupChatSettingActivity settings = open("20001").get();
        settings.mBinding.groupChatManagerNickLayout.performClick();
        GroupNickActivity nick = follow(settings, GroupNickActivity.class);
        // input() is prefilled with the current nickname, Alex.
        assertEquals("Alex", nick.input());
        nick.mBinding.input.setText("Boss");
        nick.mBinding.button.performClick();
        await(nick::isFinishing);
        // The nick screen's finish is answered by hand with RESULT_OK, which lets settings show
        // the new nickname.
        shadowOf(settings).receiveResult(nick.getIntent(), Activity.RESULT_OK, null);
        await(() -> "Boss".equals(settings.mBinding.groupNickName.getText().toString()));
        assertEquals("Boss", member("20001", "10001").get("nicknameInGroup").getAsString());

        settings.mBinding.groupComplaintTv.performClick();
        ComplainActivity complaint = follow(settings, ComplainActivity.class);
        complaint.mBinding.input.setText("Spam links");
        complaint.mBinding.button.performClick();
        await(complaint::isFinishing);
        assertEquals(settings.getString(R.string.group_complaint_sent), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.list("complaints").get(0).getAsJsonObject();
        assertEquals("20001", sent.get("groupId").getAsString());
        // The complaint is recorded with the groupId, key "1" and the typed text as value.
        assertEquals("1", sent.get("key").getAsString());
        assertEquals("Spam links", sent.get("value").getAsString());
    }

    @Test
    public void manageSwitchReachesServerAndShowsQrCode() throws Exception {
        ActivityController<GroupChatSettingActivity> controller = open("20001");
        GroupChatSettingActivity settings = controller.get();
        assertEquals(View.GONE, settings.mBinding.groupInfoQrCodeLayout.getVisibility());
        settings.mBinding.groupChatManagerLayout.performClick();
        GroupChatManageActivity manage = follow(settings, GroupChatManageActivity.class);
        // Row 5 of the manage list is the switch under test, and it starts unchecked.
        assertFalse(manage.mBinding.list.isItemChecked(5));
        clickRow(manage, 5);
        // changed is a private field of the manage screen, read by reflection. It turns true once
        // the server has stored the switch.
        await(() -> ReflectionHelpers.<Boolean>getField(manage, "changed"));
        assertTrue(server.find("groups", "groupId", "20001").get("showQrCode").getAsBoolean());
        manage.finish();
        // Finishing the manage screen hands settings a new intent, and only then does the QR code
        // entry become visible.
        refreshed(manage, controller);
        await(() -> settings.mBinding.groupInfoQrCodeLayout.getVisibility() == View.VISIBLE);

        settings.mBinding.groupInfoQrCodeLayout.performClick();
        QrCodeActivity qr = follow(settings, QrCodeActivity.class);
        await(() -> qr.mBinding.text.getText().toString().contains("J20001-"));
        // The QR text contains "J20001-" and ends with the joinCode stored on the server for the
        // group.
        assertTrue(qr.mBinding.text.getText().toString().endsWith(server.find("groups", "groupId", "20001").get("joinCode").getAsString()));
    }

    @Test
    public void managerRemovesAMemberAndInvitesItBack() throws Exception {
        ActivityController<GroupChatSettingActivity> controller = open("20001");
        GroupChatSettingActivity settings = controller.get();
        member(settings, "\u2212").performClick();
        ContactRemoveActivity remove = follow(settings, ContactRemoveActivity.class);
        // The remove screen is started with mGroupRole 2 for this user.
        assertEquals(2, remove.getIntent().getIntExtra("mGroupRole", 0));
        // Two candidates: the three members minus the current user.
        await(() -> remove.mBinding.list.getCount() == 2);
        assertEquals("Chris", row(remove, 1));
        clickRow(remove, 1);
        remove.mBinding.button.performClick();
        refreshed(remove, controller);
        await(() -> "2 members".equals(settings.mBinding.groupInfoLayout.chatGroupCount.getText().toString()));
        // After the refresh the count drops to 2 members, and 10003 is gone on the server.
        assertNull(member("20001", "10003"));

        member(settings, "+").performClick();
        ContactInviteNewActivity invite = follow(settings, ContactInviteNewActivity.class);
        // Group 20001 is started with needVerify false, so this invite adds the member directly
        // and the count returns to 3.
        assertFalse(invite.getIntent().getBooleanExtra("needVerify", true));
        await(() -> invite.mBinding.list.getCount() == 1);
        // The only contact offered is Chris, the member just removed.
        assertEquals("Chris", row(invite, 0));
        clickRow(invite, 0);
        invite.mBinding.button.performClick();
        refreshed(invite, controller);
        await(() -> "3 members".equals(settings.mBinding.groupInfoLayout.chatGroupCount.getText().toString()));
    }

    @Test
    public void memberInviteIntoVerifiedGroupMakesJoinRequest() throws Exception {
        GroupChatSettingActivity settings = open("20002").get();
        member(settings, "+").performClick();
        ContactInviteNewActivity invite = follow(settings, ContactInviteNewActivity.class);
        // Group 20002 is started with needVerify true, so the invite creates a pending request
        // rather than a membership.
        assertTrue(invite.getIntent().getBooleanExtra("needVerify", false));
        await(() -> invite.mBinding.list.getCount() == 1);
        clickRow(invite, 0);
        invite.mBinding.button.performClick();
        await(invite::isFinishing);
        assertEquals(settings.getString(R.string.group_invite_requested), ShadowToast.getTextOfLatestToast());
        JsonObject apply = server.find("groupApplies", "beInviteUserId", "10003");
        assertEquals("20002", apply.get("groupId").getAsString());
        assertEquals(0, apply.get("beStatus").getAsInt());
        assertNull(member("20002", "10003"));
        // The server also records a message from uid 10000 aimed at 10002.
        assertEquals("10002", server.find("messages", "fromUid", "10000").get("targetId").getAsString());
    }

    @Test
    public void renameAndNoticeReachServerAndShow() throws Exception {
        ActivityController<GroupChatSettingActivity> controller = open("20001");
        GroupChatSettingActivity settings = controller.get();
        settings.mBinding.groupInfoLayout.groupNameLayout.performClick();
        // The name screen is started for result, so its intent comes from the for-result queue and
        // its result is delivered by hand below.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        info.mBinding.input.setText("Core team");
        info.mBinding.button.performClick();
        await(info::isFinishing);
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> "Core team".equals(settings.mBinding.groupInfoLayout.groupSettingNameTv.getText().toString()));

        settings.mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout.performClick();
        GroupNoticeListActivity notices = Robolectric.buildActivity(GroupNoticeListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        notices.mBinding.input.setText("Demo on Friday");
        notices.mBinding.button.performClick();
        // After posting there are two notices: the seeded one and the new one. Settings then shows
        // the new notice without any result being delivered.
        await(() -> notices.mBinding.list.getCount() == 2);
        await(() -> "Demo on Friday".equals(settings.mBinding.chatGroupNoticeLayout.groupNotice.getText().toString()));
    }
}
