/*
 * Holder for contact-card message rows. The constructor collects the shared views, including the
 * status icon so the base updateSendStatus applies, plus the card title and image. It also
 * registers a CardHolderCreator the first time its view type is seen. bind puts both the long
 * press and a debounced tap on the long-click area. setCardTitle and loadCardImage fill the card
 * and do nothing when the layout lacks those views.
 */
package com.torratix.im.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torratix.im.chat.R;

import unnamed.CardHolderCreator;
import unnamed.HolderRegistry;
import unnamed.ImageLoader;

/**
 * 名片消息的holder。继承BaseMessageHolder<br>
 * {@link BaseMessageHolder#bind}
 *
 */
public class MessageCardHolder extends BaseMessageHolder {
  public ImageView cardImage;
  public TextView cardTitleText;
  public View longClickArea;

  public MessageCardHolder(@NonNull View itemView, boolean roleHidden, int viewType){
    super(itemView, roleHidden);
    timeText = itemView.findViewById(R.id.item_message_text_time_tv);
    sendTimeText = itemView.findViewById(R.id.tv_time);
    nicknameText = itemView.findViewById(R.id.item_message_text_nickname_tv);
    roleText = itemView.findViewById(R.id.item_message_text_role);
    roleNameText = itemView.findViewById(R.id.tv_role_name);
    statusImage = itemView.findViewById(R.id.item_message_text_status_iv);
    longClickArea = itemView.findViewById(R.id.area_long_click);
    avatarImage = itemView.findViewById(R.id.item_message_text_avatar);
    cardTitleText = itemView.findViewById(R.id.tv_card);
    cardImage = itemView.findViewById(R.id.iv_card);
    // As in the call holder, only the first holder constructed for a view type registers its
    // creator.
    if(!HolderRegistry.isRegistered(viewType)){
      HolderRegistry.register(viewType,new CardHolderCreator(viewType));
    }
  }

  @Override
  public void bind(int viewType) {
    super.bind(viewType);
    // Both listeners sit on the same area. A tap reports regionType 0 with this view type, and
    // ignoreClick applies to it.
    bindLongClick(longClickArea, viewType);
    bindViewClick(longClickArea, viewType);
  }
  public void setCardTitle(String nickname) {
    if (cardTitleText != null) {
      cardTitleText.setText(nickname);
    }
  }
  public void loadCardImage(String url){
    if(cardImage!=null){
      // Clearing first stops a recycled row from showing the previous card's image until the new
      // load applies its placeholder. The loaded image is cropped to a circle, with the default
      // avatar as placeholder and error image.
      cardImage.setImageBitmap(null);
      ImageLoader.getInstance().loadImage(url,false).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).circleCrop(true).into(cardImage);
    }
  }
}
