/*
 * Holder for call-record message rows. The constructor wires the shared view fields from its
 * layout, caps the content text with a TextSizeFilter given 22 and a single line, and registers a
 * CallHolderCreator the first time its view type is seen. bind adds a long press on the dedicated
 * long-click area but no tap handler for it. setCallInfo picks one of four icons from video or
 * audio and sent or received. statusImage is never assigned here, and updateSendStatus is
 * overridden to do nothing.
 */
package com.torratix.im.chat.viewholder;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torratix.im.chat.R;
import com.torratix.imsdk.netty.model.MsgBean;

import unnamed.CallHolderCreator;
import unnamed.HolderRegistry;
import unnamed.TextSizeFilter;

/**
 * 通话消息的holder。继承BaseMessageHolder<br>
 * {@link BaseMessageHolder#bind}
 *
 */
public class MessageCallHolder extends BaseMessageHolder {
  public View callIcon;
  public TextView contentText;
  public View longClickArea;

  public MessageCallHolder(@NonNull View itemView, boolean roleHidden, int viewType){
    super(itemView, roleHidden);
    timeText = itemView.findViewById(R.id.item_message_text_time_tv);
    sendTimeText = itemView.findViewById(R.id.tv_time);
    nicknameText = itemView.findViewById(R.id.item_message_text_nickname_tv);
    roleText = itemView.findViewById(R.id.item_message_text_role);
    roleNameText = itemView.findViewById(R.id.tv_role_name);
    longClickArea = itemView.findViewById(R.id.area_long_click);
    contentText = itemView.findViewById(R.id.item_message_text_content_tv);
    avatarImage = itemView.findViewById(R.id.item_message_text_avatar);
    callIcon = itemView.findViewById(R.id.iv_icon);
    contentText.setFilters(new InputFilter[]{new TextSizeFilter(itemView.getContext(),22)});
    contentText.setSingleLine(true);
    // Registration runs from the constructor. The first holder created for a view type registers
    // the creator, and later ones find it already registered.
    if(!HolderRegistry.isRegistered(viewType)){
      HolderRegistry.register(viewType,new CallHolderCreator(viewType));
    }
  }

  @Override
  public void updateSendStatus(int pos, MsgBean bean, boolean hideStatusImageView) {
    // 通话消息不显示发送状态
  }

  @Override
  public void bind(int viewType) {
    super.bind(viewType);
    // Call rows get a long press on this area; unlike card rows, no tap is bound to it.
    bindLongClick(longClickArea, viewType);
  }
  /**
   * sessionText is shown as given, subject to the size filter and single-line mode set in the
   * constructor.
   */
  public void setCallInfo(String sessionText, boolean isVideo, boolean isSend) {
    if (isVideo) {
      callIcon.setBackgroundResource(isSend ? R.drawable.ic_message_call_video_to : R.drawable.ic_message_call_video_from);
    } else {
      callIcon.setBackgroundResource(isSend ? R.drawable.ic_message_call_audio_to : R.drawable.ic_message_call_audio_from);
    }
    contentText.setText(sessionText);
  }
}
