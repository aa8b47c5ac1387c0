/*
 * Central handler for failed HTTP requests: it always logs, and unless told not to it shows a
 * toast, using the server's own message for server errors and a generic network message for
 * anything else.
 */
package com.torratix.base.http;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.torratix.im.chat.R;

import unnamed.ErrorMessageHelper;
import unnamed.HttpRequest;
import unnamed.ToastUtils;

/**
 * Logs a failed request and tells the user what went wrong.
 */
public final class HttpExceptionHandler {

    private HttpExceptionHandler() {
    }

    /**
     * Same as passing showToast = true.
     */
    public static void resolveException(Exception e) {
        resolveException(e, true);
    }

    public static void resolveException(Exception e, boolean showToast) {
        // Logged before the toast check, so failures shown silently are still recorded.
        LogUtils.w("HttpRequest", e);
        if (!showToast) return;
        if (e instanceof HttpRequest.ServerException) {
            // The text comes from ErrorMessageHelper, keyed by the server's code, with the
            // exception message also passed to it.
            ToastUtils.show(ErrorMessageHelper.getInstance().getMessage(((HttpRequest.ServerException) e).getCode(), e.getMessage()));
        } else {
            ToastUtils.show(StringUtils.getString(R.string.http_error_network));
        }
    }
}
