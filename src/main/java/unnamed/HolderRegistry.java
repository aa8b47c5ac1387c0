package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.torratix.im.chat.viewholder.BaseMessageHolder;

/**
 * Which creator makes the holders of a view type. A holder registers its creator when the first
 * one of its type is made; ChatListAdapter asks here before it falls back to its own kinds.
 */
public final class HolderRegistry {

    public interface Creator {
        BaseMessageHolder create(ViewGroup parent, boolean roleHidden);
    }

    private static final SparseArray<Creator> CREATORS = new SparseArray<>();

    private HolderRegistry() {
    }

    public static synchronized boolean isRegistered(int viewType) {
        return CREATORS.get(viewType) != null;
    }

    public static synchronized void register(int viewType, Creator creator) {
        CREATORS.put(viewType, creator);
    }

    public static synchronized Creator get(int viewType) {
        return CREATORS.get(viewType);
    }
}
