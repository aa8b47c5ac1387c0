/*
 * Bottom sheet with forward, open and cancel. Forward and open dismiss it and then call the
 * matching listener method, while cancel only dismisses. setActionListener returns the popup for
 * chaining and must come before a forward or open tap, since those calls are not null-checked.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.torratix.im.chat.R;

/** The file detail's menu: forward, open with another app, cancel. */
public class FileDetailActionPop extends BottomPopupView {

    public interface OnActionListener {
        void onForward();

        void onOpen();
    }

    private OnActionListener actionListener;

    public FileDetailActionPop(Context context) {
        super(context);
    }

    public FileDetailActionPop setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_detail_action;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_forward).setOnClickListener(v -> {
            dismiss();
            actionListener.onForward();
        });
        findViewById(R.id.tv_open).setOnClickListener(v -> {
            dismiss();
            actionListener.onOpen();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
