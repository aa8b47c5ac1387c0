/*
 * Confirm dialog asking to upload a file again, with no check box; setOnReUploadListener turns the
 * listener into the plain confirm callback and returns the popup for chaining.
 */
package com.torratix.im.chat.pop;

import android.content.Context;

import com.torratix.im.chat.R;

public class FileReUploadPop extends ConfirmPopup {
    public interface OnReUploadListener {
        void onReUpload();
    }

    public FileReUploadPop(Context context) {
        super(context, context.getString(R.string.pop_reupload_title), null);
    }

    public FileReUploadPop setOnReUploadListener(OnReUploadListener listener) {
        setOnConfirmClickListener(listener::onReUpload);
        return this;
    }
}
