/*
 * Handles the server's answer for one red packet and shows it as a toast. The status code indexes
 * the red_packet_states string array, and that label is formatted with the amount, the number
 * taken and the total count. Failures go to the shared HTTP error handler.
 */
package com.torratix.im.chat.activity;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.im.chat.R;
import com.torratix.im.chat.api.RedPacketStatusApi;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.RedPackMsgContent;

import unnamed.HttpCallback;
import unnamed.ToastUtils;
import unnamed.TypeReference;

/** Shows the tapped red packet's state: open, all taken or expired, with its amount and how many are taken. */
public class ChatActivityRedPacketStatusCallback extends HttpCallback<HttpData<RedPacketStatusApi.Result>> {
    private final ChatActivity<?> activity;

    public ChatActivityRedPacketStatusCallback(ChatActivity<?> activity, TypeReference<HttpData<RedPacketStatusApi.Result>> reference,
                                               String redId, MsgBean message, RedPackMsgContent content) {
        super(reference);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<RedPacketStatusApi.Result> data) {
        RedPacketStatusApi.Result result = data.getData();
        // The status value is used directly as an index, so the array's order must follow the
        // server's status codes.
        String[] states = activity.getResources().getStringArray(R.array.red_packet_states);
        // The format arguments are, in order, the state label, the amount, the number taken and
        // the total count, so red_packet_status must expect them in that order.
        ToastUtils.show(activity.getString(R.string.red_packet_status, states[result.getStatus()], result.getAmount(),
                result.getTakenCount(), result.getCount()));
    }

    @Override
    public void onFail(Exception e) {
        // Nothing is shown from here on failure. The shared handler decides what the user sees.
        HttpExceptionHandler.resolveException(e);
    }
}
