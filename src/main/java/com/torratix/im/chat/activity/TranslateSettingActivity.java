/*
 * Lets the user set two translation settings for one chat: a receive setting (channel, target
 * language and an auto-translate switch) and a send setting (channel, target language and a
 * realtime switch). initView reads the user and chat ids and calls loadTranslateSettings, which
 * shows what TranslateManager has stored and fills any gaps from a default config kept as JSON in
 * preferences. Row clicks open TranslatSelectPopup, and its callback updates the four
 * TranslateItem fields, the stored entities and the labels. Switch toggles and completed send
 * pairs are stored locally first, then pushed by uploadTranslateConfig, which posts both settings
 * for the dialog in one request.
 */
package com.torratix.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.torratix.base.activity.BaseActivity;
import com.torratix.base.http.HttpData;
import com.torratix.base.http.HttpExceptionHandler;
import com.torratix.base.http.api.UploadTranslateConfigApi;
import com.torratix.base.http.model.LoginModel;
import com.torratix.base.translate.TranslateEntity;
import com.torratix.base.translate.TranslateManager;
import com.torratix.im.chat.R;
import com.torratix.im.chat.adapter.TranslateModifyRvAdapter;
import com.torratix.im.chat.bean.DefaultTranslateConfigBean;
import com.torratix.im.chat.databinding.ActivityTranslateSettingBinding;
import com.torratix.im.chat.pop.TranslatSelectPopup;

import java.util.List;

import unnamed.UserManager;
import unnamed.AppConfig;
import unnamed.HttpCallback;
import unnamed.ToastUtils;
import unnamed.AppSession;
import unnamed.SpUtils;
import unnamed.EventBus;
import unnamed.HttpRequest;
import unnamed.PopupBuilder;
import unnamed.TypeReference;
import unnamed.TranslateCacheManager;

public class TranslateSettingActivity extends BaseActivity<ActivityTranslateSettingBinding> {
    /**
     * Empty string when no login model exists, so every TranslateManager key built from it still
     * gets a non-null user part.
     */
    public String userUid;
    public String chatId;
    /**
     * Stored send setting for this chat. It is null until TranslateManager has one, and it is
     * reassigned from the return value of each updateChatTranslateSetting call.
     */
    public TranslateEntity chatTranslateEntity;//实时翻译模式
    /**
     * Receive setting as last read by loadAutoTranslateSetting. Null here is what makes
     * applyDefaultTranslateConfig copy the default receive pair.
     */
    public TranslateEntity autoTranslateEntity;
    /**
     * The four item fields mirror the current selection. The click handlers read them to decide
     * which popup step to open, and a language field is reset to null whenever its channel
     * changes.
     */
    public TranslateModifyRvAdapter.TranslateItem autoChannelItem;
    public TranslateModifyRvAdapter.TranslateItem autoLanguageItem;
    public TranslateModifyRvAdapter.TranslateItem sendChannelItem;
    public TranslateModifyRvAdapter.TranslateItem sendLanguageItem;
    /**
     * Stays null when the preference key is empty, and then every default branch in
     * applyDefaultTranslateConfig is skipped.
     */
    public DefaultTranslateConfigBean defaultTranslateConfig;
    public boolean translateOpened = false;

    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, TranslateSettingActivity.class);
        // The key "mChatId" must match the one initView reads back.
        intent.putExtra("mChatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_translate_setting));
        LoginModel user = UserManager.getInstance().getLoginModel();
        userUid = user != null ? user.getUserUID() : "";
        chatId = getIntent().getStringExtra("mChatId");
        // Both switch widgets are disabled, so their checked state changes only through the
        // llSwitch and llSwitchRealtime row handlers, which first check that a channel and
        // language are chosen.
        mBinding.sbAutoTranslate.setEnabled(false);
        mBinding.sbAutoTranslateRealtime.setEnabled(false);
        loadTranslateSettings();
    }

    /**
     * The order matters: the receive setting and the send setting are read before
     * applyDefaultTranslateConfig, so the defaults only fill what those reads left null or empty.
     */
    public final void loadTranslateSettings() {
        loadAutoTranslateSetting();
        chatTranslateEntity = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        showChatTranslateSetting();
        applyDefaultTranslateConfig();
    }

    public final void showChatTranslateSetting() {
        // With no stored send setting, the labels stay blank and the send items keep their
        // previous values.
        if (chatTranslateEntity == null) return;
        mBinding.sbAutoTranslateRealtime.setChecked(isChatTranslateOpen());
        // The items are rebuilt from the entity rather than reused, so after
        // setChatTranslateEnabled the fields match exactly what was stored.
        TranslateModifyRvAdapter.TranslateItem sendChannelItem = new TranslateModifyRvAdapter.TranslateItem();
        sendChannelItem.setName(chatTranslateEntity.getTranslateChannelName());
        sendChannelItem.setCode(chatTranslateEntity.getTranslateChannelCode());
        this.sendChannelItem = sendChannelItem;
        mBinding.tvTranslateSettingChannelSend.setText(chatTranslateEntity.getTranslateChannelName());

        TranslateModifyRvAdapter.TranslateItem sendLanguageItem = new TranslateModifyRvAdapter.TranslateItem();
        sendLanguageItem.setName(chatTranslateEntity.getTranslateLanguageName());
        sendLanguageItem.setCode(chatTranslateEntity.getTranslateLanguageCode());
        this.sendLanguageItem = sendLanguageItem;
        mBinding.tvTranslateSettingLanguageSend.setText(chatTranslateEntity.getTranslateLanguageName());
    }

    public boolean isChatTranslateOpen() {
        return chatTranslateEntity != null && chatTranslateEntity.isOpenTranslate();
    }

    /**
     * isSend picks the send pair or the receive pair. selectChannel starts the popup at the
     * channel step, and channelCode is the channel whose languages the language step lists.
     */
    public void showTranslateSelectPopup(boolean isSend, boolean selectChannel, String channelCode) {
        TranslatSelectPopup popup = new TranslatSelectPopup(this, userUid, selectChannel, channelCode, new TranslatSelectPopup.OnSelectListener() {
            @Override
            public void onSelected(TranslateModifyRvAdapter.TranslateItem channelItem, TranslateModifyRvAdapter.TranslateItem selectTranslateItem) {
                if (isSend) {
                    // A new channel invalidates the old language. The language is cleared and the
                    // stored send setting is switched off, so realtime translation is never left
                    // on with a channel that has no language picked.
                    if (channelItem != null) {
                        sendChannelItem = channelItem;
                        mBinding.tvTranslateSettingChannelSend.setText(sendChannelItem.getName());

                        sendLanguageItem = null;
                        mBinding.tvTranslateSettingLanguageSend.setText("");

                        chatTranslateEntity = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, false);
                        mBinding.sbAutoTranslateRealtime.setChecked(false);
                    }
                    if (selectTranslateItem != null) {
                        sendLanguageItem = selectTranslateItem;
                        mBinding.tvTranslateSettingLanguageSend.setText(sendLanguageItem.getName());
                    }
                    // Only a full pair is stored and uploaded. For example, a callback carrying
                    // just a channel stops after the block above, and a later callback carrying
                    // the language completes the pair here.
                    if (sendChannelItem != null && sendLanguageItem != null) {
                        chatTranslateEntity = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId,
                                sendChannelItem.getCode(), sendChannelItem.getName(), sendLanguageItem.getCode(), sendLanguageItem.getName());
                        uploadTranslateConfig();
                        ToastUtils.show(R.string.set_success);
                    }

                } else {
                    // Mirrors the send branch for the receive pair. Completing the pair calls
                    // saveAutoTranslateSetting, which stores locally and shows a toast but does
                    // not upload.
                    if (channelItem != null) {
                        autoChannelItem = channelItem;
                        mBinding.tvTranslateSettingChannel.setText(autoChannelItem.getName());
                        autoLanguageItem = null;
                        mBinding.tvTranslateSettingLanguage.setText("");
                        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, false);
                        mBinding.sbAutoTranslate.setChecked(false);
                    }
                    if (selectTranslateItem != null) {
                        autoLanguageItem = selectTranslateItem;
                        mBinding.tvTranslateSettingLanguage.setText(autoLanguageItem.getName());
                    }
                    if (autoChannelItem != null && autoLanguageItem != null) {
                        saveAutoTranslateSetting(autoChannelItem, autoLanguageItem, true);
                    }
                }
            }
        });
        // The popup cannot be dismissed by an outside touch or the back key.
        new PopupBuilder.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(popup)
                .show();
    }


    /**
     * Rereads storage each time. setAutoTranslateEnabled calls it after saving, so the switch and
     * labels show what was actually stored.
     */
    public final void loadAutoTranslateSetting() {
        autoTranslateEntity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        // When nothing is stored, the fields and labels keep their current values, which
        // applyDefaultTranslateConfig may fill later.
        if (autoTranslateEntity == null) return; // 使用默认配置
        mBinding.sbAutoTranslate.setChecked(autoTranslateEntity != null && autoTranslateEntity.isOpenTranslate());

        TranslateModifyRvAdapter.TranslateItem channelItem = new TranslateModifyRvAdapter.TranslateItem();
        channelItem.setName(autoTranslateEntity.getTranslateChannelName());
        channelItem.setCode(autoTranslateEntity.getTranslateChannelCode());
        autoChannelItem = channelItem;
        mBinding.tvTranslateSettingChannel.setText(autoTranslateEntity.getTranslateChannelName());


        TranslateModifyRvAdapter.TranslateItem languageItem = new TranslateModifyRvAdapter.TranslateItem();
        languageItem.setName(autoTranslateEntity.getTranslateLanguageName());
        languageItem.setCode(autoTranslateEntity.getTranslateLanguageCode());
        autoLanguageItem = languageItem;
        mBinding.tvTranslateSettingLanguage.setText(autoTranslateEntity.getTranslateLanguageName());
    }

    /**
     * Four independent checks run in order: a missing receive setting, a receive setting without a
     * language, a send setting that is missing or has no channel, and a send setting without a
     * language. Each check copies the matching half of the default config.
     */
    public final void applyDefaultTranslateConfig() {
        // Defaults are kept per user under the key prefix plus userUid.
        String defaultTranslateConfigJson = SpUtils.getPreferences().getString("TranslateDefaultConfig_" + userUid, "");
        if (!TextUtils.isEmpty(defaultTranslateConfigJson)) {
            defaultTranslateConfig = new Gson().fromJson(defaultTranslateConfigJson, DefaultTranslateConfigBean.class);
        }
        // saveAutoTranslateSetting writes the channel and language only and passes no toast flag.
        // The autoTranslateEntity field stays null afterwards, so the next block does not run on
        // this same call.
        if (autoTranslateEntity == null && defaultTranslateConfig != null) {
            TranslateModifyRvAdapter.TranslateItem channelItem = new TranslateModifyRvAdapter.TranslateItem();
            channelItem.setName(defaultTranslateConfig.getReceiveChannelName());
            channelItem.setCode(defaultTranslateConfig.getReceiveChannel());
            autoChannelItem = channelItem;
            mBinding.tvTranslateSettingChannel.setText(defaultTranslateConfig.getReceiveChannelName());


            TranslateModifyRvAdapter.TranslateItem languageItem = new TranslateModifyRvAdapter.TranslateItem();
            languageItem.setName(defaultTranslateConfig.getReceiveTargetLangName());
            languageItem.setCode(defaultTranslateConfig.getReceiveTargetLang());
            autoLanguageItem = languageItem;
            mBinding.tvTranslateSettingLanguage.setText(defaultTranslateConfig.getReceiveTargetLangName());
            saveAutoTranslateSetting(autoChannelItem, autoLanguageItem, false);
        }
        // A stored receive setting with an empty language code is overwritten by the default pair,
        // but only if the default itself has a receive language.
        if (autoTranslateEntity != null && TextUtils.isEmpty(autoTranslateEntity.getTranslateLanguageCode())) {
            if (defaultTranslateConfig != null && !TextUtils.isEmpty(defaultTranslateConfig.getReceiveTargetLang())) {
                TranslateModifyRvAdapter.TranslateItem channelItem = new TranslateModifyRvAdapter.TranslateItem();
                channelItem.setName(defaultTranslateConfig.getReceiveChannelName());
                channelItem.setCode(defaultTranslateConfig.getReceiveChannel());
                autoChannelItem = channelItem;
                mBinding.tvTranslateSettingChannel.setText(defaultTranslateConfig.getReceiveChannelName());


                TranslateModifyRvAdapter.TranslateItem languageItem = new TranslateModifyRvAdapter.TranslateItem();
                languageItem.setName(defaultTranslateConfig.getReceiveTargetLangName());
                languageItem.setCode(defaultTranslateConfig.getReceiveTargetLang());
                autoLanguageItem = languageItem;
                mBinding.tvTranslateSettingLanguage.setText(defaultTranslateConfig.getReceiveTargetLangName());
                saveAutoTranslateSetting(autoChannelItem, autoLanguageItem, false);
            }
            // 开启默认设置
        }
        // This parses as null, or non-null with an empty channel code. Unlike the receive case,
        // the default send language is not checked here before the pair is stored and uploaded.
        if (chatTranslateEntity == null || chatTranslateEntity != null && TextUtils.isEmpty(chatTranslateEntity.getTranslateChannelCode()) ){
            if (defaultTranslateConfig != null) {
                chatTranslateEntity = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId,
                        defaultTranslateConfig.getSendChannel(), defaultTranslateConfig.getSendChannelName(), defaultTranslateConfig.getSendTargetLang(), defaultTranslateConfig.getSendTargetLangName());
                //添加默认配置并上传到服务器
                TranslateModifyRvAdapter.TranslateItem sendChannelItem = new TranslateModifyRvAdapter.TranslateItem();
                sendChannelItem.setName(defaultTranslateConfig.getSendChannelName());
                sendChannelItem.setCode(defaultTranslateConfig.getSendChannel());
                this.sendChannelItem = sendChannelItem;
                mBinding.tvTranslateSettingChannelSend.setText(defaultTranslateConfig.getSendChannelName());

                TranslateModifyRvAdapter.TranslateItem sendLanguageItem = new TranslateModifyRvAdapter.TranslateItem();
                sendLanguageItem.setName(defaultTranslateConfig.getSendTargetLangName());
                sendLanguageItem.setCode(defaultTranslateConfig.getSendTargetLang());
                this.sendLanguageItem = sendLanguageItem;
                mBinding.tvTranslateSettingLanguageSend.setText(defaultTranslateConfig.getSendTargetLangName());
                uploadTranslateConfig();
            }
        }
        // This catches a stored send setting that has a channel but no language, and fills it only
        // when the default has a send language. Each filled pair is also uploaded.
        if (chatTranslateEntity != null && TextUtils.isEmpty(chatTranslateEntity.getTranslateLanguageCode())) {
            if (defaultTranslateConfig != null && !TextUtils.isEmpty(defaultTranslateConfig.getSendTargetLang())) {
                chatTranslateEntity = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId,
                        defaultTranslateConfig.getSendChannel(), defaultTranslateConfig.getSendChannelName(), defaultTranslateConfig.getSendTargetLang(), defaultTranslateConfig.getSendTargetLangName());

                TranslateModifyRvAdapter.TranslateItem sendChannelItem = new TranslateModifyRvAdapter.TranslateItem();
                sendChannelItem.setName(defaultTranslateConfig.getSendChannelName());
                sendChannelItem.setCode(defaultTranslateConfig.getSendChannel());
                this.sendChannelItem = sendChannelItem;
                mBinding.tvTranslateSettingChannelSend.setText(defaultTranslateConfig.getSendChannelName());


                TranslateModifyRvAdapter.TranslateItem sendLanguageItem = new TranslateModifyRvAdapter.TranslateItem();
                sendLanguageItem.setName(defaultTranslateConfig.getSendTargetLangName());
                sendLanguageItem.setCode(defaultTranslateConfig.getSendTargetLang());
                this.sendLanguageItem = sendLanguageItem;
                mBinding.tvTranslateSettingLanguageSend.setText(defaultTranslateConfig.getSendTargetLangName());
                uploadTranslateConfig();
            }
            // 开启默认设置
        }
    }

    @Override
    public void onEvent() {
        // Each row maps to one handler. The event observer is tied to this activity's lifecycle.
        click(mBinding.llTranslateSettingChannel, this::onAutoChannelClick);
        click(mBinding.llTranslateSettingLanguage, this::onAutoLanguageClick);
        click(mBinding.llSwitch, this::onAutoSwitchClick);
        click(mBinding.llTranslateSettingChannelSend, this::onSendChannelClick);
        click(mBinding.llTranslateSettingLanguageSend, this::onSendLanguageClick);
        click(mBinding.llSwitchRealtime, this::onRealtimeSwitchClick);
        EventBus.get().with("translate_switch").observe(this, this::onTranslateSwitchEvent);
    }

    /**
     * The screen closes as soon as translation is turned off globally.
     */
    private void onTranslateSwitchEvent(Object data) {
        if (!AppConfig.translateEnabled) {
            finish();
        }
    }

    /**
     * Turning the switch on requires a send channel first, then a send language. A missing one
     * opens the popup at that step with a hint. Turning it off needs no check. For example, a
     * channel with code set and a null language opens the language step for that channel.
     */
    private void onRealtimeSwitchClick(View v) {
        if (!mBinding.sbAutoTranslateRealtime.isChecked()) {
            if (sendChannelItem == null || TextUtils.isEmpty(sendChannelItem.getCode())) {
                showTranslateSelectPopup(true, true, "");
                ToastUtils.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }
            if (sendLanguageItem == null || TextUtils.isEmpty(sendLanguageItem.getCode())) {
                showTranslateSelectPopup(true, false, sendChannelItem.getCode());
                ToastUtils.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }
        }
        if (mBinding.sbAutoTranslateRealtime.isChecked()) {
            setChatTranslateEnabled(false);
        } else {
            setChatTranslateEnabled(true);
        }
    }

    /**
     * Stores the flag, re-renders from the returned entity, then uploads both settings.
     */
    public void setChatTranslateEnabled(boolean translateEnabled) {
        chatTranslateEntity = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, translateEnabled);
        showChatTranslateSetting();
        uploadTranslateConfig();
    }

    private void onAutoChannelClick(View v) {
        showTranslateSelectPopup(false, true, "");
    }

    private void onAutoLanguageClick(View v) {
        // The language list depends on a channel code, so a missing channel redirects to the
        // channel step.
        if (autoChannelItem == null || TextUtils.isEmpty(autoChannelItem.getCode())) {
            showTranslateSelectPopup(false, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips1));
            return;
        }
        showTranslateSelectPopup(false, false, autoChannelItem.getCode());
    }

    private void onSendChannelClick(View v) {
        showTranslateSelectPopup(true, true, "");
    }

    private void onSendLanguageClick(View v) {
        if (sendChannelItem == null || TextUtils.isEmpty(sendChannelItem.getCode())) {
            showTranslateSelectPopup(true, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips1));
            return;
        }
        showTranslateSelectPopup(true, false, sendChannelItem.getCode());
    }

    private void onAutoSwitchClick(View v) {
        // Same checks as the realtime switch, applied only when the switch is being turned on.
        // Passing both checks guarantees that autoChannelItem and autoLanguageItem are non-null
        // for setAutoTranslateEnabled(true).
        if (!mBinding.sbAutoTranslate.isChecked() && (autoChannelItem == null || TextUtils.isEmpty(autoChannelItem.getCode()))) {
            showTranslateSelectPopup(false, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips2));
            return;
        }
        if (!mBinding.sbAutoTranslate.isChecked() && (autoLanguageItem == null || TextUtils.isEmpty(autoLanguageItem.getCode()))) {
            showTranslateSelectPopup(false, false, autoChannelItem.getCode());
            ToastUtils.show(getString(R.string.chat_translate_setting_tips2));
            return;
        }
        if (mBinding.sbAutoTranslate.isChecked()) {
            setAutoTranslateEnabled(false);
        } else {
            setAutoTranslateEnabled(true);
        }
    }

    /**
     * In both branches the cache is refreshed before the upload and the reload.
     */
    public final void setAutoTranslateEnabled(boolean check) {
        if (!check) {
            TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, check);
            TranslateCacheManager.getInstance().refreshTranslateSetting(userUid, chatId);
            uploadTranslateConfig();
            loadAutoTranslateSetting();
        } else {
            // Turning the switch on writes the whole current selection along with the flag, so a
            // pair picked only in memory is stored at this point. The method relies on both
            // receive items being non-null.
            TranslateEntity translateEntity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
            if (translateEntity == null) {
                translateEntity = new TranslateEntity();
            }
            translateEntity.setOpenTranslate(check);
            translateEntity.setTranslateChannelCode(autoChannelItem.getCode());
            translateEntity.setTranslateChannelName(autoChannelItem.getName());
            translateEntity.setTranslateLanguageCode(autoLanguageItem.getCode());
            translateEntity.setTranslateLanguageName(autoLanguageItem.getName());
            TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, translateEntity);
            TranslateCacheManager.getInstance().refreshTranslateSetting(userUid, chatId);
            uploadTranslateConfig();
            loadAutoTranslateSetting();
        }
    }

    /**
     * A null item is stored as empty strings. The open flag of an existing entity is left as it
     * was, and nothing is uploaded, so the server learns of the change only at the next
     * uploadTranslateConfig.
     */
    public final void saveAutoTranslateSetting(TranslateModifyRvAdapter.TranslateItem channelItem, TranslateModifyRvAdapter.TranslateItem languageItem, boolean showToast) {
        // Reusing the stored entity keeps its fields other than channel and language.
        TranslateEntity translateEntity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        if (translateEntity == null) {
            translateEntity = new TranslateEntity();
        }
        translateEntity.setTranslateChannelCode(channelItem != null ? channelItem.getCode() : "");
        translateEntity.setTranslateChannelName(channelItem != null ? channelItem.getName() : "");
        translateEntity.setTranslateLanguageCode(languageItem != null ? languageItem.getCode() : "");
        translateEntity.setTranslateLanguageName(languageItem != null ? languageItem.getName() : "");
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, translateEntity);
        TranslateCacheManager.getInstance().refreshTranslateSetting(userUid, chatId);
        if (showToast) {
            ToastUtils.show(R.string.set_success);
        }
    }

    /**
     * Both settings are read fresh from TranslateManager rather than from the fields, so the
     * request always carries what is stored.
     */
    public final void uploadTranslateConfig() {
        TranslateEntity autoTranslateEntity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        TranslateEntity sendTranslateEntity = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        UploadTranslateConfigApi api = new UploadTranslateConfigApi();
        // The user id comes from getUserInfo, not from the userUid field. Level 1 combined with
        // the dialog id scopes the config to this chat.
        api.setUserUid(UserManager.getInstance().getUserInfo().getUserUid())
                .setLevel(1)
                .setDialogId(chatId);

        // Only the send side carries an entity id. A missing side is sent as empty strings with
        // its switch set to 0.
        if (sendTranslateEntity != null) {
            api.setChannel(sendTranslateEntity.getTranslateChannelCode())
                    .setChannelName(sendTranslateEntity.getTranslateChannelName())
                    .setId(sendTranslateEntity.getTranslateId())
                    .setTargetLangName(sendTranslateEntity.getTranslateLanguageName())
                    .setTargetLang(sendTranslateEntity.getTranslateLanguageCode())
                    .setTranslateSwitch(sendTranslateEntity.isOpenTranslate() ? 1 : 0);
        } else {
            api.setChannel("")
                    .setChannelName("")
                    .setTargetLangName("")
                    .setTargetLang("")
                    .setTranslateSwitch(0);
        }

        if (autoTranslateEntity != null) {
            api.setReceiveChannel(autoTranslateEntity.getTranslateChannelCode())
                    .setReceiveChannelName(autoTranslateEntity.getTranslateChannelName())
                    .setReceiveTargetLangName(autoTranslateEntity.getTranslateLanguageName())
                    .setReceiveTargetLang(autoTranslateEntity.getTranslateLanguageCode())
                    .setReceiveTranslateSwitch(autoTranslateEntity.isOpenTranslate() ? 1 : 0);
        } else {
            api.setReceiveChannel("")
                    .setReceiveChannelName("")
                    .setReceiveTargetLangName("")
                    .setReceiveTargetLang("")
                    .setReceiveTranslateSwitch(0);
        }
        // A success does not change the screen, as local storage was already written before the
        // request; a failure is reported.
        HttpRequest.post(this, api, new HttpCallback<HttpData<List<String>>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<List<String>> result) {
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }

}
