/*
 * Covers the group-join application list screen against the server's groupApplies collection.
 * setUp seeds 20 pending applications (R0 to R19, status 0) and opens GroupApplyListActivity. It
 * waits until the first page of 15 is in the fragment's adapter, so every test starts from 15
 * loaded rows. Tests drive paging, select-all and single-row agree or refuse through the confirm
 * popup, and the handling of a stale verify result or an empty page. A final test uses a pushed
 * system message to check that opening the screen marks the system conversation read, both locally
 * and on the server.
 */
package com.torratix.im.chat.fragment;

import static com.torratix.im.chat.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torratix.base.http.HttpData;
import com.torratix.im.chat.R;
import com.torratix.im.chat.activity.GroupApplyListActivity;
import com.torratix.im.chat.activity.Screens;
import com.torratix.im.chat.api.GroupApplyListApi;
import com.torratix.im.chat.api.GroupApplyVerifyApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import android.content.Intent;

import com.torratix.imsdk.db.greendao.ConversationEntity;
import com.torratix.imsdk.netty.im.callback.ImClientConnectStatusCallback;

import java.util.List;

import unnamed.ConversationManager;
import unnamed.ImClientManager;

@RunWith(RobolectricTestRunner.class)
public class GroupApplyListFragmentTest extends Screens {
    private GroupApplyListFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Twenty rows with a page size of 15 give one full page and a second page of 5.
        for (int i = 0; i < 20; i++) {
            JsonObject apply = new JsonObject();
            apply.addProperty("memreqUuid", "R" + i);
            apply.addProperty("groupId", "20001");
            apply.addProperty("beInviteUserId", "10003");
            apply.addProperty("beStatus", 0);
            server.list("groupApplies").add(apply);
        }
        GroupApplyListActivity activity = Robolectric.buildActivity(GroupApplyListActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        fragment = (GroupApplyListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The first load is asynchronous, so later tests rely on this wait for exactly 15 rows.
        await(() -> fragment.adapter.getData().size() == 15);
    }

    private String status(int position) {
        RecyclerView rv = fragment.binding.rv;
        // Measuring and laying out at a fixed 1000x5000 gives every loaded row a view; otherwise
        // findViewByPosition returns null for rows that were never laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return ((android.widget.TextView) rv.getLayoutManager().findViewByPosition(position)
                .findViewById(R.id.apply_status_tv)).getText().toString();
    }

    @Test
    public void pagesFifteenAtATime() throws Exception {
        // The second call fetches page 2 and appends its 5 rows (15 + 5 = 20).
        fragment.loadApplyList();
        await(() -> fragment.adapter.getData().size() == 20);
        // Lets the refresh layout's pending footer work run before its private no-more-data flag
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, fragment.pageNumber);
        assertEquals(true, ReflectionHelpers.getField(fragment.binding.refreshLayout, "mFooterNoMoreData"));
    }

    @Test
    public void selectAllThenAgree() throws Exception {
        // Select-all covers only the 15 loaded rows, so row 14 is the last one to wait for.
        fragment.binding.checkboxLl.performClick();
        fragment.binding.agreeBtn.performClick();
        fragment.getActivity().findViewById(R.id.tv_popup_confirm).performClick();
        await(() -> fragment.adapter.getData().get(14).getBeStatus() == 1);
        assertEquals(fragment.getString(R.string.group_apply_agreed), status(0));
        // R3 is on the first page, so the batch agree reaches the server record too.
        assertEquals(1, server.find("groupApplies", "memreqUuid", "R3").get("beStatus").getAsInt());
    }

    @Test
    public void aVerifyForARowNoLongerLoadedAndAPageWithNoRecordsLeaveTheScreenUp() {
        GroupApplyVerifyApi.Result gone = new GroupApplyVerifyApi.Result();
        gone.setMemreqUuid("gone");
        gone.setResult(true);
        gone.setBeStatus("1");
        // No loaded row has the id "gone", so the result is ignored and row 0 keeps status 0.
        fragment.updateItemsAfterVerify(List.of(gone));
        assertEquals(0, fragment.adapter.getData().get(0).getBeStatus());
        // Page 1 with total 0 is treated as an empty first page: the adapter is cleared and the
        // bottom action bar hidden.
        fragment.pageNumber = 1;
        fragment.onListResult(new Gson().fromJson("{\"data\":{\"total\":0}}",
                new TypeToken<HttpData<GroupApplyListApi.Result>>() {}.getType()), true);
        assertEquals(0, fragment.adapter.getData().size());
        assertEquals(View.GONE, fragment.binding.bottomLl.getVisibility());
    }

    @Test
    public void nothingSelectedToasts() {
        // Refusing with nothing selected only shows the no-selection toast and sends no request.
        fragment.binding.refuseBtn.performClick();
        assertEquals(fragment.getString(R.string.multi_mode_no_data_select), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refuseOneFromItsRow() throws Exception {
        RecyclerView rv = fragment.binding.rv;
        // Called only for its layout side effect, so row 2 has a view to click.
        status(0);
        rv.getLayoutManager().findViewByPosition(2).findViewById(R.id.refuse_btn).performClick();
        fragment.getActivity().findViewById(R.id.tv_popup_confirm).performClick();
        await(() -> fragment.adapter.getData().get(2).getBeStatus() == 2);
        // Only the clicked row changes; its neighbour stays pending.
        assertEquals(0, fragment.adapter.getData().get(1).getBeStatus());
    }

    @Test
    public void systemConversationIsReadOnOpening() throws Exception {
        // A dialogType 5 conversation with peer 10000 stands for the system conversation that this
        // screen marks read.
        ConversationEntity system = new ConversationEntity();
        system.setPeerUid("10000");
        system.setDialogType(5);
        ConversationManager.getInstance().saveConversation("10001", system);
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read.
        boolean[] connected = {false};
        ImClientConnectStatusCallback status = new ImClientConnectStatusCallback() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnectFailed() {
            }

            @Override
            public void onConnected() {
                connected[0] = true;
            }
        };
        ImClientManager.getInstance().addConnectStatusCallback(status);
        ImClientManager.getInstance().connect();
        try {
            JsonObject msg = new JsonObject();
            msg.addProperty("fp", "f1");
            msg.addProperty("sMsgId", "s-join");
            msg.addProperty("targetId", "10001");
            msg.addProperty("fromUid", "10000");
            msg.addProperty("fromRealUid", "10000");
            msg.addProperty("content", "{\"mContent\":\"Chris → Project team\"}");
            msg.addProperty("localSendTime", System.currentTimeMillis());
            // The same JsonObject is stored on the server and pushed. The readBy field the server
            // adds later can therefore be checked on msg itself.
            server.list("messages").add(msg);
            await(() -> connected[0]);
            // The push waits for onConnected so that the client is connected when the message is
            // sent.
            server.pushTo(List.of("10001"), msg);
            await(() -> ConversationManager.getInstance().getConversation("10000").getUnreadCount() == 1);
            // Building the activity alone is enough to mark the conversation read; no item needs
            // to be clicked.
            Robolectric.buildActivity(GroupApplyListActivity.class, new Intent().putExtra("type", 0)).setup();
            assertEquals(0, ConversationManager.getInstance().getConversation("10000").getUnreadCount());
            await(() -> msg.has("readBy"));
            assertEquals("10001", msg.getAsJsonArray("readBy").get(0).getAsString());
        } finally {
            ImClientManager.getInstance().removeConnectStatusCallback(status);
            ImClientManager.getInstance().disconnect();
        }
    }
}
