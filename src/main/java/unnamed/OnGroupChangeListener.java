package unnamed;

import com.torratix.imsdk.db.greendao.GroupEntity;

/** Told when the stored copy of a group changes. */
public interface OnGroupChangeListener {
    void onGroupChanged(GroupEntity groupEntity);
}
