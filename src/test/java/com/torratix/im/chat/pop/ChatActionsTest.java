package com.torratix.im.chat.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.torratix.base.view.web.ChatLinkActivity;
import com.torratix.im.chat.R;
import com.torratix.imsdk.http.api.ChatLinkGetListApi;
import com.torratix.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSession;
import unnamed.ChatLinkListCallback;
import unnamed.MessageMenuConfig;
import unnamed.PopupBuilder;

@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {
    private StubServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, 0);
        System.setProperty("im.http.port", String.valueOf(server.httpPort()));
        System.setProperty("im.tcp.port", String.valueOf(server.tcpPort()));
        AppSession.getInstance().init(ApplicationProvider.getApplicationContext());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void menuOffersWhatTheTypeAndSendStateAllow() {
        assertEquals(Arrays.asList(289, 290, 291, 292, 293, 294, 295, 297), MessageMenuConfig.getInstance().begin(0, true)
                .addCopy().addForward().addDelete().addWithdraw(true).addQuote().addCollect().addMultiSelect()
                .addLinks(false).addTranslate().addHideTranslate(false).addCopyTranslate(true, false).addEarpiecePlay()
                .addStickers(false).build());
        assertEquals(Arrays.asList(291, 295), MessageMenuConfig.getInstance().begin(1, false).addCopy().addForward()
                .addDelete().addQuote().addCollect().addMultiSelect().addTranslate().addEarpiecePlay().build());
        MessageMenuConfig.getInstance().begin(4, true).addDelete().addEarpiecePlay().build();
        List<Integer> picked = new ArrayList<>();
        MessageMenuPopUp withHeadset = new MessageMenuPopUp(activity, 4, false, false, 0, true, 0, null);
        withHeadset.setOnMenuClickListener((holder, action) -> picked.add(action));
        new PopupBuilder.Builder(activity).asCustom(withHeadset).show();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.ll_menu)).getChildCount());
        ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.ll_menu)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Arrays.asList(291), picked);
    }

    @Test
    public void deleteForEveryoneIsOfferedOnlyWhereAllowed() {
        boolean[][] cases = {
                // sent, isMeSend, isGroup, role admin -> offered
                {true, true, false, false, true}, {false, true, false, false, false},
                {true, false, true, false, false}, {true, false, true, true, true}};
        for (boolean[] c : cases) {
            MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(activity, c[0], c[1], c[2], c[3] ? 1 : 0);
            popup.show();
            assertEquals(c[4], popup.findViewById(R.id.cb_pop_option).getVisibility() == View.VISIBLE);
            popup.dismiss();
        }
    }

    @Test
    public void savedLinkIsListedForBothSidesAndOpens() throws Exception {
        List<ChatLinkGetListApi.ChatLinkDTO> saved = new ArrayList<>();
        ChatLinkModifyPopup popup = new ChatLinkModifyPopup(activity, "10002", false, null, "example.com/a");
        popup.setOnSaveListener(saved::add);
        new PopupBuilder.Builder(activity).asCustom(popup).show();
        ((EditText) activity.findViewById(R.id.et_link_name)).setText("Docs");
        activity.findViewById(R.id.tv_pop_confirm).performClick();
        await(() -> !saved.isEmpty());
        assertTrue(!popup.isShow());

        System.setProperty("im.user.uid", "10002");
        List<ChatLinkGetListApi.ChatLinkDTO> listed = new ArrayList<>();
        AppSession.getInstance().loadChatLinks("10001", false, new ChatLinkListCallback() {
            @Override
            public void onFail(int errCode, String errStr) {
            }

            @Override
            public void onSuccess(List<ChatLinkGetListApi.ChatLinkDTO> dtos, boolean isSetting) {
                listed.addAll(dtos);
            }
        });
        await(() -> !listed.isEmpty());
        System.clearProperty("im.user.uid");
        ChatLinkGetListApi.ChatLinkDTO link = listed.get(0);
        assertEquals("Docs", link.getTagName());

        ChatLinkActivity.startForLink(activity, 1, link.getTagUrl(), link.getTagName(), link.getTagIcon(), link.getTagId());
        Intent started = shadowOf(activity).getNextStartedActivity();
        ChatLinkActivity page = Robolectric.buildActivity(ChatLinkActivity.class, started).setup().get();
        assertEquals("Docs", ((TextView) page.findViewById(R.id.tv_page_title)).getText().toString());
        assertEquals("http://example.com/a", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
