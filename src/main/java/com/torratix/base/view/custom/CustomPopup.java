/*
 * Shows a centred XPopup dialog built from the pop_custom layout, filled in onCreate from the
 * title and content given to the constructor. Cancel only dismisses. Confirm dismisses first and
 * then calls the listener, so the listener runs after the dialog has started to close. Subclasses
 * call super.onCreate first and then change the same view ids.
 */
package com.torratix.base.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.torratix.base.R;

/** A centred dialog: title (hidden when empty), content, cancel and confirm; confirm dismisses, then calls the listener. */
public class CustomPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    /**
     * Fixed for the dialog's life. A null or empty title hides the title row in onCreate.
     */
    private final String title;
    /**
     * Kept so that onCreate can show a value set before the views existed.
     */
    private String content;
    private OnConfirmClickListener listener;

    public CustomPopup(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_custom;
    }

    @Override
    protected void onCreate() {
        TextView titleView = findViewById(R.id.tv_popup_title);
        titleView.setText(title);
        // TextUtils.isEmpty treats both null and "" as empty, so neither leaves a blank title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        setContent(content);
        findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_popup_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirmClick();
            }
        });
    }

    /**
     * Can be called before or after onCreate. Before it, the view lookup returns null, so only the
     * field changes and onCreate applies it later through this same method. After it, the text is
     * updated on screen.
     */
    public void setContent(String content) {
        this.content = content;
        TextView contentView = findViewById(R.id.tv_popup_content);
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Replaces any earlier listener. If none is set, confirm only dismisses.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }
}
