/*
 * Result of one chat-link request: an error code and text, or the link.
 */
package unnamed;

import com.torratix.imsdk.http.api.ChatLinkGetListApi;

public interface ChatLinkCallback {
    void onFail(int errCode, String errStr);

    void onSuccess(ChatLinkGetListApi.ChatLinkDTO data);
}
