package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torratix.base.translate.TranslateManager;
import com.torratix.im.chat.R;
import com.torratix.stub.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class TranslateSettingActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, 0);
        System.setProperty("im.http.port", "" + server.httpPort());
        System.setProperty("im.tcp.port", "" + server.tcpPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private JsonObject uploaded(String chatId) {
        synchronized (server.state) {
            for (JsonElement e : server.list("translateConfigs")) {
                if (e.getAsJsonObject().get("dialogId").getAsString().equals(chatId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps the popup row with this text once the server's list is in. */
    private static void pick(TranslateSettingActivity activity, String text) throws InterruptedException {
        RecyclerView rv = activity.findViewById(R.id.rv);
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (((TextView) rv.getChildAt(i)).getText().toString().equals(text)) return true;
            }
            return false;
        });
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i)).getText().toString().equals(text)) rv.getChildAt(i).performClick();
        }
    }

    @Test
    public void firstVisitFillsBothSidesFromTheStoredDefaultAndUploads() throws Exception {
        SpUtils.getPreferences().edit().putString("TranslateDefaultConfig_10001", "{\"receiveChannel\":\"google\","
                + "\"receiveChannelName\":\"Google\",\"receiveTargetLang\":\"en\",\"receiveTargetLangName\":\"English\","
                + "\"sendChannel\":\"deepl\",\"sendChannelName\":\"DeepL\",\"sendTargetLang\":\"de\",\"sendTargetLangName\":\"German\"}").apply();
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10002")).setup().get();
        assertEquals("Google", activity.mBinding.tvTranslateSettingChannel.getText().toString());
        assertEquals("English", activity.mBinding.tvTranslateSettingLanguage.getText().toString());
        assertEquals("DeepL", activity.mBinding.tvTranslateSettingChannelSend.getText().toString());
        assertEquals("German", activity.mBinding.tvTranslateSettingLanguageSend.getText().toString());
        assertEquals("en", TranslateManager.getInstance().getAutoTranslateSetting("10001", "10002").getTranslateLanguageCode());
        await(() -> uploaded("10002") != null);
        assertEquals("de", uploaded("10002").get("targetLang").getAsString());
        assertEquals("google", uploaded("10002").get("receiveChannel").getAsString());
    }

    @Test
    public void pickingSendChannelThenLanguageSavesUploadsAndToasts() throws Exception {
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10003")).setup().get();
        activity.mBinding.llTranslateSettingChannelSend.performClick();
        pick(activity, "Google");
        pick(activity, "Spanish");
        assertEquals("Spanish", activity.mBinding.tvTranslateSettingLanguageSend.getText().toString());
        assertEquals("es", TranslateManager.getInstance().getChatTranslateSetting("10001", "10003").getTranslateLanguageCode());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        await(() -> uploaded("10003") != null);
        assertEquals("google", uploaded("10003").get("channel").getAsString());
    }

    @Test
    public void realtimeOnWithoutLanguageOpensThePickerAtTheLanguageStep() throws Exception {
        TranslateManager.getInstance().updateChatTranslateSetting("10001", "10003", "google", "Google", "", "");
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10003")).setup().get();
        activity.mBinding.llSwitchRealtime.performClick();
        assertEquals(activity.getString(R.string.chat_translate_setting_tips3), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.chat_translate_select_language), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        pick(activity, "English");
        assertEquals("en", TranslateManager.getInstance().getChatTranslateSetting("10001", "10003").getTranslateLanguageCode());
    }
}
