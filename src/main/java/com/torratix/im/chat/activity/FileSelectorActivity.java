/*
 * Lets the user pick files to send in a chat and returns their paths to the caller in a "pathList"
 * string-list extra with RESULT_OK. Once storage permission is granted, initView either loads the
 * received files of the chat named by the "chatId" extra through AppSession.queryChatFiles, or
 * passes null when there is no chat. loadFileNodes then shows a placeholder video folder, plus a
 * received folder when one was loaded, straight away. It replaces index 0 with the real video
 * folder once the MediaStore query finishes on an IO thread. Selection changes in the adapter
 * drive the send button's count and visibility, and both the send button and a single file from
 * the system picker end the screen through finishWithPaths.
 */
package com.torratix.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.torratix.base.activity.BaseActivity;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.FileSelectorAdapter;
import com.torratix.im.chat.databinding.ActivityFileSelectorBinding;
import com.torratix.im.chat.pop.FileSelectorChangeDirPopup;
import com.luck.picture.lib.utils.UiModeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.DateUtils;
import unnamed.FileUriUtils;
import unnamed.PermissionHelper;
import unnamed.PopupBuilder;
import unnamed.ReceivedFile;
import unnamed.ToastUtils;
import unnamed.UserManager;
import unnamed.VideoThumbUtils;

/**
 * 聊天文件选择器页面
 * 列表一级为文件夹（视频、最新接收），二级为文件
 */
public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {

    /**
     * Created by initAdapter, which initView calls before asking for permission, so the loaders
     * and selection callbacks that run later find it set.
     */
    public FileSelectorAdapter adapter;

    /**
     * The background load started by loadFileNodes, kept so onDestroy can cancel it and its
     * callbacks stop touching the adapter after the screen is gone.
     */
    public ThreadUtils.Task loadTask;

    /**
     * Header button whose label and visibility are rewritten by refreshSendButton on every
     * selection change.
     */
    public TextView sendButton;

    /**
     * Read from the "chatId" extra; when it is null or empty, no chat files are queried and only
     * the video folder is shown.
     */
    public String chatId;

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; results go to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);


    /**
     * 查询手机内视频
     * 注：涉及到大量磁盘IO，需要放在子线程
     */
    public final List<BaseNode> queryVideoFiles() {
        // Any exception, including a null cursor failing at the column lookup or a thumbnail step
        // that throws, is caught below and ends the loop early; the method then returns only the
        // items added so far, possibly an empty list.
        List<BaseNode> result = new ArrayList<>();
        // Rows come sorted by title, and try-with-resources closes the cursor even when the loop
        // stops early.
        try (Cursor cursor = AppSession.getInstance().getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE
        )) {
            final int columeIndexData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            final int columeIndexTitle = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            final int columeIndexSize = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(columeIndexData);
                // Rows whose stored path no longer points to an existing file are skipped, so the
                // folder count covers only real files.
                if (!FileUtils.isFile(path)) {
                    continue;
                }
                // The display name comes from the DISPLAY_NAME column, despite the index
                // variable's name.
                String name = cursor.getString(columeIndexTitle);
                long size = cursor.getLong(columeIndexSize);
                final FileSelectorAdapter.FileItem fileItem = new FileSelectorAdapter.FileItem();
                {
                    fileItem.setReceived(false);
                    fileItem.setName(name);
                    fileItem.setPath(path);
                    fileItem.setSize(size);
                    // A thumbnail is produced for every video, which is the heavy disk work that
                    // keeps this method off the main thread.
                    File thumbFile = VideoThumbUtils.getThumbnail(getApplicationContext(), FileUtils.getFileByPath(path), 10);
                    fileItem.setThumbPath(thumbFile.getAbsolutePath());
                }
                result.add(fileItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        sendButton = mBinding.getRoot().findViewById(R.id.header_bt_send);
        // The adapter must exist before the permission callback can start a load that writes into
        // it.
        initAdapter();
        ((TextView) mBinding.getRoot().findViewById(R.id.tv_title)).setText(getString(R.string.chat_file_selector_title_in_chat, getString(R.string.app_name)));
        // Loading starts only from onGranted; no other callback is overridden here.
        PermissionHelper.requestStoragePermission(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionsGranted) {
                // 聊天模式：查询聊天文件列表
                if (TextUtils.isEmpty(chatId)) {
                    // With no chat, null means no received folder is built, so the list holds just
                    // the video folder.
                    loadFileNodes(null);
                } else {
                    loadChatFiles();
                }
            }
        });
    }

    /**
     * 初始化会话文件列表
     */
    public final void loadChatFiles() {
        // The dialog shown here is hidden by the first step of loadFileNodes, which is the query's
        // callback.
        showLoadingDialog("");
        AppSession.getInstance().queryChatFiles(chatId, this::loadFileNodes);
    }

    /**
     * Placeholder for index 0, shown while videos are scanned; it reuses the video title format
     * with the loading text where the count would go, and has no children.
     */
    public final FileSelectorAdapter.FolderNode createLoadingNode() {
        List<BaseNode> childNode = new ArrayList<>();
        FileSelectorAdapter.FolderNode loadingNode = new FileSelectorAdapter.FolderNode();
        loadingNode.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, StringUtils.getString(R.string.http_loading)));
        loadingNode.setChildNode(childNode);
        return loadingNode;
    }


    /**
     * Runs the MediaStore scan, so it must be called off the main thread; with 12 videos found,
     * the title is formatted with 12.
     */
    public final FileSelectorAdapter.FolderNode createVideoNode() {
        List<BaseNode> videoList = queryVideoFiles();
        FileSelectorAdapter.FolderNode videoNode = new FileSelectorAdapter.FolderNode();
        videoNode.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, videoList.size()));
        videoNode.setChildNode(videoList);
        return videoNode;
    }

    /**
     * Each ReceivedFile becomes a received FileItem whose shown name is its formatted receive time
     * rather than a file name, and which carries the message fp; the caller guards against a null
     * list.
     */
    public final FileSelectorAdapter.FolderNode createReceivedNode(ArrayList<ReceivedFile> receivedFileList) {
        FileSelectorAdapter.FolderNode lastReceivedNode = new FileSelectorAdapter.FolderNode();
        lastReceivedNode.setTitle(StringUtils.getString(R.string.chat_file_selector_type_received));
        List<BaseNode> lastReceivedList = new ArrayList<>();
        for (ReceivedFile file : receivedFileList) {
            final FileSelectorAdapter.FileItem fileItem = new FileSelectorAdapter.FileItem();
            {
                fileItem.setReceived(true);
                fileItem.setName(DateUtils.formatTime(file.getTime()));
                fileItem.setPath(file.getPath());
                fileItem.setSize(file.getSize());
                fileItem.setFp(file.getFp());
            }
            lastReceivedList.add(fileItem);
        }
        lastReceivedNode.setChildNode(lastReceivedList);
        return lastReceivedNode;
    }


    /**
     * 初始化视频和最新接收节点
     */
    public final void loadFileNodes(ArrayList<ReceivedFile> receivedFileList) {
        // Closes the dialog from loadChatFiles; the activity may already be finishing when the
        // query answers, in which case nothing more is done.
        hideDialog();
        if (isFinishing()) {
            return;
        }
        showLoadingDialog("");
        // doInBackground first posts the placeholder list to the UI thread, so the folders appear
        // before the slow video scan. It then returns the video folder, and onSuccess swaps it in.
        // This relies on that post being queued ahead of the result delivery, so that index 0
        // already holds the placeholder.
        loadTask = new ThreadUtils.SimpleTask<FileSelectorAdapter.FolderNode>() {

            @Override
            public void onCancel() {
                // On cancel or failure only the dialog is closed, so the placeholder folder stays
                // in the list.
                super.onCancel();
                hideDialog();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                hideDialog();
            }

            @Override
            public void onSuccess(FileSelectorAdapter.FolderNode videoNode) {
                // Only index 0 is replaced, leaving the received folder at index 1 untouched.
                adapter.getData().set(0, videoNode);
                adapter.notifyItemChanged(0);
                hideDialog();
            }

            @Override
            public FileSelectorAdapter.FolderNode doInBackground() {
                List<BaseNode> list = new ArrayList<>();
                list.add(createLoadingNode());
                if (receivedFileList != null) {
                    list.add(createReceivedNode(receivedFileList));
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(list);
                        hideDialog();
                    }
                });
                return createVideoNode();
            }
        };
        ThreadUtils.executeByIo(loadTask);
    }


    public final void initAdapter() {
        // Every selection change in the adapter re-counts the selection and updates the send
        // button.
        adapter = new FileSelectorAdapter(new FileSelectorAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                refreshSendButton();
            }
        });
        mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.setNestedScrollingEnabled(false);
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_bt_back), this::onBackClick);
        click(sendButton, this::onSendClick);
        click(mBinding.getRoot().findViewById(R.id.bt_selector), this::onSelectorClick);
    }

    private void onSelectorClick(View v) {
        showChangeDirPopup();
    }

    /**
     * Of the popup's two choices, only the local pick does anything; cancel just closes it.
     */
    public final void showChangeDirPopup() {
        FileSelectorChangeDirPopup selectorPopup = new FileSelectorChangeDirPopup(this);
        selectorPopup.setListener(new FileSelectorChangeDirPopup.ChangeDirListener() {
            @Override
            public void onLocalPick() {
                openFilePicker();
            }

            @Override
            public void onCancel() {

            }
        });
        // Anchored to the header's attach view, not closed by outside touches, with status-bar and
        // theme style following the current dark mode.
        new PopupBuilder.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .dismissOnTouchOutside(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .atView(mBinding.areaHeader.attach)
                .asCustom(selectorPopup)
                .show();
    }

    public final void openFilePicker() {
        PermissionHelper.requestStoragePermission(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionsGranted) {
                // Asks for any MIME type, openable, on-device content, one file at a time.
                Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickerIntent.setType("*/*");
                pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                pickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                // The chooser Intent returned here is not used; pickerIntent itself is what gets
                // launched.
                Intent.createChooser(pickerIntent, Intent.ACTION_SEND);
                pickerLauncher.launch(pickerIntent);
            }
        });
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled pick or an empty result closes silently, while a missing URI or a URI that
        // resolves to no file path shows a toast.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            ToastUtils.show(R.string.chat_file_selector_error_invalid);
            return;
        }
        final String filePath = FileUriUtils.getRealPath(this, uri);
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.show(R.string.chat_file_selector_error_invalid);
            return;
        }
        // The limit is held as a megabyte count in a string; null or unparseable text falls back
        // to 200. For example, "50" gives 50 × 1024 × 1024 = 52,428,800 bytes, and the fallback
        // gives 209,715,200.
        String maxFileSize = UserManager.getInstance().getMaxFileSize();
        long mb;
        try {
            mb = Long.parseLong(maxFileSize);
        } catch (Exception e) {
            e.printStackTrace();
            mb = 200;
        }
        long maxSizeBytes = mb * 1024 * 1024;
        if (FileUtils.getLength(filePath) > maxSizeBytes) {
            ToastUtils.show(R.string.ps_select_above_max_size);
            return;
        }
        // A picked file is returned alone, as a one-item list.
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(filePath);
        finishWithPaths(filePaths);
    }

    private void onBackClick(View v) {
        finish();
    }


    private void onSendClick(View v) {
        sendSelectedFiles();
    }


    public final void sendSelectedFiles() {
        if (adapter == null) {
            return;
        }
        // Paths follow the order of adapter.getSelectedItems(); with nothing selected,
        // finishWithPaths leaves the screen open.
        ArrayList<String> pathList = new ArrayList<>();
        List<FileSelectorAdapter.FileItem> selectedItems = adapter.getSelectedItems();
        for (FileSelectorAdapter.FileItem item : selectedItems) {
            pathList.add(item.getPath());
        }
        finishWithPaths(pathList);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshSendButton() {
        // For example, 3 selected sets the count text to 3 and shows the button; 0 makes it
        // INVISIBLE, which keeps its space in the header.
        int selectNum = adapter.getSelectedItems().size();
        sendButton.setText(StringUtils.getString(R.string.chat_file_selector_send_num, selectNum));
        sendButton.setVisibility(selectNum > 0 ? View.VISIBLE : View.INVISIBLE);
    }


    public final void finishWithPaths(ArrayList<String> pathList) {
        // An empty list is ignored, so the activity never finishes with RESULT_OK and no paths.
        if (pathList.size() <= 0) {
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("pathList", pathList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling prevents the load's callbacks from updating the adapter and dialog after
        // destruction.
        ThreadUtils.cancel(loadTask);
        loadTask = null;
    }
}
