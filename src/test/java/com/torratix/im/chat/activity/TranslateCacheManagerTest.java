package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;

import com.torratix.base.translate.TranslateEntity;
import com.torratix.base.translate.TranslateManager;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.TranslateCacheManager;
import unnamed.TranslateListener;

@RunWith(RobolectricTestRunner.class)
public class TranslateCacheManagerTest extends Screens {
    private final List<String> events = new ArrayList<>();
    private final TranslateListener listener = new TranslateListener() {
        @Override
        public void onTranslated(MsgBean msg) {
            events.add("translated " + msg.getTextMsgContent().getTranslateLocal());
        }

        @Override
        public void onStatusChanged(MsgBean msg, int status, int translateStatus) {
        }

        @Override
        public void onSendTranslateFailed(MsgBean msg, int status, int errorCode) {
        }

        @Override
        public void onReceiveTranslateFailed(MsgBean msg, int errorCode) {
            events.add("failed " + errorCode);
        }
    };

    @Before
    public void listen() {
        TranslateCacheManager.getInstance().addListener(listener);
    }

    @After
    public void stopListening() {
        TranslateCacheManager.getInstance().removeListener(listener);
    }

    private void receive(String uid, String language) throws InterruptedException {
        TranslateEntity setting = new TranslateEntity();
        setting.setTranslateChannelCode("google");
        setting.setTranslateLanguageCode(language);
        TranslateManager.getInstance().updateAutoTranslateSetting(uid, "10003", setting);
        TranslateCacheManager.getInstance().refreshTranslateSetting(uid, "10003");
        MsgBean msg = MsgBean.obtainTextMsg("10003", 0, TextMsgContent.obtain("hello world", null));
        msg.setMeSend(false);
        TranslateCacheManager.getInstance().translateMessage(uid, "10003", msg, false, false);
        int before = events.size();
        await(() -> events.size() > before);
    }

    @Test
    public void receivedTextIsTranslatedWordByWord() throws Exception {
        receive("10001", "es");
        assertEquals("translated hola mundo", events.get(0));
    }

    @Test
    public void errorCodesReachTheListener() throws Exception {
        receive("10001", "de");
        receive("10002", "es");
        assertEquals(List.of("failed 40056", "failed 40422"), events.subList(0, 2));
    }
}
