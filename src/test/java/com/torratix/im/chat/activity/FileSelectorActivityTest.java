package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DateUtils;
import unnamed.MessageDbManager;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest extends Screens {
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
        row(activity.mBinding.rv, activity.getString(R.string.chat_file_selector_type_received)).performClick();
        row(activity.mBinding.rv, DateUtils.formatTime(first.getLocalSendTime())).performClick();
        row(activity.mBinding.rv, DateUtils.formatTime(second.getLocalSendTime())).performClick();
        assertEquals(activity.getString(R.string.chat_file_selector_send_num, 2), activity.sendButton.getText().toString());

        activity.sendButton.performClick();
        assertEquals(Arrays.asList(first.getLocalFilePath(), second.getLocalFilePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("pathList"));
    }
}
