/*
 * Base for plain list screens built on a RecyclerView. Subclasses call super.initView to create
 * the adapter, load their data and pass it to showItems, supply label for each row's text, and may
 * override onItemClick, which does nothing by default.
 */
package com.torratix.im.chat.activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.base.activity.BaseActivity;
import com.torratix.im.chat.R;
import com.torratix.im.chat.databinding.ActivitySimpleListBinding;

import java.util.ArrayList;
import java.util.List;

/** The plain list screens the chat opens: a title and one line of text per item; a tap picks the item. */
public abstract class SimpleListActivity<I> extends BaseActivity<ActivitySimpleListBinding> {
    /**
     * The adapter holds this same list, so it should change only through showItems, which notifies
     * the adapter.
     */
    protected final List<I> items = new ArrayList<>();
    private BaseQuickAdapter<I, BaseViewHolder> listAdapter;

    @Override
    public void initView() {
        listAdapter = new BaseQuickAdapter<I, BaseViewHolder>(R.layout.item_simple_text, items) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, I item) {
                holder.setText(R.id.tv_item, label(item));
            }
        };
        listAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(items.get(position)));
        mBinding.rvList.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvList.setAdapter(listAdapter);
    }

    protected void showItems(List<I> list) {
        items.clear();
        // A null list leaves the screen empty rather than failing.
        if (list != null) items.addAll(list);
        listAdapter.notifyDataSetChanged();
    }

    protected abstract CharSequence label(I item);

    protected void onItemClick(I item) {
    }
}
