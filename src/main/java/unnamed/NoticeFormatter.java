package unnamed;

import com.torratix.imsdk.db.greendao.GroupEntity;

/** The text a group notice shows in the group settings. */
public final class NoticeFormatter {

    public static CharSequence format(GroupEntity.GroupNotice notice) {
        return notice.getContent().trim();
    }
}
