package unnamed;

import com.torratix.imsdk.http.api.ChatLinkGetListApi;

import java.util.List;

public interface ChatLinkListCallback {
    void onFail(int errCode, String errStr);

    /** isSetting: whether the user may add, edit and delete the chat's links. */
    void onSuccess(List<ChatLinkGetListApi.ChatLinkDTO> dtos, boolean isSetting);
}
