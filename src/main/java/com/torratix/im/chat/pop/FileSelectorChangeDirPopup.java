/*
 * Popup attached to an anchor view, offering a local pick or cancel. Each button dismisses the
 * popup first and then calls the listener. setListener must be called before either tap, because
 * the listener is called without a null check.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;
import com.torratix.im.chat.R;

/** Below the file selector's header: pick a file from the phone instead, or cancel. */
public class FileSelectorChangeDirPopup extends AttachPopupView {

    public interface ChangeDirListener {
        void onLocalPick();

        void onCancel();
    }

    private ChangeDirListener listener;

    public FileSelectorChangeDirPopup(Context context) {
        super(context);
    }

    public void setListener(ChangeDirListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_selector_change_dir;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_local).setOnClickListener(v -> {
            dismiss();
            listener.onLocalPick();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }
}
