package unnamed;

import com.torratix.imsdk.db.greendao.GroupEntity;

/** Receives a group: first from the local store, then the server's copy. */
public interface GroupInfoCallback {
    void onGroupLoaded(GroupEntity groupEntity);

    void onGroupLoaded(GroupEntity groupEntity, int memberCount);

    void onGroupUpdated(GroupEntity groupEntity);

    void onFail(int errorCode, String errorMsg);
}
