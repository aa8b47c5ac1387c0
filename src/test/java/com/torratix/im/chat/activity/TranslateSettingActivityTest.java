/*
 * Drives the per-chat translate settings screen for user 10001 and checks three things: what the
 * screen shows, what TranslateManager stores locally and what the server receives as a
 * translateConfigs record. Uploads happen asynchronously, so every server-side check polls through
 * await until the record keyed by the chat's dialogId shows up or changes. The realtime test goes
 * on into a file-helper chat. There it sends text that comes back translated, then drops the
 * server's translate balance to zero to see the switch turned off and a toast shown.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torratix.base.translate.TranslateManager;
import com.torratix.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ImClientManager;
import unnamed.SpUtils;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class TranslateSettingActivityTest extends Screens {
    /**
     * Returns null until the screen's upload for that chat reaches the server, which is why
     * callers wrap it in await.
     */
    private JsonObject uploaded(String chatId) {
        return server.find("translateConfigs", "dialogId", chatId);
    }

    @Test
    public void firstVisitFillsBothSidesFromTheBootDefaultAndUploads() throws Exception {
        // Refreshing the user loads the boot-time default config. The activity is opened only
        // after the preference key for user 10001 exists, so the first visit has a default to
        // copy.
        UserManager.getInstance().refresh();
        await(() -> SpUtils.getPreferences().contains("TranslateDefaultConfig_10001"));
        TranslateSettingActivity activity = open("10002");
        // Both the channel label and the send-language label come from that default, even though
        // this chat was never configured.
        assertEquals("Google", activity.mBinding.tvTranslateSettingChannel.getText().toString());
        assertEquals("Spanish", activity.mBinding.tvTranslateSettingLanguageSend.getText().toString());
        await(() -> uploaded("10002") != null);
    }

    @Test
    public void pickingSendChannelThenLanguageSavesUploadsAndToasts() throws Exception {
        TranslateSettingActivity activity = open("10003");
        // Opening the send-side channel picker shows a channel list in R.id.rv. Choosing a channel
        // replaces it with a language list in the same RecyclerView, so the next row click picks
        // the language.
        activity.mBinding.llTranslateSettingChannelSend.performClick();
        row(activity.findViewById(R.id.rv), "Google").performClick();
        row(activity.findViewById(R.id.rv), "Spanish").performClick();
        // The local setting keeps the language code ("es"), not the label "Spanish".
        assertEquals("es", TranslateManager.getInstance().getChatTranslateSetting("10001", "10003").getTranslateLanguageCode());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        await(() -> uploaded("10003") != null);
        // The uploaded channel is the lowercase key "google", while the screen showed "Google".
        assertEquals("google", uploaded("10003").get("channel").getAsString());
    }

    private TranslateSettingActivity open(String chatId) {
        // The chat id travels under the extra key "mChatId"; the chat screen later uses "chatId".
        return Robolectric.buildActivity(TranslateSettingActivity.class, new Intent().putExtra("mChatId", chatId)).setup().get();
    }

    @Test
    public void realtimeWithoutLanguageOpensTheLanguageStepAndTheChatThenSendsTranslated() throws Exception {
        // Seeds a channel with empty language fields, so the realtime switch has no target
        // language yet.
        TranslateManager.getInstance().updateChatTranslateSetting("10001", "100002", "google", "Google", "", "");
        TranslateSettingActivity activity = open("100002");
        // With no language set, this click does not turn the switch on. It shows tips3 and
        // switches the list to the language-selection step, which the title check confirms.
        activity.mBinding.llSwitchRealtime.performClick();
        assertEquals(activity.getString(R.string.chat_translate_setting_tips3), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.chat_translate_select_language), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        row(activity.findViewById(R.id.rv), "Spanish").performClick();
        // The second click, after Spanish is chosen, is the one that turns realtime translation
        // on.
        activity.mBinding.llSwitchRealtime.performClick();
        assertTrue(activity.mBinding.sbAutoTranslateRealtime.isChecked());
        await(() -> uploaded("100002") != null && uploaded("100002").get("translateSwitch").getAsInt() == 1);

        // The chat needs the refreshed user and a live IM connection, and it is built only after
        // connect() is called.
        UserManager.getInstance().refresh();
        ImClientManager.getInstance().connect();
        ActivityController<FileHelperChatActivity> controller = Robolectric.buildActivity(FileHelperChatActivity.class,
                new Intent().putExtra("chatId", "100002")).setup();
        FileHelperChatActivity chat = controller.get();
        await(() -> chat.connected);
        chat.mBinding.chatBottomBar.getInput().setText("hello world");
        chat.findViewById(R.id.bt_send).performClick();
        // Finding a row with "hola mundo" shows that the English input went out translated.
        row(chat.mBinding.chatRv, "hola mundo");
        String fp = chat.msgList.get(chat.msgList.size() - 1).getFp();
        await(() -> server.find("messages", "fp", fp) != null);
        assertTrue(server.find("messages", "fp", fp).get("content").getAsString().contains("hola mundo"));
        // With a zero balance for 10001, the next send turns realtime translation off on the
        // server and shows the insufficient-balance toast.
        server.state.getAsJsonObject("translateBalance").addProperty("10001", 0);
        chat.mBinding.chatBottomBar.getInput().setText("good night");
        chat.findViewById(R.id.bt_send).performClick();
        await(() -> uploaded("100002").get("translateSwitch").getAsInt() == 0);
        assertEquals(chat.getString(R.string.chat_translate_insufficient_tips), ShadowToast.getTextOfLatestToast());
        // Destroys the chat and disconnects so the connection and activity do not carry over into
        // later tests.
        controller.pause().stop().destroy();
        ImClientManager.getInstance().disconnect();
    }

    @Test
    public void autoTurnedOnThenOffIsStoredAndUploadedEachTime() throws Exception {
        TranslateSettingActivity activity = open("10002");
        // The first click on the receive switch shows tips2 and opens the channel picker, because
        // no receive channel is set yet.
        activity.mBinding.llSwitch.performClick();
        assertEquals(activity.getString(R.string.chat_translate_setting_tips2), ShadowToast.getTextOfLatestToast());
        row(activity.findViewById(R.id.rv), "DeepL").performClick();
        row(activity.findViewById(R.id.rv), "German").performClick();
        activity.mBinding.llSwitch.performClick();
        assertTrue(TranslateManager.getInstance().getAutoTranslateSetting("10001", "10002").isOpenTranslate());
        await(() -> uploaded("10002") != null && uploaded("10002").get("receiveTranslateSwitch").getAsInt() == 1);
        assertEquals("de", uploaded("10002").get("receiveTargetLang").getAsString());
        // Each toggle is uploaded separately, so the server flag goes from 1 to 0 here.
        activity.mBinding.llSwitch.performClick();
        assertFalse(TranslateManager.getInstance().getAutoTranslateSetting("10001", "10002").isOpenTranslate());
        await(() -> uploaded("10002").get("receiveTranslateSwitch").getAsInt() == 0);
        // The last assertion checks that choosing a new channel and language after this click
        // leaves automatic translation off.
        activity.mBinding.llSwitch.performClick();
        activity.mBinding.llTranslateSettingChannel.performClick();
        row(activity.findViewById(R.id.rv), "Google").performClick();
        row(activity.findViewById(R.id.rv), "Spanish").performClick();
        assertFalse(TranslateManager.getInstance().getAutoTranslateSetting("10001", "10002").isOpenTranslate());
    }
}
