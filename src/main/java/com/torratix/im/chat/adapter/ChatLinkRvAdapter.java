/*
 * Binds link-bar items to one layout with a single text: the add entry shows a plus sign, the
 * setting entry a gear, and a link its tag name. equals and hashCode look only at the type and the
 * tag id, so two link objects with the same tag id count as one item.
 */
package com.torratix.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.im.chat.R;
import com.torratix.imsdk.http.api.ChatLinkGetListApi;

import java.util.List;
import java.util.Objects;

/** The chat's links bar: the "add" entry, the "setting" entry and one chip per link. */
public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder> {

    public ChatLinkRvAdapter(List<LinkItem> data) {
        super(R.layout.item_chat_link, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LinkItem item) {
        // Every type other than 1 and 2 reads the link, so a type-0 item must be built with the
        // link constructor.
        holder.setText(R.id.tv_link_name, item.getType() == 1 ? "+" : item.getType() == 2 ? "\u2699" : item.getLink().getTagName());
    }

    /** type 0 a link, 1 the "add" entry, 2 the "setting" entry. Links are equal by id. */
    public static class LinkItem {
        private final int type;
        private final ChatLinkGetListApi.ChatLinkDTO link;

        public LinkItem(int type) {
            this.type = type;
            this.link = null;
        }

        public LinkItem(ChatLinkGetListApi.ChatLinkDTO link) {
            this.type = 0;
            this.link = link;
        }

        public int getType() {
            return type;
        }

        public ChatLinkGetListApi.ChatLinkDTO getLink() {
            return link;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof LinkItem)) return false;
            LinkItem other = (LinkItem) o;
            // Entries have no link, so their key is null. For example, two new LinkItem(1) are
            // equal, while a link and an entry never are, because their types differ.
            return type == other.type && Objects.equals(link == null ? null : link.getTagId(),
                    other.link == null ? null : other.link.getTagId());
        }

        @Override
        public int hashCode() {
            // Uses the same type and tag id as equals, so equal items hash alike in sets and maps.
            return Objects.hash(type, link == null ? null : link.getTagId());
        }
    }
}
