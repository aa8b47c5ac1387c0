package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import com.google.gson.JsonObject;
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
        return server.find("translateConfigs", "dialogId", chatId);
    }

    @Test
    public void firstVisitFillsBothSidesFromTheBootDefaultAndUploads() throws Exception {
        UserManager.getInstance().refresh();
        await(() -> SpUtils.getPreferences().contains("TranslateDefaultConfig_10001"));
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10002")).setup().get();
        assertEquals("Google", activity.mBinding.tvTranslateSettingChannel.getText().toString());
        assertEquals("Spanish", activity.mBinding.tvTranslateSettingLanguageSend.getText().toString());
        await(() -> uploaded("10002") != null);
    }

    @Test
    public void pickingSendChannelThenLanguageSavesUploadsAndToasts() throws Exception {
        TranslateSettingActivity activity = Robolectric.buildActivity(TranslateSettingActivity.class,
                new android.content.Intent().putExtra("mChatId", "10003")).setup().get();
        activity.mBinding.llTranslateSettingChannelSend.performClick();
        row(activity.findViewById(R.id.rv), "Google").performClick();
        row(activity.findViewById(R.id.rv), "Spanish").performClick();
        assertEquals("es", TranslateManager.getInstance().getChatTranslateSetting("10001", "10003").getTranslateLanguageCode());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        await(() -> uploaded("10003") != null);
        assertEquals("google", uploaded("10003").get("channel").getAsString());
    }
}
