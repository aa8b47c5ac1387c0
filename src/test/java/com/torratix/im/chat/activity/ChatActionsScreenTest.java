/*
 * Drives the file-helper chat screen in Robolectric through its message menus and extras, then
 * checks the results both in the activity's list and in what the server recorded. Each test calls
 * open(), which stores an "old" text a minute back and waits until the chat lists it and is
 * connected, so every helper that reads rows or the controller needs open() to have run first.
 * tearDown then winds that same controller down. The helpers build on each other: send and receive
 * put a message in and return the row object the activity holds, row finds that row's view, menu
 * and menuClick long-press the view and read or tap the popup's labels, and forward carries a
 * chosen row through the contact picker.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.torratix.base.translate.TranslateEntity;
import com.torratix.base.translate.TranslateManager;
import com.torratix.base.view.web.ChatLinkActivity;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.ChatLinkRvAdapter;
import com.torratix.im.chat.bean.StickersBean;
import com.torratix.im.chat.pop.ChatLinkModifyPopup;
import com.torratix.imsdk.http.api.ChatLinkGetListApi;
import com.torratix.imsdk.netty.model.ImageMsgContent;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;
import com.torratix.imsdk.netty.model.VoiceMsgContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.ImClientManager;
import unnamed.MessageDbManager;
import unnamed.MediaPreviewer;
import unnamed.PreviewItem;
import unnamed.PopupBuilder;
import unnamed.TranslateCacheManager;
import unnamed.UserManager;

/** Message actions and chat extras on the file-helper chat (10001 with 100002) and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsScreenTest extends Screens {
    private static final String CHAT = "100002";
    /**
     * Assigned only in open(); tearDown dereferences it, so every test must open the chat.
     */
    private ActivityController<FileHelperChatActivity> controller;
    private FileHelperChatActivity activity;

    @Before
    public void setUp() throws Exception {
        TranslateCacheManager.getInstance().refreshTranslateSetting("10001", CHAT); // its cache outlives a test's preferences
        // Each test starts with the client connected; open() also waits for the activity's own
        // connected flag.
        ImClientManager.getInstance().connect();
    }

    @After
    public void tearDown() {
        // Unwinds the lifecycle that setup() started, then drops the connection made in setUp.
        controller.pause().stop().destroy();
        ImClientManager.getInstance().disconnect();
    }

    /**
     * Saves a text into the chat's local store without sending it. status is written as given: the
     * tests use 2 for sent and -1 for a failed message. age backdates the local send time, so
     * 60_000 puts it one minute before now. Tests call it before open() so that the row is part of
     * the loaded history.
     */
    private MsgBean store(String text, int status, long age) {
        MsgBean msg = MsgBean.obtainTextMsg(CHAT, 0, TextMsgContent.obtain(text, null));
        msg.setSendStatus(status);
        msg.setLocalSendTime(System.currentTimeMillis() - age);
        MessageDbManager.getInstance().saveMessage(msg, CHAT);
        return msg;
    }

    /** msg as the file helper sends it to me, pushed over the relay; the open chat's row of it. */
    private MsgBean receive(MsgBean msg) throws InterruptedException {
        // Rewrites the message as incoming: the local user is the target, the file helper is the
        // sender, and the server id is derived from fp, so it is unique per message.
        msg.setTargetId("10001");
        msg.setFromUid(CHAT);
        msg.setFromRealUid(CHAT);
        msg.setFromNickName("File Helper");
        msg.setsMsgId("in-" + msg.getFp());
        // Delivered as a relay push to user 10001, serialized with Gson from the bean itself.
        server.pushTo(List.of("10001"), new Gson().toJsonTree(msg).getAsJsonObject());
        // Blocks until the activity has indexed the fp. The object returned is taken from the
        // activity's msgList, so later changes to it act on the shown row rather than on the msg
        // passed in.
        Screens.await(() -> activity.fpMap.containsKey(msg.getFp()));
        return activity.msgList.stream().filter(m -> m.getFp().equals(msg.getFp())).findFirst().get();
    }

    private void open() throws InterruptedException {
        // Gives the chat at least one row, which the await below needs before it can end.
        store("old", 2, 60_000);
        controller = Robolectric.buildActivity(FileHelperChatActivity.class, new Intent().putExtra("chatId", CHAT)).setup();
        activity = controller.get();
        Screens.await(() -> activity.adapter.getItemCount() > 0 && activity.connected);
    }

    private MsgBean send(String text) throws InterruptedException {
        activity.mBinding.chatBottomBar.getInput().setText(text);
        activity.findViewById(R.id.bt_send).performClick();
        // Waits for the row to show first, so that msgList already holds the new message when its
        // last entry is taken.
        row(text);
        MsgBean sent = activity.msgList.get(activity.msgList.size() - 1);
        Screens.await(() -> sent.getSendStatus() == 2);
        return sent;
    }

    private View row(String text) throws InterruptedException {
        return Screens.row(activity.mBinding.chatRv, text);
    }

    private View row(MsgBean shown) throws InterruptedException {
        // Looks the message up by its index in msgList. That index matches the adapter position
        // only while the two stay in step, and the row wait first ensures rows are laid out, since
        // findViewByPosition returns null for a position that has no attached view.
        row("old"); // lays the list out
        return activity.layoutManager.findViewByPosition(activity.msgList.indexOf(shown));
    }

    /** The newest row once it is an own message of this type, sent. */
    private MsgBean sent(int type) throws InterruptedException {
        Screens.await(() -> {
            MsgBean last = activity.msgList.get(activity.msgList.size() - 1);
            return last.isMeSend() && last.getMessageType() == type && last.getSendStatus() == 2;
        });
        return activity.msgList.get(activity.msgList.size() - 1);
    }

    /** Long-presses the row and returns the menu's labels. */
    private List<String> menu(View row) {
        // The long-press on the row's press area opens the popup. Labels are read line by line,
        // left to right, so the list comes back in on-screen reading order, which the first test
        // compares against.
        row.findViewById(R.id.area_long_click).performLongClick();
        List<String> labels = new ArrayList<>();
        ViewGroup menu = activity.findViewById(R.id.ll_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) menu.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) labels.add(((TextView) line.getChildAt(j)).getText().toString());
        }
        return labels;
    }

    /**
     * Depth-first search that clicks every TextView whose whole text matches, not only the first
     * one.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private void menuClick(View row, int label) {
        // Called only for its long-press; the label list it returns is discarded.
        menu(row);
        click(activity.findViewById(R.id.ll_menu), activity.getString(label));
    }

    /** Forwards the row's message from its menu to the chat labelled to. */
    private void forward(MsgBean shown, String to) throws InterruptedException {
        menuClick(row(shown), R.string.chat_menu_forward);
        // The forward item starts the contact picker. Robolectric does not launch started
        // activities, so the test builds the picker from the recorded intent and taps the row
        // labelled to.
        ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Screens.row(select.mBinding.rvList, to).performClick();
    }

    @Test
    public void sentTextOffersItsMenuAndDeleteRemovesItHereAndOnTheServer() throws Exception {
        open();
        MsgBean sent = send("Buy milk");
        List<String> expected = new ArrayList<>();
        // For a sent text the expected order is copy, forward, delete, withdraw, quote, collect,
        // multi-select and translate.
        for (int id : new int[]{R.string.chat_menu_copy, R.string.chat_menu_forward, R.string.chat_menu_delete, R.string.chat_menu_withdraw,
                R.string.chat_menu_quote, R.string.chat_menu_collect, R.string.chat_menu_multi_select, R.string.chat_menu_translate}) {
            expected.add(activity.getString(id));
        }
        assertEquals(expected, menu(row("Buy milk")));
        click(activity.findViewById(R.id.ll_menu), activity.getString(R.string.chat_menu_delete));
        activity.findViewById(R.id.tv_pop_confirm).performClick();
        // Deletion must land in both places: the message leaves msgList, and no server record
        // keeps its server id.
        Screens.await(() -> !activity.msgList.contains(sent) && server.find("messages", "sMsgId", sent.getsMsgId()) == null);
    }

    @Test
    public void withdrawRecallsTheMessageForThePeerAndQuoteCarriesTheQuotedId() throws Exception {
        open();
        MsgBean question = send("Question");
        // Quoting applies to the next message sent, so the server record of answer carries
        // question's server id as quoteID.
        menuClick(row("Question"), R.string.chat_menu_quote);
        MsgBean answer = send("Answer");
        assertEquals(question.getsMsgId(), server.find("messages", "fp", answer.getFp()).get("quoteID").getAsString());

        menuClick(row("Answer"), R.string.chat_menu_withdraw);
        activity.findViewById(R.id.tv_pop_confirm).performClick();
        Screens.await(() -> !activity.msgList.contains(answer));
        // The recall goes out as its own type-8 message whose content names the recalled server
        // id, and the original's server record is removed.
        JsonObject recall = server.find("messages", "messageType", "8");
        assertTrue(recall.get("content").getAsString().contains(answer.getsMsgId()));
        assertNull(server.find("messages", "fp", answer.getFp()));
    }

    @Test
    public void twoSelectedRowsGoOutAsOneMergeMessage() throws Exception {
        open();
        send("first");
        send("second");
        // Multi-select starts from the menu of "first" with that row selected; a plain click on
        // the press area of "second" then adds it.
        menuClick(row("first"), R.string.chat_menu_multi_select);
        row("second").findViewById(R.id.area_long_click).performClick();
        activity.mBinding.mergeForwardTv.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class, pick).setup().get();
        Screens.row(select.mBinding.rvList, "Bella").performClick();
        // Type 18 is the merged message. It goes to Bella's chat 10002 and carries only the two
        // selected texts, not the unselected "old".
        Screens.await(() -> server.find("messages", "messageType", "18") != null);
        JsonObject merge = server.find("messages", "messageType", "18");
        assertEquals("10002", merge.get("targetId").getAsString());
        String content = merge.get("content").getAsString();
        assertTrue(content.contains("first") && content.contains("second") && !content.contains("old"));
    }

    @Test
    public void aFailedMessageIsSentAgainFromTheResendPopup() throws Exception {
        // Status -1 stores the message as failed. It is saved before open() so that its row shows
        // with the resend icon.
        MsgBean failed = store("lost", -1, 1000);
        open();
        row("lost").findViewById(R.id.item_message_text_status_iv).performClick();
        activity.findViewById(R.id.tv_pop_confirm).performClick();
        // The resend keeps the original fp, which is how the server record is found.
        Screens.await(() -> server.find("messages", "fp", failed.getFp()) != null);
    }

    @Test
    public void scheduleDeleteOfOneDayRemovesOlderRowsOnTheNoticeThatSaysSo() throws Exception {
        // One day is 86_400_000 ms, so the two-day-old row falls past the cutoff, while the
        // one-hour row and the one-minute "old" row stay.
        MsgBean old = store("two days ago", 2, 2 * 86_400_000L);
        MsgBean recent = store("an hour ago", 2, 3_600_000L);
        open();
        activity.showScheduleDeleteMenu();
        click(activity.findViewById(R.id.ll_items), activity.getString(R.string.chat_manage_schedule_delete_day, "1"));
        Screens.await(() -> !activity.msgList.contains(old) && activity.scheduleDeleteEnabled);
        assertTrue(activity.msgList.contains(recent));
        // The chat also shows a notice row stating the new rule; the test finds it by its full
        // text.
        row("Alex turned on scheduled delete: messages older than 1 day are deleted");
    }

    @Test
    public void aRedPacketRowShowsItsStatus() throws Exception {
        open();
        // A bare type-14 bean holding only a redId is enough for openRedPacket. The expected toast
        // is built from the status, amount and counts that this test expects for r1.
        MsgBean packet = new MsgBean(0);
        packet.setMessageType(14);
        packet.setContent("{\"redId\":\"r1\"}");
        activity.openRedPacket(packet);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.red_packet_status, "open", "10.00", 1, 3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedLinkIsOnTheServerAndOpens() throws Exception {
        open();
        List<ChatLinkGetListApi.ChatLinkDTO> links = new ArrayList<>();
        // Popup for chat 10002 given a scheme-less address; each saved link reaches the links list
        // through the listener.
        ChatLinkModifyPopup popup = new ChatLinkModifyPopup(activity, "10002", false, null, "example.com/a");
        popup.setOnSaveListener(links::add);
        new PopupBuilder.Builder(activity).asCustom(popup).show();
        ((EditText) activity.findViewById(R.id.et_link_name)).setText("Docs");
        activity.findViewById(R.id.tv_pop_confirm).performClick();
        // Waits for both the save callback and the popup closing before the server is checked.
        Screens.await(() -> !links.isEmpty() && !popup.isShow());
        assertEquals("Docs", server.find("chatLinks", "tagId", links.get(0).getTagId()).get("tagName").getAsString());
        activity.onChatLinkItemSelected(0, new ChatLinkRvAdapter.LinkItem(links.get(0)));
        ChatLinkActivity page = Robolectric.buildActivity(ChatLinkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Docs", ((TextView) page.findViewById(R.id.tv_page_title)).getText().toString());
        assertEquals("http://example.com/a", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aPickedImageIsSentAndPreviewableAndAnOversizeVideoGoesAsAFile() throws Exception {
        open();
        File image = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 10x10 JPEG, so the picked image can be decoded.
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        File video = new File(activity.getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // setLength gives a 201 MiB (210,763,776 byte) file without writing any data; the test
            // expects a video of this size to go out as a file message.
            file.setLength(201L * 1024 * 1024);
        }
        activity.onPickImageVideoClick();
        Screens.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent picked = new Intent();
        // Both picks travel as ClipData items, image first, so msgList ends up as old, image, file
        // at indices 0 to 2.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(image)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(video)));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Screens.await(() -> activity.msgList.size() == 3 && activity.msgList.get(2).getSendStatus() == 2);
        assertEquals(MsgBean.TYPE_IMAGE, activity.msgList.get(1).getMessageType());
        assertEquals(MsgBean.TYPE_FILE, activity.msgList.get(2).getMessageType());
        // Drops the queued start, so that the preview launch is the next one peeked.
        shadowOf(activity).getNextStartedActivity();
        activity.previewImageMessage(1, activity.msgList.get(1));
        Screens.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPreviewer.class.getName(), preview.getComponent().getClassName());
        // The preview's first item points at the image message's own filePath.
        assertEquals(activity.msgList.get(1).getFilePath(), ((List<PreviewItem>) preview.getSerializableExtra("items")).get(0).url);
    }

    @Test
    public void aReceivedTextIsTranslatedFromItsMenuAndHiddenAgainAndItsFailedLineTranslatesAgain() throws Exception {
        UserManager.getInstance().refresh();
        open();
        MsgBean shown = receive(MsgBean.obtainTextMsg(CHAT, 0, TextMsgContent.obtain("hola mundo", null)));
        menuClick(row("hola mundo"), R.string.chat_menu_translate);
        // The translation shows as separate text in the row and is found by the translated words.
        row("hello world");
        menuClick(row("hola mundo"), R.string.chat_menu_hide_translate);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the row's change waits for the next frame
        assertEquals(View.GONE, row("hola mundo").findViewById(R.id.tv_translate).getVisibility());
        // Once hidden, the menu no longer offers hide translate.
        assertFalse(menu(row("hola mundo")).contains(activity.getString(R.string.chat_menu_hide_translate)));

        shown.setTranslateStatus(4); // as a failed translation leaves it
        // Tapping the translate line of a row in that state requests the translation again.
        row("hola mundo").findViewById(R.id.tv_translate).performClick();
        row("hello world"); // shown once translated again
    }

    @Test
    public void aReceivedTextIsTranslatedOnArrivalWhenTheChatsReceiveSettingIsOn() throws Exception {
        // Turns on auto-translate to English for this chat. The refresh below reloads the cached
        // setting that setUp already read, so the activity sees the new one.
        TranslateEntity setting = new TranslateEntity();
        setting.setTranslateChannelCode("google");
        setting.setTranslateLanguageCode("en");
        setting.setOpenTranslate(true);
        TranslateManager.getInstance().updateAutoTranslateSetting("10001", CHAT, setting);
        TranslateCacheManager.getInstance().refreshTranslateSetting("10001", CHAT);
        open();
        MsgBean shown = receive(MsgBean.obtainTextMsg(CHAT, 0, TextMsgContent.obtain("hola mundo amigos", null)));
        row("hello world amigos");
        // The translation is also written back to the stored message as translateLocal, which is
        // read fresh from the database by fp.
        Screens.await(() -> "hello world amigos".equals(MessageDbManager.getInstance().getMessage(CHAT, shown.getFp()).getTextMsgContent().getTranslateLocal()));
    }

    @Test
    public void aLinkInATextOpensInTheChatLinkPage() throws Exception {
        open();
        receive(MsgBean.obtainTextMsg(CHAT, 0, TextMsgContent.obtain("see https://example.net/x", null)));
        TextView text = row("see https").findViewById(R.id.item_message_text_content_tv);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        ChatLinkActivity page = Robolectric.buildActivity(ChatLinkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // An https URL is loaded unchanged, with no scheme added.
        assertEquals("https://example.net/x", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void forwardedImagesOwnAndReceivedAreSentOnceWithNoNewUpload() throws Exception {
        open();
        MsgBean image = MsgBean.obtainImageMsg(CHAT, 0, ImageMsgContent.obtain("sunset.png", null));
        // The received image already carries a remote file path.
        image.setFilePath("/file/f9/sunset.png");
        MsgBean received = receive(image);
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        // Three arbitrary bytes: the own image only needs a file to upload.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        activity.sendMediaMessage(MsgBean.obtainImageMsg(CHAT, 0, ImageMsgContent.obtain(photo.getPath(), null)));
        // Waits for the own image to finish sending before anything is forwarded.
        MsgBean own = sent(MsgBean.TYPE_IMAGE);

        forward(received, "File Helper");
        forward(own, "File Helper");
        // Four sent image rows in this chat: the received one, the own one and the two forwards.
        Screens.await(() -> activity.msgList.stream().filter(m -> m.getMessageType() == MsgBean.TYPE_IMAGE && m.getSendStatus() == 2).count() == 4);
        // Extra idle time lets any further send arrive before the server is counted, so a repeated
        // send would raise the count above three.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, server.list("messages").asList().stream().filter(m -> m.getAsJsonObject().get("messageType").getAsInt() == MsgBean.TYPE_IMAGE).count());
    }

    @Test
    public void viewStickersListsThePackageThatHoldsTheSticker() throws Exception {
        open();
        // A sticker marked as belonging to a set, which is why its menu offers the package entry.
        activity.sendStickers(new Gson().fromJson("{\"stickersKey\":\"smile\",\"isStickersSet\":true}", StickersBean.class));
        menuClick(row(sent(MsgBean.TYPE_STICKERS)), R.string.chat_menu_stickers_package);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickersPackageActivity.class.getName(), started.getComponent().getClassName());
        StickersPackageActivity pack = Robolectric.buildActivity(StickersPackageActivity.class, started).setup().get();
        // The package page, built from the started intent, must list "wave".
        Screens.row(pack.mBinding.rvList, "wave");
    }

    @Test
    public void aPlayedVoiceIsMarkedReadAndOneCutOffByAnotherNoLongerShowsAsPlaying() throws Exception {
        open();
        MsgBean[] voices = new MsgBean[2];
        for (int i = 0; i < 2; i++) {
            MsgBean voice = MsgBean.obtainVoiceMsg(CHAT, 0, VoiceMsgContent.obtain("voice" + i + ".m4a"));
            voice.setFilePath("http://127.0.0.1/voice" + i + ".m4a");
            // Durations are in ms. For i=0, 1000+9000 gives 10000; for i=1 it gives 1000. So the
            // first voice is still playing when the second is tapped, and the second ends within
            // the 1500 ms idle.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getFilePath()), new ShadowMediaPlayer.MediaInfo(1000 + 9000 * (1 - i), 0));
            voices[i] = receive(voice);
        }
        row(voices[0]).findViewById(R.id.area_long_click).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        row(voices[1]).findViewById(R.id.area_long_click).performClick();
        // Starting the second voice cuts the first one off, which clears its playing flag.
        assertFalse(voices[0].isPlay());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The voice that played to the end is stored with status 4, which this test treats as its
        // read mark.
        assertEquals(4, MessageDbManager.getInstance().getMessage(CHAT, voices[1].getFp()).getSendStatus());
    }
}
