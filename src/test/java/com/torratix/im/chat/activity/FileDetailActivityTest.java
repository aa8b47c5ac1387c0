/*
 * Tests the file-detail screen for a message whose file was actually uploaded. The screen must
 * show the file's name, size and extension, download it into a local copy recorded on the message,
 * pause and resume a throttled download, and close on an unknown fp. uploadedAndOpened fills the
 * shared byte array, uploads it, saves a file message with fp fp-report in chat 10002 and opens
 * the screen. The download tests compare the local file byte for byte with that array.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.ConvertUtils;
import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;
import unnamed.HttpRequest;
import unnamed.MessageDbManager;

@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest extends Screens {
    private static FileDetailActivity open(String fp) {
        // The screen looks up its message by the chat id and fp passed in the intent.
        return Robolectric.buildActivity(FileDetailActivity.class, new Intent()
                .putExtra("chatId", "10002").putExtra("msgFp", fp)).setup().get();
    }

    /**
     * 300 KiB (307,200 bytes), shared by the upload and the byte comparisons. Each call refills it
     * from the same seed 7, so its contents are identical across tests.
     */
    private static final byte[] bytes = new byte[300 * 1024];

    private static FileDetailActivity uploadedAndOpened() throws Exception {
        new java.util.Random(7).nextBytes(bytes);
        File file = File.createTempFile("upload", "report.pdf");
        Files.write(file.toPath(), bytes);
        MsgBean msg = new MsgBean(0);
        msg.setFp("fp-report");
        msg.setTargetId("10002");
        msg.setMessageType(MsgBean.TYPE_FILE);
        msg.setFileName("report.pdf");
        // The content carries the name and the byte size that the screen formats.
        msg.setContent("{\"fileName\":\"report.pdf\",\"size\":" + bytes.length + "}");
        // upload returns the server path, which is stored as filePath; the progress callback is
        // ignored.
        msg.setFilePath(HttpRequest.upload(file, sent -> { }));
        MessageDbManager.getInstance().saveMessage(msg, "10002");
        FileDetailActivity activity = open("fp-report");
        // Registers 1000 total, free and available blocks for the app's external files directory,
        // so a space query there returns set figures.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1000, 1000, 1000);
        return activity;
    }

    @Test
    public void showsTheFileThenDownloadsItAndStoresWhereItIs() throws Exception {
        FileDetailActivity activity = uploadedAndOpened();
        assertEquals("report.pdf", activity.mBinding.tvFileName.getText().toString());
        // The size text uses the same two-decimal formatting as the screen.
        assertEquals(activity.getString(R.string.chat_file_detail_tv_file_size, ConvertUtils.byte2FitMemorySize(bytes.length, 2)),
                activity.mBinding.tvFileSize.getText().toString());
        assertEquals("PDF", activity.mBinding.tvFileExtension.getText().toString());
        activity.mBinding.btDownload.performClick();
        await(() -> activity.localFileExists);
        // Once the file is local, the button label switches to open.
        assertEquals(activity.getString(R.string.chat_file_detail_bt_open), activity.mBinding.tvDownloadProgress.getText().toString());
        String path = AppSession.getInstance().findMessage("10002", "fp-report").getLocalFilePath();
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void downloadStopsAndResumesWhereItStopped() throws Exception {
        FileDetailActivity activity = uploadedAndOpened();
        // Throttles the download and shortens progress updates to 200 ms, so a partial percentage
        // can be seen before pausing.
        Aria.get(activity).getDownloadConfig().setMaxSpeed(100).setUpdateInterval(200);
        try {
            activity.mBinding.btDownload.performClick();
            await(() -> activity.mBinding.pbDownloadProgress.getProgress() > 0);
            assertTrue(activity.mBinding.tvDownloadProgress.getText().toString().endsWith("%"));
            // A second tap while the download runs pauses it; the label then offers continue.
            activity.mBinding.btDownload.performClick();
            String resume = activity.getString(R.string.chat_file_detail_bt_continue);
            await(() -> resume.equals(activity.mBinding.tvDownloadProgress.getText().toString()));
            assertTrue(activity.mBinding.pbDownloadProgress.getProgress() < 100);
            // Lifts the throttle before resuming so that the rest arrives quickly.
            Aria.get(activity).getDownloadConfig().setMaxSpeed(0);
            Thread.sleep(500); // as a user would: the stopped thread writes its last buffer first
            activity.mBinding.btDownload.performClick();
            await(() -> activity.localFileExists);
        } finally {
            // Restores the speed and the 1000 ms interval even on failure, because the Aria config
            // is not reset between tests.
            Aria.get(activity).getDownloadConfig().setMaxSpeed(0).setUpdateInterval(1000);
        }
        String path = AppSession.getInstance().findMessage("10002", "fp-report").getLocalFilePath();
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void unknownMessageToastsAndCloses() {
        FileDetailActivity activity = open("no-such-fp");
        assertEquals(activity.getString(R.string.chat_file_detail_error_no_such_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
