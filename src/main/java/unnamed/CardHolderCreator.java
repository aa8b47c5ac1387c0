/*
 * Builds a card-message view holder for one fixed view type, forwarding roleHidden unchanged.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torratix.im.chat.R;
import com.torratix.im.chat.viewholder.BaseMessageHolder;
import com.torratix.im.chat.viewholder.MessageCardHolder;

/** Makes the card-message holders of one view type. */
public class CardHolderCreator implements HolderRegistry.Creator {
    /**
     * Fixed per creator, so each view type that needs card holders gets its own instance.
     */
    private final int viewType;

    public CardHolderCreator(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public BaseMessageHolder create(ViewGroup parent, boolean roleHidden) {
        // attachToRoot is false so the list, not the inflater, adds the row to parent.
        return new MessageCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_card, parent, false), roleHidden, viewType);
    }
}
