/*
 * Keeps the user's profile and boot info in memory. getUserInfo falls back to a profile holding
 * only the stored uid, and refresh posts two independent requests, each of which replaces its
 * value on success. New boot info updates the AppConfig switches and the stored default translate
 * config. It then diffs its flags against the old ones and posts true on one EventBus key per kind
 * of change. The flag getters read the current boot info's flag map and return the raw string.
 */
package unnamed;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.api.BootInfoApi;
import com.torratix.base.http.api.UserInfoApi;
import com.torratix.base.http.model.LoginModel;
import com.torratix.base.racing.models.BootInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The signed-in user (its id is a setting) with the profile and boot info the server holds for it.
 * refresh() fetches both; a changed flag is announced on the EventBus key its screens observe.
 */
public final class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private UserInfoApi.UserInfo userInfo;
    private BootInfo bootInfo = new BootInfo();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserInfoApi.UserInfo getUserInfo() {
        // Created lazily from the uid setting, so a uid is available before any refresh has
        // succeeded.
        if (userInfo == null) userInfo = new UserInfoApi.UserInfo(AppSettings.get().getUserUid());
        return userInfo;
    }

    public LoginModel getLoginModel() {
        return new LoginModel(getUserInfo().getUserUid());
    }

    public BootInfo getBootInfo() {
        return bootInfo;
    }

    /**
     * The two replies can arrive in either order; only a successful reply replaces a value, so a
     * failed request leaves the previous one in place.
     */
    public void refresh() {
        String uid = getUserInfo().getUserUid();
        HttpRequest.post(null, new UserInfoApi().setUserUid(uid), new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                userInfo = data.getData();
            }
        });
        HttpRequest.post(null, new BootInfoApi().setUserUid(uid), new HttpCallback<HttpData<BootInfo>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<BootInfo> data) {
                setBootInfo(data.getData());
            }
        });
    }

    private void setBootInfo(BootInfo info) {
        Map<String, String> old = bootInfo.getFlags();
        // The new info must be in place before the getFlag calls below, which read bootInfo.
        bootInfo = info;
        AppConfig.translateEnabled = "true".equals(getFlag("translateEnabled"));
        AppConfig.showFileHelper = "true".equals(getFlag("showFileHelper"));
        // files: the user's default translate setting, read by the translate settings screen and the chat
        if (getFlag("translateDefaultConfig") != null) {
            SpUtils.getPreferences().edit().putString("TranslateDefaultConfig_" + getUserInfo().getUserUid(), getFlag("translateDefaultConfig")).apply();
        }
        // The union of old and new keys catches flags that were added, changed or removed.
        Set<String> keys = new HashSet<>(old.keySet());
        keys.addAll(info.getFlags().keySet());
        Set<String> events = new HashSet<>();
        for (String key : keys) {
            if (!Objects.equals(old.get(key), getFlag(key))) {
                // Changes to translateEnabled and showFileHelper get their own keys; any other
                // changed flag maps to updateChatUpFile. E.g. old {translateEnabled=false} and new
                // {translateEnabled=true, maxFileSize=10} yield translate_switch and
                // updateChatUpFile. The set keeps each key once, however many flags changed.
                events.add(key.equals("translateEnabled") ? "translate_switch" : key.equals("showFileHelper") ? "showFileHelper" : "updateChatUpFile");
            }
        }
        for (String event : events) EventBus.get().with(event).setValue(true);
    }

    private String getFlag(String name) {
        return bootInfo.getFlags().get(name);
    }

    /**
     * This getter and the ones below return null when the flag is absent from the last boot info.
     */
    public String getVideoLimit() {
        return getFlag("videoLimit");
    }

    public String getMaxFileSize() {
        return getFlag("maxFileSize");
    }

    public String getMultiDeleteFlag() {
        return getFlag("multiDeleteFlag");
    }

    public String getMultiDeleteFlagFallback() {
        return getFlag("multiDeleteFlagFallback");
    }

    public String getDeleteHistoryEnabled() {
        return getFlag("deleteHistoryEnabled");
    }

    public String getShowMemberCountOnly() {
        return getFlag("showMemberCountOnly");
    }

    public String getMemberListEnabled() {
        return getFlag("memberListEnabled");
    }
}
