/*
 * Shows a two-level list in which folder rows open and close their file rows, and file rows toggle
 * in and out of a selection. Two node providers draw the rows: view type 0 for FolderNode and 1
 * for everything else, and getItemType must return the same numbers. The selection is one list
 * held by the adapter. The file provider reads it when drawing a check mark and changes it on a
 * click, then tells the SelectionListener; callers read it through getSelectedItems.
 */
package com.torratix.im.chat.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.im.chat.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileTypeUtil;
import unnamed.ImageLoader;

/** Folders (tap to open or close) with their files (tap to select or unselect). */
public class FileSelectorAdapter extends BaseNodeAdapter {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Shared by the file provider's convert and onClick. Each new pick is appended, so the order
     * is the order of the clicks.
     */
    private final List<FileItem> selectedItems = new ArrayList<>();

    public FileSelectorAdapter(SelectionListener selectionListener) {
        // Starts with null data; the constructor only registers the two providers.
        super(null);
        addNodeProvider(new BaseNodeProvider() {
            @Override
            public int getItemViewType() {
                // Must match the 0 that getItemType returns for FolderNode, or folders would be
                // drawn by the wrong provider.
                return 0;
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_file_selector_folder;
            }

            @Override
            public void convert(@NonNull BaseViewHolder holder, BaseNode node) {
                holder.setText(R.id.tv_title, ((FolderNode) node).title);
            }

            @Override
            public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode node, int position) {
                // A folder tap only opens or closes the children from getChildNode; it never
                // touches the selection.
                expandOrCollapse(position, true, true, null);
            }
        });
        addNodeProvider(new BaseNodeProvider() {
            @Override
            public int getItemViewType() {
                return 1;
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_file_selector_file;
            }

            @Override
            public void convert(@NonNull BaseViewHolder holder, BaseNode node) {
                FileItem item = (FileItem) node;
                holder.setText(R.id.tv_name, item.name)
                        .setText(R.id.tv_size, ConvertUtils.byte2FitMemorySize(item.size, 2));
                // The check mark is the view's selected state. It is recomputed from selectedItems
                // on every bind, so a recycled row shows its own file's state.
                holder.getView(R.id.cb_select).setSelected(selectedItems.contains(item));
                // A thumbnail path wins; without one, the icon is chosen from the file type of
                // path.
                if (item.thumbPath != null) {
                    ImageLoader.getInstance().load(item.thumbPath).into(holder.getView(R.id.iv_thumb));
                } else {
                    holder.setImageResource(R.id.iv_thumb, FileTypeUtil.getFileIconRes(item.path));
                }
            }

            @Override
            public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode node, int position) {
                // remove returns false when the file was not picked yet, so that click adds it; a
                // second click on the same file takes it out again.
                if (!selectedItems.remove(node)) {
                    selectedItems.add((FileItem) node);
                }
                // Only this row is redrawn, and the listener runs after the list already holds the
                // new state.
                notifyItemChanged(position);
                selectionListener.onSelectionChanged();
            }
        });
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        // Any node that is not a FolderNode gets type 1 and is cast to FileItem by the file
        // provider, so only these two node classes may be put in the data.
        return data.get(position) instanceof FolderNode ? 0 : 1;
    }

    public List<FileItem> getSelectedItems() {
        // Returns the adapter's own list, not a copy: later clicks change what the caller holds,
        // and the caller's changes show on the next bind.
        return selectedItems;
    }

    public static class FolderNode extends BaseExpandNode {
        private String title;
        private List<BaseNode> childNode;

        public FolderNode() {
            // Folders start closed, so only their titles show until tapped.
            setExpanded(false);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setChildNode(List<BaseNode> childNode) {
            this.childNode = childNode;
        }

        @Nullable
        @Override
        public List<BaseNode> getChildNode() {
            return childNode;
        }
    }

    /** A file: on this phone, or received in the chat (its message fp). */
    public static class FileItem extends BaseNode {
        private boolean received;
        private String name;
        private String path;
        private long size;
        private String thumbPath;
        private String fp;

        public void setReceived(boolean received) {
            this.received = received;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public void setFp(String fp) {
            this.fp = fp;
        }

        @Nullable
        @Override
        public List<BaseNode> getChildNode() {
            // Files are leaves with no children, so they never expand.
            return null;
        }
    }
}
