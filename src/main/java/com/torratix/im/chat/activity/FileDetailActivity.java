/*
 * Shows one file message and lets the user download, pause, resume, open or forward it. initView
 * reads the chat id and message fp from the intent and finds the message. bindFileInfo fills the
 * labels and reconciles any earlier Aria entity with the local file. Aria is registered after
 * that, so events reach the handlers through the listener proxy. Two fields drive the button,
 * updateViews and every handler: localFileExists, and downloadId, where -1 means this screen holds
 * no task. Each download is tagged with the message fp so that isCurrentTask can filter events,
 * and a finished file's path is saved, decrypted first when encrypted.
 */
package com.torratix.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.torratix.base.activity.BaseActivity;
import com.torratix.im.chat.R;
import com.torratix.im.chat.databinding.ActivityFileDetailBinding;
import com.torratix.im.chat.pop.FileDetailActionPop;
import com.torratix.imsdk.netty.model.MsgBean;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AppSession;
import unnamed.EncryptChecker;
import unnamed.FileDecryptor;
import unnamed.FileLenAdapter;
import unnamed.FileTypeUtil;
import unnamed.Logger;
import unnamed.MessageContentHelper;
import unnamed.MsgFileUtil;
import unnamed.PermissionHelper;
import unnamed.PopupBuilder;
import unnamed.StorageChecker;
import unnamed.ToastUtils;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    public String chatId;
    public MsgBean msgBean;
    public String msgFp;
    public boolean isGroup;

    public TextView headerTitle;
    /**
     * first is the file name and second the size in bytes; the size feeds the size label and the
     * free-space check in startDownload.
     */
    public Pair<String, Long> fileInfo;
    /**
     * Set when a task is created or an existing stopped or running entity is adopted. Reset to -1
     * on failure and on completion, so the next tap creates a fresh task.
     */
    public long downloadId = -1L;
    public boolean localFileExists;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        headerTitle = mBinding.getRoot().findViewById(R.id.header_title_tv);

        // Both extras are needed to look the message up; if either is empty the screen closes
        // before any view is bound.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        msgBean = AppSession.getInstance().findMessage(chatId, msgFp);

        if (msgBean == null) {
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        bindFileInfo();
        // Registration comes last, so no task event is handled before fileInfo, msgBean and the
        // flags are set.
        Aria.download(this).register();
    }

    public final void bindFileInfo() {
        fileInfo = MessageContentHelper.getFileNamePair(msgBean);
        String fileNameWithoutExt = FileUtils.getFileNameNoExtension(fileInfo.first);
        String extension = FileUtils.getFileExtension(fileInfo.first);

        headerTitle.setText(fileInfo.first);
        // The styled name is applied in a posted runnable, after the plain text set above. For
        // "report.pdf" it is called with "report" and "pdf".
        headerTitle.post(() -> applyHeaderStyle(fileNameWithoutExt, extension));

        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> applyFileNameStyle(fileNameWithoutExt, extension));

        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size,
                ConvertUtils.byte2FitMemorySize(fileInfo.second, 2)));
        mBinding.tvFileExtension.setText(FileTypeUtil.getFileExtensionLabel(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(FileTypeUtil.getFileIconRes(fileInfo.first));

        // The local copy counts only when the message has a non-empty path and a file exists
        // there.
        localFileExists = !TextUtils.isEmpty(msgBean.getLocalFilePath())
                && FileUtils.isFileExists(msgBean.getLocalFilePath());

        // An earlier download is found by the full URL of the message's remote path, not by
        // downloadId.
        DownloadEntity existingEntity = Aria.download(this).getFirstDownloadEntity(MessageContentHelper.getFullUrl(msgBean.getFilePath()));

        // If the file is already on disk, any leftover entity is cancelled. Otherwise an existing
        // entity decides the state, and handleDownloadEntity redraws the views itself, hence the
        // early return.
        if (localFileExists) {
            if (existingEntity != null) {
                Aria.download(this).load(existingEntity.getId()).cancel();
            }
        } else if (existingEntity != null) {
            handleDownloadEntity(existingEntity);
            return;
        }

        updateViews();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onRightIconClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onRightIconClick(View v) {
        showActionPop();
    }

    private void onDownloadClick(View v) {
        toggleDownload();
    }

    /**
     * Opens the file when it is on disk; otherwise startDownload creates, stops or resumes the
     * task.
     */
    public final void toggleDownload() {
        if (localFileExists) {
            openFile();
        } else {
            startDownload();
        }
    }

    public final void startDownload() {
        PermissionHelper.requestStoragePermission(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // A new task needs free space for the file plus 20 MiB. For a 5 MiB file that is
                // 5,242,880 + 20,971,520 = 26,214,400 bytes.
                if (downloadId == -1) {
                    if (!StorageChecker.hasEnoughSpace(fileInfo.second + 20 * 1024 * 1024)) {
                        ToastUtils.show(R.string.device_storage_too_low);
                        return;
                    }
                    // setExtendField stores the message fp on the entity, and isCurrentTask
                    // matches events against it. create returns the id kept in downloadId.
                    downloadId = Aria.download(this)
                            .load(MessageContentHelper.getFullUrl(msgBean.getFilePath())).setExtendField(msgBean.getFp())
                            .option(new HttpOption().setFileLenAdapter(new FileLenAdapter()))
                            .setFilePath(AppSession.getInstance().getSavePath(chatId, msgBean))
                            .ignoreCheckPermissions() // the app's own files need no storage permission
                            .create();
                } else {
                    // With a task already held, the same tap toggles: a downloading task is
                    // stopped, any other state is resumed.
                    if (isDownloading()) {
                        Aria.download(this).load(downloadId).ignoreCheckPermissions().stop();
                    } else {
                        Aria.download(this).load(downloadId).ignoreCheckPermissions().resume();
                    }
                }
            }
        });
    }

    public final boolean isDownloading() {
        // Waiting, pre, post-pre and running count as downloading. Stopped, failed, complete or a
        // missing task (downloadId -1) give false.
        AbsEntity entity = downloadId != -1 ? Aria.download(this).load(downloadId).getEntity() : null;
        return entity != null && (entity.getState() == IEntity.STATE_WAIT
                || entity.getState() == IEntity.STATE_RUNNING
                || entity.getState() == IEntity.STATE_PRE
                || entity.getState() == IEntity.STATE_POST_PRE);
    }

    public final void showActionPop() {
        FileDetailActionPop pop = new FileDetailActionPop(this)
                .setActionListener(new FileDetailActionPop.OnActionListener() {
                    @Override
                    public void onForward() {
                        forwardFile();
                    }

                    @Override
                    public void onOpen() {
                        if (localFileExists) {
                            openFile();
                        } else {
                            startDownload();
                        }
                    }
                });

        // The popup closes neither on back nor on an outside touch. Its status-bar and theme flags
        // follow the current dark mode.
        new PopupBuilder.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop)
                .show();
    }

    public void onPreTask(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateViews();
        // A new task starts from zero on both the bar and the size labels.
        updateProgress(0, 0, 0);
    }

    public void onTaskResumeOrStop(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateViews();
    }

    public void onTaskFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Clearing the id makes updateViews show the Download text instead of Continue.
        downloadId = -1;
        ToastUtils.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateViews();
    }

    public void onTaskRunning(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateProgress(task.getPercent(), task.getCurrentProgress(), task.getFileSize());
    }

    public void onTaskComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Both flags are set before updateViews, so the button switches to Open. The path is saved
        // before that redraw.
        localFileExists = true;
        downloadId = -1;
        saveLocalFilePath(task.getDownloadEntity().getFilePath());
        updateProgress(100, task.getFileSize(), task.getFileSize());
        updateViews();
    }

    public final boolean isCurrentTask(DownloadTask task) {
        // Events from other downloads sent to the same listener are ignored, because the entity's
        // string field must equal this message's fp.
        return task != null && task.getDownloadEntity().getStr().equals(msgBean.getFp());
    }

    public final void updateProgress(int progress, long currentSize, long totalSize) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentSize, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(totalSize, 2));
        mBinding.pbDownloadProgress.setProgress(progress);
        // The button shows a percentage only while downloading; otherwise updateViews owns its
        // text.
        if (isDownloading()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, progress + "%"));
        }
    }

    /**
     * Three states: file on disk shows Open and hides progress; a held task shows progress and
     * Continue when not downloading, leaving the percentage text while it is; no task shows
     * Download. The button is re-enabled in every case.
     */
    public final void updateViews() {
        if (localFileExists) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (downloadId != -1) {
            if (isDownloading()) {
                mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
            } else {
                mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
            }
        } else {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
        }
        mBinding.btDownload.setEnabled(true);
    }

    public final void openFile() {
        File file = FileUtils.getFileByPath(msgBean.getLocalFilePath());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置标记
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 设置标记
        intent.setAction(Intent.ACTION_VIEW); // 动作，查看
        // The content URI uses the authority formed from the package name plus ".fileprovider".
        // The read and write grants let the viewing app use it.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), authority, file);
        // 设置 Data
        intent.setData(uriForFile);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    public final void forwardFile() {
        // The contact picker gets the chat id, the message fp and whether this is a group message.
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgBean.getFp());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    private void applyHeaderStyle(String name, String ext) {
        // The dot is put back before the extension, so the styler receives ".pdf" rather than
        // "pdf".
        MsgFileUtil.applyStyle(headerTitle, name, "." + ext, 2);
    }

    private void applyFileNameStyle(String name, String ext) {
        MsgFileUtil.applyStyle(mBinding.tvFileName, name, "." + ext, 2);
    }

    public final void handleDownloadEntity(DownloadEntity entity) {
        // Failed, waiting, cancelled and other entities are removed along with their files. A
        // complete entity is adopted only if its file still exists. Stopped or active ones are
        // resumed on screen with their progress. Any other state falls through to the redraw
        // unchanged.
        switch (entity.getState()) {
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
            case IEntity.STATE_WAIT:
            case IEntity.STATE_CANCEL:
                Aria.download(this)
                        .load(entity.getId())
                        .cancel(true);
                break;
            case IEntity.STATE_COMPLETE:
                String filePath = entity.getFilePath();
                if (TextUtils.isEmpty(filePath) || !FileUtils.isFileExists(filePath)) {
                    Aria.download(this)
                            .load(entity.getId())
                            .cancel(true);
                } else {
                    localFileExists = true;
                    saveLocalFilePath(entity.getFilePath());
                }
                break;
            case IEntity.STATE_STOP:
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE:
                downloadId = entity.getId();
                updateProgress(entity.getPercent(), entity.getCurrentProgress(), entity.getFileSize());
                break;
        }

        updateViews();
    }

    public final void saveLocalFilePath(String path){
        // The path is stored at once, so openFile works even before any decryption finishes.
        msgBean.setLocalFilePath(path);

        // An encrypted file is decrypted on an IO thread. On success both the message and the
        // session get the decrypted path. On failure it is only logged, and the session is not
        // updated.
        if(EncryptChecker.isEncrypted(path)){
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {

                @Override
                public String doInBackground() throws IOException {
                    return FileDecryptor.decrypt(msgBean.getLocalFilePath());
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    Logger.error("EncryptFile", String.format("文件解密失败，调用类：%s,失败原因：%s", FileDetailActivity.class.getSimpleName(), t.toString()));
                }

                @Override
                public void onSuccess(String result) {
                    msgBean.setLocalFilePath(result);
                    AppSession.getInstance().updateLocalFilePath(chatId, msgBean.getFp(), result);
                }
            });
        }else{
            AppSession.getInstance().updateLocalFilePath(chatId, msgBean.getFp(), path);
        }
    }
}
