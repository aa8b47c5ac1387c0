/*
 * Exercises the file-helper chat screen for user 10001 in chat 100002. It covers paged history,
 * sending text, voice and mentions, keeping a draft, showing a message from a second login once,
 * removing it on recall, and opening at a given message. seed writes backdated notes into the
 * local store before open, because the activity reads them as it starts. open builds the activity
 * through setup and waits until it shows a row and is connected; tearDown destroys that controller
 * and disconnects the client connected in setUp. The socket test speaks the server's line-based
 * JSON protocol directly through send and reply.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;
import unnamed.ImClientManager;
import unnamed.MessageDbManager;

/** The file-helper chat (user 10001 with 100002) against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperChatActivityTest extends Screens {
    private static final String CHAT = "100002";
    /**
     * Set by each open(); a reopen overwrites it, so tearDown destroys only the latest activity.
     */
    private ActivityController<FileHelperChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        ImClientManager.getInstance().connect();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ImClientManager.getInstance().disconnect();
    }

    /** count stored notes, one a minute, the newest now; returns them oldest first. */
    private static MsgBean[] seed(int count) {
        MsgBean[] notes = new MsgBean[count];
        long now = System.currentTimeMillis();
        // With count 25, note 0 is 25 minutes back and note 24 one minute back. The sMsgIds seed0,
        // seed1 and so on keep each note distinct.
        for (int i = 0; i < count; i++) {
            notes[i] = MsgBean.obtainTextMsg(CHAT, 0, TextMsgContent.obtain("note " + i, null));
            notes[i].setsMsgId("seed" + i);
            notes[i].setSendStatus(2);
            notes[i].setLocalSendTime(now - (count - i) * 60_000L);
            MessageDbManager.getInstance().saveMessage(notes[i], CHAT);
        }
        return notes;
    }

    private FileHelperChatActivity open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(FileHelperChatActivity.class, intent.putExtra("chatId", CHAT)
                .putExtra("chatName", "File Helper")).setup();
        FileHelperChatActivity activity = controller.get();
        Screens.await(() -> activity.adapter.getItemCount() > 0 && activity.connected); // what is sent before fails
        return activity;
    }

    private FileHelperChatActivity open() throws InterruptedException {
        return open(new Intent());
    }

    @Test
    public void opensWithTheStoredHistoryAndAPullLoadsOlderRows() throws Exception {
        seed(25);
        FileHelperChatActivity activity = open();
        assertEquals("File Helper", activity.nicknameTv.getText().toString());
        // The first page holds the newest 20 of the 25 notes; the pull loads the remaining 5 and
        // puts note 0 first.
        assertEquals(20, activity.adapter.getItemCount());
        Screens.row(activity.mBinding.chatRv, "note 24");

        activity.mBinding.chatRefresh.autoRefresh();
        Screens.await(() -> activity.adapter.getItemCount() == 25);
        assertEquals("note 0", activity.msgList.get(0).getTextMsgContent().getContent());
    }

    @Test
    public void aReplacedListIsSwappedInOnlyAsTheListIsToldOfIt() throws Exception {
        MsgBean[] notes = seed(3);
        FileHelperChatActivity activity = open();
        // Cuts at note 1's send time; only note 2 is expected to survive.
        activity.doScheduleDelete(notes[1].getLocalSendTime(), 1);
        // Waits out the background work, then lays the list out by hand. The data list still reads
        // 3 until the adapter is told of the new list, after which the count drops to 1.
        Thread.sleep(300);
        activity.mBinding.chatRv.measure(0, 0);
        activity.mBinding.chatRv.layout(0, 0, 1080, 1920);
        assertEquals(3, activity.msgList.size());
        Screens.await(() -> activity.adapter.getItemCount() == 1);
        Screens.row(activity.mBinding.chatRv, "note 2");
    }

    @Test
    public void sentTextShowsAsSentWithItsServerId() throws Exception {
        seed(1);
        FileHelperChatActivity activity = open();
        activity.mBinding.chatBottomBar.getInput().setText("Buy milk");
        activity.findViewById(R.id.bt_send).performClick();
        Screens.row(activity.mBinding.chatRv, "Buy milk");
        MsgBean sent = activity.msgList.get(activity.msgList.size() - 1);
        Screens.await(() -> sent.getSendStatus() == 2);
        // The sent message now has the server's id, which matches the copy AppSession keeps under
        // the same fp.
        assertNotNull(sent.getsMsgId());
        assertEquals("", activity.mBinding.chatBottomBar.getInput().getText().toString());
        assertEquals(sent.getsMsgId(), AppSession.getInstance().findMessage(CHAT, sent.getFp()).getsMsgId());
    }

    @Test
    public void aRecordedVoiceIsUploadedThenSent() throws Exception {
        seed(1);
        FileHelperChatActivity activity = open();
        activity.findViewById(R.id.bt_voice).performClick();
        View record = activity.findViewById(R.id.tv_record);
        // Press, hold for 100 ms and release records a short voice, which appears as row 1 after
        // the seeded note.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.await(() -> activity.adapter.getItemCount() == 2);
        MsgBean voice = activity.msgList.get(1);
        assertEquals(MsgBean.TYPE_VOICE, voice.getMessageType());
        Screens.await(() -> voice.getSendStatus() == 2);
        // The message is sent only after the upload, so by then filePath is an http URL and
        // progress reads 100.
        assertTrue(voice.getFilePath().startsWith("http://"));
        assertEquals(100, voice.getProgress());
    }

    @Test
    public void aMentionKeepsItsPlaceThroughEditsAndIsSentWithItsUid() throws Exception {
        seed(1);
        FileHelperChatActivity activity = open();
        EditText input = activity.mBinding.chatBottomBar.getInput();
        input.setText("see this");
        // With the cursor at 0, the mention is inserted before "see this".
        input.setSelection(0);
        activity.mBinding.chatBottomBar.insertAtUser("Bella", "10002", false);
        // Typing "Hi " in front moves the mention's recorded start from 0 to 3, so the mention
        // follows its text.
        input.getText().insert(0, "Hi ");
        assertEquals(3, activity.mBinding.chatBottomBar.getAtInfo().get(0).get("start"));
        activity.findViewById(R.id.bt_send).performClick();
        Screens.row(activity.mBinding.chatRv, "Hi @Bella see this");
        TextMsgContent sent = activity.msgList.get(1).getTextMsgContent();
        assertEquals("10002", sent.getAtUsers().get(0).get("uid"));
    }

    @Test
    public void theDraftIsKeptWhenTheChatCloses() throws Exception {
        seed(1);
        FileHelperChatActivity activity = open();
        activity.mBinding.chatBottomBar.getInput().setText("half a thought");
        // Closes the way a user leaving does, then destroys the activity; the reopened chat must
        // restore the text.
        activity.finish();
        controller.pause().stop().destroy();
        assertEquals("half a thought", open().mBinding.chatBottomBar.getInput().getText().toString());
    }

    @Test
    public void emptyTextIsNotSentAndToasts() throws Exception {
        seed(1);
        FileHelperChatActivity activity = open();
        // Whitespace-only text counts as empty: a toast shows, and the list keeps only the seeded
        // note.
        activity.mBinding.chatBottomBar.getInput().setText("   ");
        activity.findViewById(R.id.bt_send).performClick();
        assertEquals(activity.getString(R.string.chat_message_toast_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void aMessageFromAnotherDeviceShowsOnceAndItsRecallRemovesIt() throws Exception {
        seed(1);
        FileHelperChatActivity activity = open();
        // A second connection logged in as the same user 10001 acts as another device.
        try (Socket other = new Socket("127.0.0.1", server.tcpPort())) {
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
            send(other, "{\"cmd\":\"login\",\"seq\":1,\"uid\":\"10001\"}");
            reply(in);
            String msg = "{\"fp\":\"other-fp\",\"targetId\":\"100002\",\"chatType\":0,\"messageType\":0,"
                    + "\"content\":\"{\\\"mContent\\\":\\\"From my laptop\\\"}\",\"localSendTime\":" + System.currentTimeMillis() + "}";
            send(other, "{\"cmd\":\"send\",\"seq\":2,\"msg\":" + msg + "}");
            String sMsgId = reply(in).get("sMsgId").getAsString();
            // The same fp is sent twice; the screen must show it once, so the count is the seeded
            // note plus one.
            send(other, "{\"cmd\":\"send\",\"seq\":3,\"msg\":" + msg + "}");
            reply(in);
            Screens.row(activity.mBinding.chatRv, "From my laptop");
            Screens.await(() -> activity.fpMap.containsKey("other-fp"));
            assertEquals(2, activity.adapter.getItemCount());

            // Recalls by the server id from the first reply; the message leaves the list and the
            // withdrawn notice shows in its place.
            send(other, "{\"cmd\":\"recall\",\"seq\":4,\"sMsgId\":\"" + sMsgId + "\"}");
            reply(in);
            Screens.await(() -> activity.msgList.stream().noneMatch(m -> "other-fp".equals(m.getFp())));
            Screens.row(activity.mBinding.chatRv, activity.getString(R.string.chat_message_withdrawn));
        }
    }

    @Test
    public void startWithPositionShowsTheMessageAtTheTop() throws Exception {
        MsgBean[] notes = seed(30);
        // Opens at notes[3]: the list starts there and holds notes 3 to 29, which is 27 rows,
        // leaving note 2 and older out.
        FileHelperChatActivity activity = open(new Intent().putExtra("isComeInWithPosition", true)
                .putExtra("positionMsgFp", notes[3].getFp()).putExtra("positionMsgTime", notes[3].getLocalSendTime()));
        // reloadMessages runs 800 ms after the first page, the highlight 500 ms after the jump.
        Screens.await(() -> {
            // Advances the main looper by 100 ms on each poll, so the delayed reload can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return notes[3].equals(activity.msgList.get(0)) && activity.adapter.getItemCount() == 27;
        });
        // 600 ms covers the 500 ms highlight delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Screens.row(activity.mBinding.chatRv, "note 3");
        assertEquals(0, activity.layoutManager.findFirstVisibleItemPosition());
        assertFalse(activity.msgList.contains(notes[2]));
        assertTrue(activity.msgList.contains(notes[29]));
    }

    private static void send(Socket socket, String line) throws Exception {
        // One JSON frame per line, UTF-8 encoded and ended by a newline.
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
    }

    private static JsonObject reply(BufferedReader in) throws Exception {
        // Skips pushed frames until the next reply; a null from readLine at the end of the stream
        // makes parsing throw.
        while (true) {
            JsonObject frame = JsonParser.parseString(in.readLine()).getAsJsonObject();
            if ("reply".equals(frame.get("cmd").getAsString())) return frame;
        }
    }
}
