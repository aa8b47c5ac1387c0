/*
 * Base of the chat's simple dialogs. Subclasses pass the message and an optional check box label
 * to the constructor. They override onConfirm to read the box state, which the default ignores.
 * onCreate fills the text and reveals the box only for a non-null option. The confirm button
 * dismisses first and then calls onConfirm with whether the box is ticked.
 */
package com.torratix.im.chat.pop;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.torratix.im.chat.R;

/**
 * The chat's confirm dialogs: a text, an optional check box, cancel and confirm. Confirm closes the
 * dialog and then reports.
 */
public class ConfirmPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private final String content;
    private final String option;
    private OnConfirmClickListener listener;
    /**
     * Protected so that subclasses can reach the box; when option is null it keeps the layout's
     * own visibility.
     */
    protected CheckBox optionBox;

    /** option: text of the check box, or null for none. */
    public ConfirmPopup(@NonNull Context context, String content, String option) {
        super(context);
        this.content = content;
        this.option = option;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_confirm;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_pop_content)).setText(content);
        optionBox = findViewById(R.id.cb_pop_option);
        if (option != null) {
            optionBox.setText(option);
            optionBox.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tv_pop_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_pop_confirm).setOnClickListener(v -> {
            dismiss();
            // The state is read after dismiss; a box that was never shown still reports its own
            // checked state.
            onConfirm(optionBox.isChecked());
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    /**
     * Hook for subclasses: the default drops the flag and calls only the plain listener, so an
     * override replaces that call unless it calls super.
     */
    protected void onConfirm(boolean optionChecked) {
        if (listener != null) listener.onConfirmClick();
    }
}
