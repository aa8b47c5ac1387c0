package unnamed;

import com.torratix.base.http.HttpData;
import com.torratix.base.translate.TranslateEntity;
import com.torratix.base.translate.TranslateManager;
import com.torratix.im.chat.api.TranslateTextApi;
import com.torratix.imsdk.netty.model.MsgBean;
import com.torratix.imsdk.netty.model.TextMsgContent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Translates chat texts through the server: what I send (real-time, the chat's send setting; the
 * message waits as pending until its translation is in) and what I receive (the chat's receive
 * setting, cached per chat). Results and failures (server error codes such as 40056 no bound
 * channel, 40422 insufficient balance) go to the listeners. The translation of a sent text is
 * kept in the text content's realShowTranslate, of a received one in translateLocal, stored.
 */
public class TranslateCacheManager {
    private static final TranslateCacheManager INSTANCE = new TranslateCacheManager();

    private final List<TranslateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, MsgBean> pending = new ConcurrentHashMap<>();
    private final Map<String, TranslateEntity> receiveSettings = new ConcurrentHashMap<>();

    public static TranslateCacheManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TranslateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TranslateListener listener) {
        listeners.remove(listener);
    }

    /** Holds a message back from sending until translateSendMessage has its translation. */
    public void putPending(String fp, MsgBean msg) {
        pending.put(fp, msg);
    }

    /** Reloads the chat's stored receive setting. */
    public void refreshTranslateSetting(String uid, String chatId) {
        TranslateEntity setting = TranslateManager.getInstance().getAutoTranslateSetting(uid, chatId);
        if (setting == null) {
            receiveSettings.remove(uid + "_" + chatId);
        } else {
            receiveSettings.put(uid + "_" + chatId, setting);
        }
    }

    public void translateSendMessage(String uid, MsgBean msg, TranslateEntity chatSetting) {
        translate(uid, msg, chatSetting, new HttpCallback<HttpData<String>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                applyTranslation(msg, result.getData());
                if (pending.remove(msg.getFp()) != null) {
                    MessageDbManager.getInstance().updateContent(msg.getTargetId(), msg.getFp(), msg.getContent());
                    ImClientManager.getInstance().sendMessage(msg);
                }
            }

            @Override
            public void onFail(Exception e) {
                pending.remove(msg.getFp());
                msg.setSendStatus(-1);
                msg.setTranslateStatus(4);
                for (TranslateListener listener : listeners) {
                    listener.onSendTranslateFailed(msg, -1, errorCode(e));
                }
            }
        });
    }

    /**
     * Translates a received text with the chat's receive setting; auto only when that setting is
     * on, silent without telling the listeners that it is translating or failed.
     */
    public void translateMessage(String uid, String chatId, MsgBean msg, boolean silent, boolean auto) {
        if (!receiveSettings.containsKey(uid + "_" + chatId)) {
            refreshTranslateSetting(uid, chatId);
        }
        TranslateEntity setting = receiveSettings.get(uid + "_" + chatId);
        if (auto && (setting == null || !setting.isOpenTranslate())) {
            return;
        }
        List<TranslateListener> told = silent ? List.of() : listeners;
        msg.setTranslateStatus(1);
        for (TranslateListener listener : told) {
            listener.onStatusChanged(msg, msg.getSendStatus(), 1);
        }
        translate(uid, msg, setting, new HttpCallback<HttpData<String>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                applyTranslation(msg, result.getData());
            }

            @Override
            public void onFail(Exception e) {
                msg.setTranslateStatus(4);
                for (TranslateListener listener : told) {
                    listener.onReceiveTranslateFailed(msg, errorCode(e));
                }
            }
        });
    }

    private void translate(String uid, MsgBean msg, TranslateEntity setting, HttpCallback<HttpData<String>> callback) {
        TextMsgContent content = msg.getTextMsgContent();
        HttpRequest.post(null, new TranslateTextApi().setUserUid(uid)
                .setChannel(setting == null ? "" : setting.getTranslateChannelCode())
                .setTargetLang(setting == null ? "" : setting.getTranslateLanguageCode())
                .setText(content == null ? "" : content.getContent()), callback);
    }

    private void applyTranslation(MsgBean msg, String translated) {
        TextMsgContent content = msg.getTextMsgContent();
        if (msg.isMeSend()) {
            content.setRealShowTranslate(translated);
        } else {
            content.setTranslateLocal(translated);
            msg.setRealShowTranslateStatus(2);
        }
        msg.setTextMsgContent(content);
        msg.setTranslateStatus(2);
        if (!msg.isMeSend()) {
            MessageDbManager.getInstance().saveMessage(msg, msg.getTargetId());
        }
        for (TranslateListener listener : listeners) {
            listener.onTranslated(msg);
        }
    }

    private static int errorCode(Exception e) {
        return e instanceof HttpRequest.ServerException ? ((HttpRequest.ServerException) e).getCode() : -1;
    }
}
