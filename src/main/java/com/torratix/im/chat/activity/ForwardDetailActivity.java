/*
 * Shows the messages inside a merged-forward message and opens itself again, one level deeper, for
 * a nested merged forward. initView reads the extras, closes at once if chatId or msgFp is empty,
 * sets up the list, and loads the MergeForwardMessage on a cached thread through
 * AppSession.queryMergeMessage using chatId, msgFp, curMsgFp and the layer number.
 * showLoadedMessages fills the adapter, or shows a toast and closes when nothing usable came back.
 * onEvent sends item clicks to a link page, media preview, voice playback, file details or a
 * nested view. Nesting stops once layers exceeds the configured maxLayers.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.torratix.base.activity.BaseActivity;
import com.torratix.base.audio.VoicePlayer;
import com.torratix.base.view.custom.RecycleViewDivider;
import com.torratix.base.view.web.ChatLinkActivity;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.ForwardDetailAdapter;
import com.torratix.im.chat.databinding.ActivityForwardDetailBinding;
import com.torratix.im.chat.viewholder.BaseMessageHolder;
import com.torratix.imsdk.netty.model.MergeForwardMessage;
import com.torratix.imsdk.netty.model.MsgBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.AppSession;
import unnamed.MediaPreviewer;
import unnamed.MessageContentHelper;
import unnamed.PreviewItem;
import unnamed.ToastUtils;
import unnamed.VoicePlayListener;

/**
 * 合并转发消息详情列表页面。
 * 复用会话内的 {@link BaseMessageHolder} 系列 ViewHolder，文件详情进入 {@link FileDetailActivity}。
 *
 * 入参：
 *   - {@code chatId}：当前会话 id。
 *   - {@code msgFp}：合并转发消息的 fp。
 *   - {@code isGroup}：是否群聊。
 */
public class ForwardDetailActivity extends BaseActivity<ActivityForwardDetailBinding> {

    public String chatId;
    /**
     * Stays the root merged-forward fp at every nesting level, because openNestedForward passes it
     * on unchanged; only curMsgFp changes per level.
     */
    public String msgFp;
    public boolean isGroup;

    /**
     * 在本层转发操作携带的fp(forward msg的fp)
     */
    public String curMsgFp;

    public ForwardDetailAdapter adapter;

    /**
     * Nesting depth: 1 for the first view, and each nested open adds 1.
     */
    public int layers;

    /**
     * Read from the app config once, when the activity object is built.
     */
    public final int maxLayers = AppSession.getInstance().getConfig().getMaxLayers();

    /**
     * Null until a load succeeds; click positions index straight into its bean list.
     */
    public MergeForwardMessage mergeMessage;

    /**
     * 启动入口
     */
    public static void launch(Context context, String chatId, String msgFp, boolean isGroup,int layers) {
        // No curMsgFp extra is set here, so initView falls back to msgFp.
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        context.startActivity(intent);
    }

    public static void launchFirstLayer(Context context, String chatId, String msgFp, boolean isGroup) {
        launch(context, chatId, msgFp, isGroup, 1);
    }

    /**
     * Used for nested levels: curMsgFp is the fp of the inner merged-forward message that was
     * tapped, while msgFp stays the root.
     */
    public static void launchWithCurFp(Context context,String chatId,String msgFp,String curMsgFp, boolean isGroup,int layers) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("curMsgFp", curMsgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        curMsgFp = getIntent().getStringExtra("curMsgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        // A missing extra counts as the first layer.
        layers =getIntent().getIntExtra("layers",1);
        if (TextUtils.isEmpty(curMsgFp)) {
            // On the first layer this makes the query target the root message itself.
            curMsgFp=msgFp;
        }
        // Runs after the curMsgFp fallback; an early return leaves adapter null, which onEvent and
        // onDestroy both tolerate.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        // The adapter must exist before loadMergeMessage, because its result is passed straight to
        // adapter.setMessages.
        disableItemAnimator();
        applyTitleStyle();
        initAdapter();
        loadMergeMessage();
    }

    @Override
    public void onEvent() {
        if (adapter == null) {
            return;
        }
        // 列表项点击事件分发
        adapter.setOnItemClickListener(new BaseMessageHolder.ItemClickListener() {
            @Override
            public void onItemClick(int position, int messageType, int action, boolean ignoreFlag, String extra) {
                // The adapter position maps one-to-one onto mergeMessage's bean list, which is the
                // list handed to setMessages.
                MsgBean msgBean = mergeMessage.getMsgBeans().get(position);
                if (msgBean == null) {
                    return;
                }
                // Any nonzero action is handled here and messageType is ignored. Only action 6 opens a
                // link, using extra as the link.
                if (action != 0) {
                    // 链接点击
                    if (action == 6) {
                        // The link opens from the top activity, with extra as the link and this
                        // message's fp.
                        ChatLinkActivity.startForMessage(ActivityUtils.getTopActivity(), 1, extra,
                                msgBean.getFp()
                        );
                    }
                    return;
                }
                switch (messageType) {
                    case MsgBean.TYPE_IMAGE:
                    case MsgBean.TYPE_VIDEO: {
                        // 图片/视频 -> 全屏预览
                        if (msgBean.getFilePath() != null) {
                            previewMedia(msgBean);
                        }
                        break;
                    }
                    case 3: {
                        onBeanSelected(msgBean);
                        break;
                    }
                    case MsgBean.TYPE_VOICE: {
                        togglePlay(msgBean, true);
                        break;
                    }
                    case MsgBean.TYPE_FILE: {
                        // 文件 -> FileDetailActivity 详情页
                        if (msgBean.getFilePath() != null) {
                            openFileDetail(msgBean);
                        }
                        break;
                    }
                    case MsgBean.TYPE_MERGE_FORWARD: {
                        // 合并转发点击后进入下一级详情页（递归复用 ForwardDetailActivity）
                        if(layers>maxLayers){
                            return;
                        }
                        openNestedForward(msgBean);
                        break;
                    }
                }
            }
        });
    }

    public final void onBeanSelected(MsgBean msgBean) {

    }

    /**
     * 刷新单个消息的item
     */
    public final void refreshMessageItem(MsgBean msgBean) {
        // The row is found with indexOf on the loaded bean list, so the bean must be one of those
        // instances.
        if (adapter != null && mergeMessage != null) {
            adapter.notifyItemChanged(mergeMessage.getMsgBeans().indexOf(msgBean));
        }
    }

    /**
     * 相对路径统一做 baseUrl 拼接；已经是 http 开头时原样返回，为空时返回空串。
     */
    public final String resolveUrl(String url) {
        // Example: "files/a.jpg" becomes the config base URL followed by "files/a.jpg", while any
        // value starting with "http", https included, is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("http")) {
            return AppSession.getInstance().getConfig().getBaseUrl() + url;
        }
        return url;
    }


    /**
     * With no animator, the frequent notifyItemChanged calls during voice progress redraw rows in
     * place, without change animations.
     */
    public final void disableItemAnimator() {
        if (mBinding.rv.getItemAnimator() == null) {
            return;
        }
        mBinding.rv.setItemAnimator(null);
    }

    /**
     * 跳转到 {@link FileDetailActivity} 展示转发中的文件详情。
     */
    public final void openFileDetail(MsgBean msgBean) {
        // Passes the inner message's own fp along with the current chatId, not the merged-forward
        // fp.
        Intent intent = new Intent(this, FileDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgBean.getFp());
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面退到后台时暂停正在播放的语音
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches and releases the adapter before the base teardown; any exception is swallowed,
        // for example when initView finished early and adapter is null.
        try {
            mBinding.rv.setAdapter(null);
            adapter.release();
        } catch (Exception ex) {
        }
        super.onDestroy();
        // The shared voice player is torn down after the base class.
        VoicePlayer.getInstance().onDestroy();
    }

    public final void openNestedForward(MsgBean msgBean) {
        // Keeps the root msgFp, passes the tapped message's fp as curMsgFp, and increments the
        // layer count.
        launchWithCurFp(this, chatId, msgFp, msgBean.getFp(), isGroup, layers + 1);
    }

    public final void loadMergeMessage() {
        showLoadingDialog("");
        // Success, failure and cancel all end in showLoadedMessages, which closes the dialog;
        // after a failure mergeMessage stays null, so the page shows a toast and closes.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<MergeForwardMessage>() {
            @Override
            public void onSuccess(MergeForwardMessage result) {
                mergeMessage = result;
                showLoadedMessages();
            }

            @Override
            public void onFail(Throwable throwable) {
                showLoadedMessages();
            }

            @Override
            public MergeForwardMessage doInBackground() {
                return AppSession.getInstance().queryMergeMessage(chatId, msgFp,curMsgFp, layers);
            }

            @Override
            public void onCancel() {
                showLoadedMessages();
            }
        });
    }

    /**
     * 切换语音播放状态：正在播放则停止，否则开始播放。
     */
    public final void togglePlay(MsgBean bean, boolean autoPlay) {
        // A bean already marked as playing is stopped. Otherwise it is marked as playing before
        // playback starts, so the row shows the playing state at once; the player's callbacks then
        // update progress and state and refresh the row each time.
        if (bean.isPlay()) {
            VoicePlayer.getInstance().stop();
            bean.setPlay(false);
        } else {
            // The second element of the media URL pair is the one handed to the player.
            Pair<String, String> voiceFile = MessageContentHelper.getMediaUrlPair(bean);
            bean.setPlay(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onStart(String fp) {
                    bean.setProgress(0);
                    bean.setPlay(true);
                    refreshMessageItem(bean);
                }

                @Override
                public void onStop(String fp) {
                    bean.setPlay(false);
                    refreshMessageItem(bean);
                }

                @Override
                public void onProgress(String fp, int progress) {
                    bean.setProgress(progress);
                    refreshMessageItem(bean);
                }
            }, bean.getFp(), voiceFile.second, this, autoPlay);
        }
        // Refreshes the row right after either branch, without waiting for a player callback.
        refreshMessageItem(bean);
    }

    /**
     * 图片 / 视频全屏预览。
     */
    public final void previewMedia(MsgBean msgBean) {
        final boolean isVideo = msgBean.getMessageType() == MsgBean.TYPE_VIDEO;
        String previewUrl = resolveUrl(msgBean.getFilePath());
        // Both the thumbnail and the file path go through resolveUrl, so an empty thumbnail
        // becomes "".
        PreviewItem param = new PreviewItem(resolveUrl(msgBean.getThumbPath()), previewUrl, isVideo);
        MediaPreviewer.preview(this, param);
    }


    /**
     * 加载结束后更新列表；结果为空时直接提示并关闭当前页面。
     */
    public final void showLoadedMessages() {
        hideDialog();
        // Covers a failed load as well as a loaded message with no bean list.
        if (mergeMessage == null|| mergeMessage.getMsgBeans() == null) {
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        // The page title comes from the loaded message.
        setTitle(mergeMessage.getTitle());
        adapter.setMessages(mergeMessage.getMsgBeans());
    }

    public final void initAdapter() {
        // The adapter is also told whether this level is already beyond the nesting limit.
        adapter = new ForwardDetailAdapter(isGroup,layers>maxLayers);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mBinding.rv.setLayoutManager(manager);
        mBinding.rv.setAdapter(adapter);

        mBinding.rv.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setHasFixedSize(true);
    }

    public final void applyTitleStyle() {
        // 标题字号调整为 16dp，字重为 DEFAULT
        if (mTvCenterTitle != null) {
            mTvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(getApplicationContext(), 16));
            mTvCenterTitle.setTypeface(Typeface.DEFAULT);
        }
    }
}
