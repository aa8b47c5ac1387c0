package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torratix.base.translate.TranslateEntity;
import com.torratix.base.translate.TranslateManager;
import com.torratix.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.SpUtils;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class TranslateSettingActivityTest extends Screens {
    private JsonObject uploaded(String chatId) {
        synchronized (server.state) {
            for (JsonElement e : server.list("translateConfigs")) {
                if (e.getAsJsonObject().get("dialogId").getAsString().equals(chatId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void firstVisitFillsBothSidesFromTheBootDefaultAndUploads() throws Exception {
        UserManager.getInstance().refresh();
        await(() -> SpUtils.getPreferences().contains("TranslateDefaultConfig_10001"));
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10002")).setup().get();
        assertEquals("Google", activity.mBinding.tvTranslateSettingChannel.getText().toString());
        assertEquals("English", activity.mBinding.tvTranslateSettingLanguage.getText().toString());
        assertEquals("Google", activity.mBinding.tvTranslateSettingChannelSend.getText().toString());
        assertEquals("Spanish", activity.mBinding.tvTranslateSettingLanguageSend.getText().toString());
        assertEquals("en", TranslateManager.getInstance().getAutoTranslateSetting("10001", "10002").getTranslateLanguageCode());
        await(() -> uploaded("10002") != null);
        assertEquals("es", uploaded("10002").get("targetLang").getAsString());
        assertEquals("google", uploaded("10002").get("receiveChannel").getAsString());
    }

    @Test
    public void pickingSendChannelThenLanguageSavesUploadsAndToasts() throws Exception {
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10003")).setup().get();
        activity.mBinding.llTranslateSettingChannelSend.performClick();
        row(activity.findViewById(R.id.rv), "Google").performClick();
        row(activity.findViewById(R.id.rv), "Spanish").performClick();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.chat_translate_setting_tips3), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.chat_translate_select_language), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        row(activity.findViewById(R.id.rv), "English").performClick();
        assertEquals("en", TranslateManager.getInstance().getChatTranslateSetting("10001", "10003").getTranslateLanguageCode());
    }

    @Test
    public void autoOnThenOffIsStoredAndUploadedEachTime() throws Exception {
        TranslateEntity receive = new TranslateEntity();
        receive.setTranslateChannelCode("google");
        receive.setTranslateLanguageCode("en");
        TranslateManager.getInstance().updateAutoTranslateSetting("10001", "10003", receive);
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10003")).setup().get();
        activity.mBinding.llSwitch.performClick();
        assertTrue(activity.mBinding.sbAutoTranslate.isChecked());
        assertTrue(TranslateManager.getInstance().getAutoTranslateSetting("10001", "10003").isOpenTranslate());
        await(() -> uploaded("10003") != null && uploaded("10003").get("receiveTranslateSwitch").getAsInt() == 1);
        activity.mBinding.llSwitch.performClick();
        assertFalse(TranslateManager.getInstance().getAutoTranslateSetting("10001", "10003").isOpenTranslate());
        await(() -> uploaded("10003").get("receiveTranslateSwitch").getAsInt() == 0);
    }
}
