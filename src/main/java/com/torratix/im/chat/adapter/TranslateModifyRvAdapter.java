/*
 * Shows a list of translation choices, one row per item drawn from a single layout with only the
 * name filled in.
 */
package com.torratix.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.im.chat.R;

/** Rows of translation channels or languages. */
public class TranslateModifyRvAdapter extends BaseQuickAdapter<TranslateModifyRvAdapter.TranslateItem, BaseViewHolder> {

    public TranslateModifyRvAdapter() {
        super(R.layout.item_translate_option);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TranslateItem item) {
        // Only the name is drawn; the code stays on the item for whoever reads the tapped row back
        // through the adapter's data.
        holder.setText(R.id.tv_name, item.getName());
    }

    /** A channel or a language: its code and display name. */
    public static class TranslateItem {
        /**
         * Kept next to name but never displayed by the adapter.
         */
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
