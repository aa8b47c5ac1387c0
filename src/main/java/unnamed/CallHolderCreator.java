/*
 * Builds a call-message view holder for one fixed view type, passing the roleHidden flag straight
 * through.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torratix.im.chat.R;
import com.torratix.im.chat.viewholder.BaseMessageHolder;
import com.torratix.im.chat.viewholder.MessageCallHolder;

/** Makes the call-message holders of one view type. */
public class CallHolderCreator implements HolderRegistry.Creator {
    private final int viewType;

    public CallHolderCreator(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public BaseMessageHolder create(ViewGroup parent, boolean roleHidden) {
        // Inflating against parent without attaching gives the row the list's layout params, and
        // the list attaches it itself.
        return new MessageCallHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_call, parent, false), roleHidden, viewType);
    }
}
