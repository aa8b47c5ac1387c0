/*
 * Tests the local message store without any server. Messages are written straight through
 * MessageDbManager and read back through AppSession's paging, lookup and delete calls. load()
 * starts an asynchronous load and then blocks on an empty task submitted to AppSession's io
 * executor, which has run after the load when that executor runs tasks in order. It then idles the
 * main looper so that callbacks posted there land before the assertions. The other tests check
 * that delete cuts strictly before a time, that text with @-mentions and a link survives storage,
 * and that a game-stickers message can be rewritten in place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.torratix.imsdk.netty.model.GameStickersMsgContent;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;
import com.torratix.imsdk.proto.message.GameStickersMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Cleared by every load(), so it holds only the callbacks of the latest load. loaded keeps the
     * list from whichever callback came last.
     */
    private final List<String> events = new ArrayList<>();
    private List<MsgBean> loaded;

    @Before
    public void setUp() {
        AppSession.getInstance().init(ApplicationProvider.getApplicationContext());
    }

    private MsgBean save(String chatId, long time, String text) {
        MsgBean msg = MsgBean.obtainTextMsg(chatId, 0, TextMsgContent.obtain(text, null));
        // The send time set here is what orders messages within a chat in the assertions below.
        msg.setLocalSendTime(time);
        MessageDbManager.getInstance().saveMessage(msg, chatId);
        return msg;
    }

    private void load(boolean isFirstLoad, MsgBean lastMsg, int loadedCount) throws Exception {
        events.clear();
        AppSession.getInstance().loadMessages("c1", isFirstLoad, false, lastMsg, loadedCount, 0);
        AppSession.getInstance().io.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagingReturnsOlderPagesInOrderAndReloadReportsTheCount() throws Exception {
        // Creates 45 messages, m0 to m44, at times 1000 to 1044 in c1. The message in "other" at
        // time 5000 is newer than all of them but must never appear in c1's pages.
        for (int i = 0; i < 45; i++) {
            save("c1", 1000 + i, "m" + i);
        }
        save("other", 5000, "not this chat");
        AppSession.getInstance().addMessageLoadCallback("c1", new MessageLoadCallback() {
            @Override
            public void onMessagesLoaded(List<MsgBean> list, int count) {
                events.add("messages " + count);
                loaded = list;
            }

            @Override
            public void onHistoryLoaded(List<MsgBean> list, boolean isFirstLoad) {
                events.add("history " + isFirstLoad);
                loaded = list;
            }

            @Override
            public void onLoadStart() {
                events.add("start");
            }
        });

        // A first load with nothing loaded yet is expected to give onHistoryLoaded with the 20
        // newest messages, oldest first. That is 45 - 20 = 25, so the page runs from m25 to m44.
        load(true, null, 0);
        assertEquals(List.of("start", "history true"), events);
        assertEquals(20, loaded.size());
        assertEquals("m25", loaded.get(0).getTextMsgContent().getContent());
        assertEquals("m44", loaded.get(19).getTextMsgContent().getContent());

        // Passing the oldest shown message (m25) and 20 already loaded should give the next 20
        // older ones, m5 to m24.
        load(false, loaded.get(0), 20);
        assertEquals(List.of("start", "history false"), events);
        assertEquals("m5", loaded.get(0).getTextMsgContent().getContent());
        assertEquals("m24", loaded.get(19).getTextMsgContent().getContent());

        // With 40 already loaded, only 5 remain, so the page is m0 to m4.
        load(false, loaded.get(0), 40);
        assertEquals(5, loaded.size());
        assertEquals("m0", loaded.get(0).getTextMsgContent().getContent());

        // A first load with loadedCount 45 takes the other path: onMessagesLoaded reports 45 and
        // returns all of them, oldest first.
        load(true, null, 45);
        assertEquals(List.of("start", "messages 45"), events);
        assertEquals(45, loaded.size());
        assertEquals("m44", loaded.get(44).getTextMsgContent().getContent());
    }

    @Test
    public void deleteMessagesBeforeRemovesOnlyOlderRows() {
        save("c2", 100, "old");
        MsgBean kept = save("c2", 200, "at the cut");
        save("c2", 300, "new");
        MsgBean otherChat = save("c3", 50, "other chat");

        // Only the row at time 100 is strictly older than 200, so the first call is expected to
        // return true. The second finds nothing left to delete and is expected to return false.
        assertTrue(AppSession.getInstance().deleteMessagesBefore("c2", 200));
        assertFalse(AppSession.getInstance().deleteMessagesBefore("c2", 200));

        // The row at exactly 200 is kept and comes first, ahead of 300. The c3 row at time 50
        // survives because the delete is limited to c2.
        List<MsgBean> left = MessageDbManager.getInstance().queryPage("c2", null, 10);
        assertEquals(2, left.size());
        assertEquals(kept, left.get(0));
        assertEquals(otherChat, AppSession.getInstance().findMessage("c3", otherChat.getFp()));
    }

    @Test
    public void textWithAtUsersReadsBackAfterStoreAndJson() {
        ArrayList<HashMap<String, Object>> atUsers = new ArrayList<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("uid", "10002");
        user.put("name", "@Bella ");
        // "hello " is 6 characters long, so the @ of "@Bella" sits at index 6. This start value
        // must come back unchanged from storage.
        user.put("start", 6);
        atUsers.add(user);
        MsgBean msg = MsgBean.obtainTextMsg("c4", 1, TextMsgContent.obtain("hello @Bella see https://example.org", atUsers));
        msg.setsMsgId("s1");
        MessageDbManager.getInstance().saveMessage(msg, "c4");

        MsgBean read = AppSession.getInstance().findMessage("c4", "s1");
        TextMsgContent content = read.getTextMsgContent();
        assertEquals("hello @Bella see https://example.org", content.getContent());
        assertEquals(6, content.getAtUsers().get(0).get("start"));
        assertEquals("10002", content.getAtUsers().get(0).get("uid"));
        assertEquals(List.of("https://example.org"), content.getUrls());
        // The raw stored content must also parse as TxtContent JSON whose mContent is the full
        // text.
        assertEquals(content.getContent(), ImDatabase.GSON.fromJson(read.getContent(), MsgBean.TxtContent.class).getmContent());
    }

    @Test
    public void gameStickersRoundTripAndStatusRewrite() {
        MsgBean msg = MsgBean.obtainGameStickersMessage("c5", 0, GameStickersMsgContent.obtain(2, 5, ""));
        MessageDbManager.getInstance().saveMessage(msg, "c5");
        // Reads the message from the store and then runs it through ImDatabase.GSON both ways, so
        // the assertions cover both storage and JSON.
        MsgBean read = ImDatabase.GSON.fromJson(ImDatabase.GSON.toJson(AppSession.getInstance().findMessage("c5", msg.getFp())), MsgBean.class);
        assertEquals(MsgBean.TYPE_GAME_STICKERS, read.getMessageType());
        assertEquals(2, read.getmGameStickersMsgContent().getType());
        assertEquals(5, read.getmGameStickersMsgContent().getResult());
        assertEquals("", read.getmGameStickersMsgContent().getStatus());

        // As ChatActivity does once the animation has played.
        read.setContent(GameStickersMessage.newBuilder().setType(read.getmGameStickersMsgContent().getType())
                .setResult(read.getmGameStickersMsgContent().getResult()).setStatus("1").build().toByteArray());
        // The content is rewritten by fp with the new protobuf bytes. The read-back must show the
        // new status "1" while keeping the result 5.
        MessageDbManager.getInstance().updateContent("c5", read.getFp(), read.getContent());
        GameStickersMsgContent stored = AppSession.getInstance().findMessage("c5", msg.getFp()).getmGameStickersMsgContent();
        assertEquals("1", stored.getStatus());
        assertEquals(5, stored.getResult());
    }
}
