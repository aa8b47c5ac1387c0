/*
 * Checks the file selector for chat 10002. Files stored as messages of that chat are listed under
 * the received folder, and the selected ones are returned as a result. A picked file that is too
 * large is refused with a toast. The saved helper writes a real temporary file and a file message
 * pointing at it into the message store before the screen is built, so the screen finds them when
 * it loads.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DateUtils;
import unnamed.MessageDbManager;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest extends Screens {
    /**
     * File.createTempFile needs a prefix of at least three characters, so fp must be that long.
     * The message is stored under chat 10002, which is the chatId both tests pass to the screen.
     */
    private static MsgBean saved(String fp, long time) throws Exception {
        File file = File.createTempFile(fp, ".txt");
        MsgBean msg = new MsgBean(0);
        msg.setFp(fp);
        msg.setTargetId("10002");
        msg.setMessageType(MsgBean.TYPE_FILE);
        msg.setLocalFilePath(file.getPath());
        msg.setLocalSendTime(time);
        MessageDbManager.getInstance().saveMessage(msg, "10002");
        return msg;
    }

    @Test
    public void receivedFilesListedUnderTheirFolderAndTwoSelectedAreReturned() throws Exception {
        MsgBean first = saved("fp-a", 1_700_000_000_000L);
        MsgBean second = saved("fp-b", 1_700_000_100_000L);
        FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class,
                new Intent().putExtra("chatId", "10002")).setup().get();
        // The received folder row must be opened first; the file rows are then found by their
        // formatted send time.
        row(activity.mBinding.rv, activity.getString(R.string.chat_file_selector_type_received)).performClick();
        row(activity.mBinding.rv, DateUtils.formatTime(first.getLocalSendTime())).performClick();
        row(activity.mBinding.rv, DateUtils.formatTime(second.getLocalSendTime())).performClick();
        // After two rows are clicked, the send button shows the send_num text formatted with 2.
        assertEquals(activity.getString(R.string.chat_file_selector_send_num, 2), activity.sendButton.getText().toString());

        activity.sendButton.performClick();
        // The returned pathList must match the click order exactly: first, then second.
        assertEquals(Arrays.asList(first.getLocalFilePath(), second.getLocalFilePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("pathList"));
    }

    @Test
    public void pickedFileOverTheSizeLimitToastsAndIsNotReturned() throws Exception {
        File big = File.createTempFile("big", ".zip");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 200 MiB plus one byte, that is 209,715,201 bytes. The size is set by length alone,
            // so the test writes no content.
            file.setLength(200L * 1024 * 1024 + 1);
        }
        FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class,
                new Intent().putExtra("chatId", "10002")).setup().get();
        // Robolectric does not run the picker. The intent it started is taken from the queue and
        // answered with RESULT_OK and the file's URI, as a picker would.
        activity.openFilePicker();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(big)));
        assertEquals(activity.getString(R.string.ps_select_above_max_size), ShadowToast.getTextOfLatestToast());
        // The screen is not finishing, so the oversized file returned nothing and the user can
        // pick again.
        assertFalse(activity.isFinishing());
    }
}
