/*
 * Checks the two DiffUtil callbacks on hand-built lists. Chat rows match by fp and need rebinding
 * when the server id or the message status changes. Sticker rows match by id and need rebinding
 * when contentUrl changes. A null list on either side counts as size 0.
 */
package com.torratix.im.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torratix.im.chat.bean.StickersBean;
import com.torratix.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiffCallBackTest {

    /**
     * Builds a bare message with only the fields the diff reads; the constructor argument 0 is
     * passed as the other tests in this suite pass it.
     */
    private static MsgBean msg(String fp, String sMsgId, int msgStatus, int sendStatus) {
        MsgBean msg = new MsgBean(0);
        msg.setFp(fp);
        msg.setsMsgId(sMsgId);
        msg.setMsgStatus(msgStatus);
        msg.setSendStatus(sendStatus);
        return msg;
    }

    @Test
    public void chatRowsMatchByFpAndRebindOnServerIdOrMsgStatus() {
        // Row a gains its server id, row b changes only its send status from 2 to 4, and row c
        // changes its message status from 0 to 1. Row d exists only in the new list.
        List<MsgBean> oldList = List.of(msg("a", null, 0, 1), msg("b", "s2", 0, 2), msg("c", "s3", 0, 2));
        List<MsgBean> newList = List.of(msg("a", "s1", 0, 2), msg("b", "s2", 0, 4), msg("c", "s3", 1, 2), msg("d", null, 0, 1));
        ChatListDiffCallBack callBack = new ChatListDiffCallBack(oldList, newList);
        assertEquals(3, callBack.getOldListSize());
        assertTrue(callBack.areItemsTheSame(0, 0));
        assertFalse(callBack.areItemsTheSame(0, 1));
        // Row a's sMsgId going from null to "s1" is enough to need a rebind.
        assertFalse(callBack.areContentsTheSame(0, 0));
        // A send-status change alone does not rebind the row.
        assertTrue(callBack.areContentsTheSame(1, 1));
        assertFalse(callBack.areContentsTheSame(2, 2));
        // A null old list reports size 0 instead of throwing.
        assertEquals(0, new ChatListDiffCallBack(null, newList).getOldListSize());
    }

    private static StickersBean sticker(String id, String url) {
        // The id and url are spliced into the JSON text unescaped, so test values must not contain
        // quotes. thumbUrl is the same for every sticker, so it never causes a difference.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"contentUrl\":\"" + url + "\",\"thumbUrl\":\"t\"}", StickersBean.class);
    }

    @Test
    public void stickersMatchByIdAndRebindOnContentUrl() {
        List<StickersBean> oldList = List.of(sticker("1", "u1"), sticker("2", "u2"));
        List<StickersBean> newList = List.of(sticker("1", "u1b"), sticker("2", "u2"));
        MyLikeEmojiListDiffCallBack callBack = new MyLikeEmojiListDiffCallBack(oldList, newList);
        assertTrue(callBack.areItemsTheSame(0, 0));
        assertFalse(callBack.areItemsTheSame(0, 1));
        assertFalse(callBack.areContentsTheSame(0, 0));
        assertTrue(callBack.areContentsTheSame(1, 1));
        // A null new list reports size 0, the mirror of the chat case.
        assertEquals(0, new MyLikeEmojiListDiffCallBack(oldList, null).getNewListSize());
    }
}
