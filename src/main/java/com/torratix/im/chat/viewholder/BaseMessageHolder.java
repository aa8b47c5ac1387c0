/*
 * Base RecyclerView holder for one chat message row, shared by sent and received layouts. Subclass
 * constructors call super, then assign whichever optional views their layout has. bind later
 * attaches debounced click and long-press listeners to those views, so the views must be assigned
 * before bind runs. Every click handler first checks whether the multi-select checkbox is visible.
 * If it is, the tap becomes toggleChecked; if not, it is reported to ItemClickListener with the
 * adapter position and a regionType code for the tapped area. The adapter fills the row through
 * setters such as updateSendStatus, which may refresh the status from AppSession, and
 * updateRoleLabel.
 */
package com.torratix.im.chat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.torratix.base.http.api.GroupActiveConfigurationApi;
import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.AppSession;
import unnamed.DateUtils;
import unnamed.ImageLoader;
import unnamed.MessageViewHelper;

/**
 * 消息面板的基类（包含接收消息面板和发送消息面板）。
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    /** 创建者的头像 */
    public CircleImageView avatarImage;
    /** 发送时间 */
    public TextView sendTimeText;
    public TextView nicknameText;
    public ImageView statusImage; // 消息状态
    public CheckBox checkBox; //  是否选中
    /** 时间戳居中模式使用的时间戳 */
    public TextView timeText;
    /**
     * 角色标签
     */
    public TextView roleText;
    /**
     * 角色名称
     */
    public TextView roleNameText;
    /**
     * 背景
     */
    public View itemBackground;

    /**
     * Listeners are plain public fields. Each handler reads its listener at event time, so a
     * listener set after bind still takes effect.
     */
    public TextActionListener textListener;
    public ItemClickListener clickListener;
    public ItemSelectListener selectListener;
    public ItemLongClickListener longClickListener;

    /**
     * When non-empty, updateSendStatus uses it with the message's fp to read the stored send
     * status.
     */
    public String messageId;

    /**
     * getDimension returns these dimension resources already converted to pixels for the device
     * density, once per holder.
     */
    public final float maxWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_200);
    public final float minWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_85);
    /**
     * Only onItemClick, the path set up by bindViewClick, checks this flag. Avatar, body, content
     * and role taps are reported regardless.
     */
    public boolean ignoreClick;
    /**
     * Fixed by the constructor. updateRoleLabel hides the role label when this is true and
     * showReadCount is false.
     */
    public boolean roleHidden;
    /**
     * Read by updateSendStatus for the read-count bitmap and by updateRoleLabel, where it
     * overrides roleHidden.
     */
    public boolean showReadCount;

    /**
     * 绑定头像点击、头像长按和角色标签点击事件
     *
     * @param viewType 消息类型（view type），点击和长按时作为 extraIndex / viewType 回传
     */
    public void bind(int viewType) {
        // Each helper returns early when its view is null, so layouts without an avatar or role
        // label can still call bind.
        bindAvatarClick(); // 绑定头像点击事件
        bindAvatarLongClick(); // 绑定头像长按事件
        bindRoleClick(); // 绑定角色标签点击事件
    }
    /**
     * Body taps report regionType 7 with extraIndex -1.
     */
    public void bindSingleClick(View contentView){
        ClickUtils.applySingleDebouncing(contentView,this::onBodyClick);
    }
    public void bindViewClick(View contentView,int viewType){
        // viewType is fixed when bound and reported as extraIndex. The first argument is the adapter
        // position read at click time.
        ClickUtils.applySingleDebouncing(contentView,v-> onItemClick(viewType,v));
    }
    /**
     * Taps on the whole row only toggle selection in select mode and report nothing otherwise.
     */
    public void bindItemViewClick(){
        ClickUtils.applySingleDebouncing(itemView,this::onItemViewClick);
    }
    public final void bindRoleClick(){
        if(roleText==null){
            return;
        }
        // Role taps report regionType 9 with extraIndex -1.
        ClickUtils.applySingleDebouncing(roleText,this::onRoleNameClick);
    }
    /** 绑定头像长按事件 */
    public void bindAvatarLongClick() {
        if (avatarImage == null) {
            return;
        }
        // Long presses use a plain listener, not the debouncing helper.
        avatarImage.setOnLongClickListener(this::onAvatarLongPress);
    }
    public void bindLongClick(View contentView,int viewType) {
        // viewType and contentView are captured at bind time, so a later bind replaces this listener.
        contentView.setOnLongClickListener(v -> onBodyLongPress(viewType, contentView, v));

    }
    /**
     * Content taps report regionType 8 with extraIndex -1.
     */
    public void bindContentClick(View contentView){
        ClickUtils.applySingleDebouncing(contentView,this::onContentClick);
    }


    /**
     * 绑定头像点击事件
     */

    public void bindAvatarClick() {
        if (avatarImage == null) {
            return;
        }
        // Avatar taps report regionType 4 with extraIndex -1.
        ClickUtils.applySingleDebouncing(avatarImage,this::onAvatarClick);
    }

    /**
     * 子类的构造函数需要将itemView传入。
     *
     * @param itemView itemView
     * @param roleHidden 是否隐藏角色标签
     */
    public BaseMessageHolder(@NonNull View itemView, Boolean roleHidden) {
        super(itemView);
        itemBackground = itemView.findViewById(R.id.bg_item);
        checkBox = itemView.findViewById(R.id.checkBox);
        if (itemBackground != null) {
            // The selection highlight starts hidden. toggleChecked and setChecked raise it to 1
            // when the row is checked.
            itemBackground.setAlpha(0f);
        }
        // The Boolean argument is unboxed into the primitive field, so passing null throws
        // NullPointerException.
        this.roleHidden = roleHidden;
    }

    /**
     * In select mode this returns false, leaving the long press unconsumed. Otherwise it consumes
     * the press even when no listener is set.
     */
    private boolean onAvatarLongPress(View v) {
        // 如果多选框显示中就不继续响应
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (longClickListener != null) {
            // The position is read at press time, so it follows moves made after binding. It can
            // be RecyclerView.NO_POSITION while the row is being removed.
            int index = getBindingAdapterPosition();
            longClickListener.onAvatarLongClick(avatarImage, index);
        }
        return true;
    }

    private boolean onBodyLongPress(int viewType,View contentView, View v) {
        // 如果多选框显示中就不继续响应
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (longClickListener != null) {
            int index = getBindingAdapterPosition();
            // Passes this holder along with the pressed view and the view type captured at bind
            // time.
            longClickListener.onContentLongClick(viewType,contentView, index, this);
        }
        return true;
    }

    private void onAvatarClick(View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
            return;
        }
        if (clickListener != null) {
            // Arguments are the adapter position, extraIndex -1, regionType 4, ignoreFlag false
            // and no data.
            clickListener.onItemClick(getBindingAdapterPosition(), -1, 4, false, null);
        }
    }

    private void onItemClick(int viewType,View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
            return;
        }
        // Checked after the select-mode test, so a row with ignoreClick set still toggles
        // selection.
        if (ignoreClick) {
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClick(getBindingAdapterPosition(), viewType, 0, false, null);
        }
    }

    private void onBodyClick(View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClick(getBindingAdapterPosition(), -1, 7, false, null);
        }
    }
    private void onContentClick(View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClick(getBindingAdapterPosition(), -1, 8, false, null);
        }
    }
    /**
     * Outside select mode, taps on the status icon do nothing.
     */
    private void onStatusClick(View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
        }
    }
    /**
     * pos comes from the updateSendStatus call that registered this handler, not from the current
     * adapter position, so it is the row's position when the status was last bound.
     */
    private void onSendFailedClick(int pos,View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClick(pos, -1, 1, false, null);
        }
    }
    private void onRoleNameClick(View v) {
        // The listener check comes first, so with no click listener role taps do not toggle
        // selection either.
        if (clickListener == null) {
            return;
        }
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClick(getBindingAdapterPosition(), -1, 9, false, null);
        }
    }

    private void onItemViewClick(View v){
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
        }
    }
    private void onSendingClick(View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
        }
    }

    private void onSendSuccessClick(View v) {
        // 如果多选框显示中，那么点击条目相当于点击的多选框
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleChecked();
        }
    }

    public void setTextListener(TextActionListener textListener) {
        this.textListener = textListener;
    }

    /** 设置是否显示多选框 */
    public void setSelectMode(boolean selectMode) {
        if (checkBox != null) {
            checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        // Leaving select mode hides the highlight but keeps the box's checked state. Entering it
        // does not change the alpha. The item view is clickable only in select mode.
        if (itemBackground != null && !selectMode) {
            itemBackground.setAlpha(0f);// 隐藏背景方块
        }
        itemView.setClickable(selectMode);
    }

    /** 设置发送消息的id */
    public void setMessageId(String id) {
        this.messageId = id;
    }

    /**
     * 根据当前多选按钮的状态选中或反选当前消息 <br>
     */
    public final void toggleChecked() {

        // 根据选择监听器的返回值，修改checkbox的正误
        checkBox.setChecked(!checkBox.isChecked());
        // Callers in this class reach this only after finding the checkbox visible. The box is
        // flipped before the listener is asked, and the listener gets the new state and the
        // current position. Example: an unchecked box becomes checked. If onSelectChanged returns
        // false it goes back to unchecked, and the alpha becomes 0. With no listener the box flips
        // but the background alpha is not updated.
        if (selectListener != null) {
            boolean selectSuccess =
                    selectListener.onSelectChanged(checkBox.isChecked(), getBindingAdapterPosition());
            // A rejected change puts the box back to its state before the tap.
            if (!selectSuccess) {
                // 选择失败，需要反选回去
                checkBox.setChecked(!checkBox.isChecked());
            }
            itemBackground.setAlpha(checkBox.isChecked() ? 1f : 0f);
        }
    }

    /** 设置多选框的监听器 */
    public void setOnItemSelectChangeListener(ItemSelectListener l) {
        this.selectListener = l;
    }
    /** 设置长按监听器 */
    public void setOnItemLongClickListener(ItemLongClickListener l) {
        this.longClickListener = l;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        this.clickListener = l;
    }

    /**
     * 设置是否显示昵称文本框 true表示显示。false表示不显示<br>
     *
     * @param visibility 是否显示
     * @param nickname 昵称
     */
    public void setNicknameVisible(boolean visibility, String nickname) {
        // nicknameText is assigned only by subclasses, so without it the call does nothing.
        if (nicknameText == null) {
            return;
        }
        if (visibility) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(nickname);
        } else {
            nicknameText.setVisibility(View.GONE);
        }
    }
    /**
     * 设置角色前的角色名称
     */
    public void setRoleName(boolean visibility, String roleName) {
        if (roleNameText == null) {
            return;
        }
        if (visibility) {
            roleNameText.setVisibility(View.VISIBLE);
            roleNameText.setText(roleName);
        } else {
            roleNameText.setVisibility(View.GONE);
        }
    }


    /**
     * 设置头像资源
     *
     * @param resId 头像资源图标
     */
    public void setAvatarResource(int resId) {
        if (avatarImage == null) {
            return;
        }
        avatarImage.setImageResource(resId);
    }

    /** 加载头像 */
    public void loadAvatar(String url) {
        if (avatarImage == null) {
            return;
        }
        // The default avatar is both the placeholder while loading and the image shown on error.
        ImageLoader.getInstance().load(url).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatarImage);
    }

    /** 设置多选框选中状态，并同步背景 */
    public void setChecked(boolean checked) {
        // Unlike toggleChecked, this sets the box and highlight directly without consulting
        // selectListener.
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
        if (itemBackground != null) {
            itemBackground.setAlpha(checked ? 1f : 0f);
        }
    }

    /** 获取背景 */
    public View getItemBackground() {
        return itemBackground;
    }

    public interface TextActionListener {
        /**
         * 监听文字
         * @param text 文字内容
         */
        void onTextAction(String text);
    }

    /**
     * index is the adapter position and extraIndex is the bound view type or -1. regionType names
     * the tapped area: 0 bound view, 1 failed status, 4 avatar, 7 body, 8 content, 9 role. Every
     * call from this class passes false and null for the last two arguments.
     */
    public interface ItemClickListener {

        /**
         * @param extraIndex 扩展参数。
         * @param ignoreFlag 是否忽略重发 消息的状态
         */
        void onItemClick(int index, int extraIndex, int regionType, boolean ignoreFlag, String data);
    }

    /** A received row was shown; key is sMsgId_fromRealUid_fp. */
    public interface OnUnreadListener {
        void onUnread(String key);
    }

    public interface Callback {
        void onCallback();
    }

    /**
     * Both callbacks fire only outside select mode.
     */
    public interface ItemLongClickListener {
        void onContentLongClick(int viewType, View v,int index, BaseMessageHolder currentHolder);

        void onAvatarLongClick(View v, int index);
    }

    /**
     * Returning false rejects the change, and toggleChecked then restores the box's previous
     * state.
     */
    public interface ItemSelectListener {
        boolean onSelectChanged(boolean checked, int position);
    }

    public void setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
    }

    /**
     * 加载附件
     *
     * @param fileUrl http文件的URL
     * @param contentView item页面
     * @param progressBar 下载进度条
     * @param isSend 是否是发送消息
     */
    public void showAttachment(String fileUrl,ImageView contentView, View progressBar,  float percent,float total,boolean isSend) {
        // Both loaders pass the progress view, percent and total straight to MessageViewHelper.
        MessageViewHelper.loadAttachment(contentView,progressBar,fileUrl,percent,total,isSend);
    }

    /**
     * 展示消息图片
     *
     * @param fileUrl http文件的URL
     * @param contentView item页面
     * @param progressBar 下载进度条
     * @param isSend 是否是发送消息
     */
    public void showImage(String fileUrl ,ImageView contentView, View progressBar, float percent, float total, boolean isSend) {
        MessageViewHelper.loadImage(contentView,progressBar,fileUrl,percent,total,isSend);
    }
    /**
     * 消息发送状态更新，更新状态View
     *
     * @param pos 位置
     * @param bean 消息
     * @param hideStatusImageView 是否隐藏状态图标
     */
    public void updateSendStatus(int pos,MsgBean bean, boolean hideStatusImageView) {
        // Layouts without a status icon skip all status handling, including the stored-status
        // lookup.
        if (statusImage == null) {
            return;
        }

        // 发送中或发送失败时，从存储中重新获取发送状态并赋值
        if (!TextUtils.isEmpty(messageId) && (bean.getSendStatus() == 1 || bean.getSendStatus() == -1)) {
            MsgBean dbMsgBean = AppSession.getInstance().findMessage(messageId,bean.getFp());
            LogUtils.dTag("BaseMessageHolder","handlerSendStatus: dbMsgBean != null   "+(dbMsgBean != null));
            if (dbMsgBean != null) {
                LogUtils.dTag("BaseMessageHolder","handlerSendStatus: dbMsgBean != dbMsgBean.getSendStatus()   "+ dbMsgBean.getSendStatus());
                bean.setSendStatus(dbMsgBean.getSendStatus());
            }
        }

        int status = bean.getSendStatus();
        // default sits before case 4 in the source, but Java still routes 4 to its own case.
        // default covers every value other than -1, 1 and 4.
        switch (status) {
            case -1:
                // 发送失败
                statusImage.clearAnimation();
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.ic_message_send_failed);
                // Each branch registers a new click handler on the same icon, replacing the one
                // set for the previous status.
                ClickUtils.applySingleDebouncing(statusImage,v-> onSendFailedClick(pos, statusImage));
                break;
            case 1:
                // 发送中
                statusImage.setVisibility(View.VISIBLE);
                // The sending animation is set and started unless the icon already runs it.
                if (statusImage.getDrawable() instanceof AnimationDrawable
                    && ((AnimationDrawable) statusImage.getDrawable()).isRunning()) {
                } else {
                    // Reached when the icon is not already running an animation, so a running
                    // sending animation is not restarted on rebind. The cast needs this resource
                    // to inflate to an AnimationDrawable; otherwise it throws ClassCastException.
                    statusImage.setImageResource(R.drawable.progress_message_sending);
                    AnimationDrawable progress = (AnimationDrawable) statusImage.getDrawable();
                    if (!progress.isRunning()) {
                        progress.start();
                    }
                }
                ClickUtils.applySingleDebouncing(statusImage,v-> onSendingClick(statusImage));
                break;
            default:
                statusImage.clearAnimation();
                if (hideStatusImageView) {
                    statusImage.setVisibility(View.INVISIBLE);
                } else {
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(
                        R.drawable.ic_check_box_uncheck);
                }
                ClickUtils.applySingleDebouncing(statusImage,v-> onStatusClick(statusImage));
                break;
            case 4:
                // 发送端已读
                statusImage.clearAnimation();
                if (hideStatusImageView) {
                    statusImage.setVisibility(View.INVISIBLE);
                } else {
                    statusImage.setVisibility(View.VISIBLE);
                    // The read-count bitmap replaces the checked icon only while some recipients
                    // have not read. Total 5 with 3 read builds the bitmap from 5 and 3, while 5
                    // of 5 falls back to the checked icon.
                    if(showReadCount&&bean.getSendReadCount()<bean.getSendTotalCount()){
                        statusImage.setImageBitmap(MessageViewHelper.createReadCountBitmap(itemView.getContext(),bean.getSendTotalCount(),bean.getSendReadCount()));
                    }else{
                        statusImage.setImageResource(R.drawable.ic_check_box_checked);
                    }
                }
                ClickUtils.applySingleDebouncing(statusImage,v-> onSendSuccessClick(statusImage));
                break;
        }
    }

    public void hideStatusImage() {
        if (statusImage == null) {
            return;
        }

        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        statusImage.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置发送时间文本框的值
     *
     * @param time 发送时间
     */
    public void setSendTime(long time) {
        if (sendTimeText != null) {
            sendTimeText.setText(DateUtils.getSendTime(time));
        }
    }

    public void setShowReadCount(boolean showReadCount) {
        this.showReadCount = showReadCount;
    }

    /**
     * 设置时间戳模式的时间内容
     *
     * @param time 发送时间
     */
    public void setTimeText(long time) {
        if (timeText != null) {
            timeText.setText(DateUtils.getTimeStampString(time));
        }
    }

    /**
     * 显示时间戳
     */
    public void setTimeVisible(boolean visible) {
        // Requires timeText to have been assigned by the subclass.
        timeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 加载图片，失败时显示错误图 */
    public void loadImageWithError(String url,ImageView iv,boolean isGif) {
        // The error image also serves as the placeholder while loading, and isGif is passed
        // through to the loader.
        ImageLoader.getInstance().loadImage(url,isGif).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(iv);
    }
    /**
     * 查找等级，返回第一个最低分不大于score的等级下标，找不到返回-1
     */
    public int findLevelIndex(List<GroupActiveConfigurationApi.Result.LevelsDTO> levelInfoDTOList, long score){
        // Returns the first match in list order, so the result depends on how the levels are
        // sorted. With min scores 1000, 500, 0 and score 600 it returns 1; with 0, 500, 1000 it
        // returns 0. A null or empty list gives -1.
        if(levelInfoDTOList==null){
            return -1;
        }
        for (int i=0;i<levelInfoDTOList.size();i++){
            if(levelInfoDTOList.get(i).getMinScore()<=score){
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新角色标签
     */
    public void updateRoleLabel(int role, long score, boolean iconVisible, GroupActiveConfigurationApi.Result result){

        if(roleText==null){
            return;
        }
        // The label is hidden only when roleHidden is set and showReadCount is off, so
        // showReadCount being on overrides roleHidden.
        if(!showReadCount&&roleHidden){
            roleText.setText("");
            roleText.setVisibility(View.GONE);
            return;
        }
        // level stays empty when result is null or no level matches. With iconVisible true, the
        // prefix below is then a lone space.
        String level="";
        if(result!=null){
            List<GroupActiveConfigurationApi.Result.LevelsDTO> levelInfoDTOList=result.getLevels();
            int zhiwei=findLevelIndex(levelInfoDTOList,score);
            if(zhiwei!=-1){
                level=levelInfoDTOList.get(zhiwei).getAlias();
            }
        }

        // Roles 2 and 1 get the owner or admin text with the level alias in front when iconVisible
        // is true; alias A gives "A " followed by the admin string. Role 3 always hides the label.
        // Any other role shows just the alias, or hides the label when iconVisible is false.
        switch (role) {
            case 2 : {
                // 群主
                roleText.setText(String.format("%s%s",iconVisible?level+" ":"", StringUtils.getString(R.string.contact_group_master)));
                roleText.setTextColor(ColorUtils.getColor(R.color.white));
                roleText.setBackgroundResource(R.drawable.bg_item_message_from_role_owner);
                roleText.setVisibility(View.VISIBLE);
                break;
            }
            case 1 : {
                // 管理员
                roleText.setText(String.format("%s%s",iconVisible?level+" ":"", StringUtils.getString(R.string.contact_group_admin)));
                roleText.setTextColor(ColorUtils.getColor(R.color.white));
                roleText.setBackgroundResource(R.drawable.bg_item_message_from_role_admin);
                roleText.setVisibility(View.VISIBLE);
                break;
            }
            case 3 : {
                roleText.setText("");
                roleText.setVisibility(View.GONE);
                break;
            }
            default:{
                if(iconVisible){
                    roleText.setText(level);
                    roleText.setTextColor(ColorUtils.getColor(R.color.white));
                    roleText.setBackgroundResource(R.drawable.bg_item_message_from_role_nor);
                    roleText.setVisibility(View.VISIBLE);
                }else{
                    roleText.setText("");
                    roleText.setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    /**
     * 获取内容翻译文字
     */
    public String getTranslateText() {
        // Looks the view up on every call, and returns an empty string when the layout has no such
        // view.
        TextView sendText = itemView.findViewById(R.id.tv_translate);
        if (sendText != null) {
            return sendText.getText().toString();
        }
        return "";
    }

    /**
     * 获取文本内容
     */
    public String getTextContent() {
        // Same lookup pattern as getTranslateText, using the main text view.
        TextView sendText = itemView.findViewById(R.id.item_message_text_content_tv);
        if (sendText != null) {
            return sendText.getText().toString();
        }
        return "";
    }
}
