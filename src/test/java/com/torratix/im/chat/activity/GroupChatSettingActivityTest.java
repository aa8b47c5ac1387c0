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
import com.torratix.im.chat.R;
import com.torratix.imsdk.contact.db.ContactDaoManager;
import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;
import com.torratix.stub.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import unnamed.AppSession;
import unnamed.ConversationManager;
import unnamed.MessageDbManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupChatSettingActivityTest {
    private StubServer server;

    /** The stand-in server on free ports, the app pointed at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, 0);
        System.setProperty("im.http.port", "" + server.httpPort());
        System.setProperty("im.tcp.port", "" + server.tcpPort());
        AppSession.getInstance().init(ApplicationProvider.getApplicationContext());
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<GroupChatSettingActivity> open(String groupId) throws InterruptedException {
        ActivityController<GroupChatSettingActivity> controller = Robolectric.buildActivity(GroupChatSettingActivity.class,
                GroupChatSettingActivity.createIntent(ApplicationProvider.getApplicationContext(), groupId, "", "")).setup();
        await(() -> controller.get().groupEntity != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    private JsonObject member(String groupId, String uid) {
        for (var m : server.find("groups", "groupId", groupId).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("userUid").getAsString().equals(uid)) return m.getAsJsonObject();
        }
        return null;
    }

    private static void confirmPopup(Activity activity) {
        activity.findViewById(R.id.tv_popup_confirm).performClick();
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
        assertEquals(View.GONE, member.mBinding.groupChatManagerLayout.getVisibility());
    }

    @Test
    public void pinIsStoredOnServer() throws Exception {
        ConversationEntity conversation = new ConversationEntity();
        conversation.setPeerUid("20001");
        ConversationManager.getInstance().saveConversation("10001", conversation);
        open("20001").get().mBinding.groupSettingUpSwitch.performClick();
        await(() -> ConversationManager.getInstance().getConversation("20001").isMsgTop());
        assertTrue(member("20001", "10001").get("msgTop").getAsBoolean());
    }

    @Test
    public void refusedToggleShowsToastAndFlipsBack() throws Exception {
        GroupChatSettingActivity activity = open("20001").get();
        server.find("groups", "groupId", "20001").getAsJsonArray("members").remove(member("20001", "10001"));
        activity.mBinding.groupChatManagerNoPromt.performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.chat_manage_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(MessageDbManager.getInstance().hasMessages("20001"));
        activity.finish();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isClearHistory", false));
    }

    @Test
    public void memberQuitsAndOwnerIsAskedToHandOver() throws Exception {
        GroupChatSettingActivity member = open("20002").get();
        member.mBinding.groupQuitTv.performClick();
        confirmPopup(member);
        await(() -> shadowOf(member).peekNextStartedActivity() != null);
        assertEquals("com.torratix.im.MainActivity", shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        assertNull(member("20002", "10001"));
        assertNull(ContactDaoManager.getInstance().getGroup("10001", "20002"));
        GroupChatSettingActivity owner = open("20001").get();
        owner.mBinding.groupQuitTv.performClick();
        assertEquals(owner.getString(R.string.group_setting_quit_pop_message_master_confirm),
                ((TextView) owner.findViewById(R.id.tv_popup_confirm)).getText().toString());
    }

    @Test
    public void renameAndNoticeReachServerAndShow() throws Exception {
        ActivityController<GroupChatSettingActivity> controller = open("20001");
        GroupChatSettingActivity settings = controller.get();
        settings.mBinding.groupInfoLayout.groupNameLayout.performClick();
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
        await(() -> notices.mBinding.list.getCount() == 2);
        await(() -> "Demo on Friday".equals(settings.mBinding.chatGroupNoticeLayout.groupNotice.getText().toString()));
    }
}
