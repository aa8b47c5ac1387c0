/*
 * Exercises the screen that shows a merged forward. The stored merge is found by chatId and msgFp,
 * and a nested merge inside it can be reached with curMsgFp and a layers depth. Only the outermost
 * merge is saved; the nested merges and their rows live inside its JSON content, built by merge.
 * Clicking a nested merge's row starts another instance of the same screen one layer deeper. The
 * open helper waits until either the merge is loaded or the screen closes, so success and failure
 * tests can share it.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MergeForwardMessage;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageDbManager;

@RunWith(RobolectricTestRunner.class)
public class ForwardDetailActivityTest extends Screens {
    /**
     * Serializes the title and messages with Gson into the content, so passing one merge result
     * into another nests its JSON. The bean is not stored here; callers save only the root.
     */
    private static MsgBean merge(String fp, String title, MsgBean... messages) {
        MsgBean msg = new MsgBean(0);
        msg.setFp(fp);
        msg.setTargetId("10002");
        msg.setMessageType(MsgBean.TYPE_MERGE_FORWARD);
        msg.setContent(new Gson().toJson(new MergeForwardMessage(title, Arrays.asList(messages))));
        return msg;
    }

    private static MsgBean text(String text) {
        return MsgBean.obtainTextMsg("10002", 0, TextMsgContent.obtain(text, null));
    }

    private static ForwardDetailActivity open(Intent intent) throws InterruptedException {
        ForwardDetailActivity activity = Robolectric.buildActivity(ForwardDetailActivity.class, intent).setup().get();
        // A non-null mergeMessage means loading finished. isFinishing covers the not-found path,
        // which would otherwise leave await failing after its timeout.
        await(() -> activity.mergeMessage != null || activity.isFinishing());
        return activity;
    }

    @Test
    public void showsTheRowsAndOpensTheNestedMergeAsLayerTwo() throws Exception {
        MsgBean image = new MsgBean(0);
        image.setMessageType(MsgBean.TYPE_IMAGE);
        image.setFilePath("/file/f1/photo.jpg");
        // A text, an image and a nested merge, so the root screen gets one row for each.
        MessageDbManager.getInstance().saveMessage(merge("fp-root", "Chat with Bella", text("hello"), image,
                merge("fp-inner", "Inner chat", text("world"))), "10002");
        ForwardDetailActivity activity = open(new Intent().putExtra("chatId", "10002").putExtra("msgFp", "fp-root"));
        assertEquals("Chat with Bella", activity.getTitle().toString());
        row(activity.mBinding.rv, "hello");
        // A nested merge row shows the chat_quote_content_forward text, not its title. The click
        // must go to area_long_click inside that row.
        row(activity.mBinding.rv, activity.getString(R.string.chat_quote_content_forward))
                .findViewById(R.id.area_long_click).performClick();

        ForwardDetailActivity layer2 = open(shadowOf(activity).getNextStartedActivity());
        // The root screen is layer 1, so the screen opened from its nested merge reports 2.
        assertEquals(2, layer2.layers);
        assertEquals("Inner chat", layer2.getTitle().toString());
        row(layer2.mBinding.rv, "world");
    }

    @Test
    public void aFileInANestedMergeFromAnotherChatOpensItsDetail() throws Exception {
        MsgBean file = new MsgBean(0);
        file.setFp("fp-lease");
        file.setMessageType(MsgBean.TYPE_FILE);
        file.setFileName("lease-2027.pdf");
        file.setFilePath("/file/f1/lease-2027.pdf");
        // The content JSON carries the file name and size for the detail screen; the row itself is
        // found by the file name.
        file.setContent("{\"fileName\":\"lease-2027.pdf\",\"size\":10}");
        MessageDbManager.getInstance().saveMessage(merge("fp-root", "Forwarded", merge("fp-inner", "File Helper", file)), "10002");
        // Opens directly at layer 2: msgFp names the stored root and curMsgFp the nested merge
        // inside it.
        ForwardDetailActivity layer2 = open(new Intent().putExtra("chatId", "10002").putExtra("msgFp", "fp-root")
                .putExtra("curMsgFp", "fp-inner").putExtra("layers", 2));
        row(layer2.mBinding.rv, "lease-2027.pdf").findViewById(R.id.area_long_click).performClick();
        // The intent the click started is built into a FileDetailActivity. It must stay open and
        // show the file's name.
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, shadowOf(layer2).getNextStartedActivity()).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("lease-2027.pdf", detail.mBinding.tvFileName.getText().toString());
    }

    @Test
    public void beyondTheMaxLayersANestedMergeOpensNothing() throws Exception {
        MsgBean layer5 = merge("fp-5", "Layer 5", text("five"));
        MsgBean layer4 = merge("fp-4", "Layer 4", text("four"), layer5);
        MessageDbManager.getInstance().saveMessage(merge("fp-1", "Layer 1",
                merge("fp-2", "Layer 2", merge("fp-3", "Layer 3", layer4))), "10002");
        ForwardDetailActivity activity = open(new Intent().putExtra("chatId", "10002").putExtra("msgFp", "fp-1")
                .putExtra("curMsgFp", "fp-4").putExtra("layers", 4));
        assertEquals("Layer 4", activity.getTitle().toString());
        row(activity.mBinding.rv, activity.getString(R.string.chat_quote_content_forward))
                .findViewById(R.id.area_long_click).performClick();
        // At layer 4, clicking the nested merge's row starts no further screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownMergeMessageToastsAndCloses() throws Exception {
        // No message has this fp, so open returns through the finishing branch.
        ForwardDetailActivity activity = open(new Intent().putExtra("chatId", "10002").putExtra("msgFp", "no-such-fp"));
        assertEquals(activity.getString(R.string.chat_file_detail_error_no_such_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
