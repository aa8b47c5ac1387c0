/*
 * Collects popup options into one PopupInfo on the Builder and attaches it to a popup through
 * asCustom. asBottomList builds the one popup type defined here: a list whose onCreate reads that
 * PopupInfo's dark-theme flag to colour the title, rows and cancel row. The PopupInfo reaches the
 * popup only when asCustom runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.torratix.base.R;

/**
 * Shows popups over the current activity with the options set on its Builder (the XPopup builder's
 * names). Options that only matter to a popup in its own window (status/navigation bar, view mode,
 * keyboard moves, drag, destroy on dismiss) have nothing to do here: popups live in the activity's
 * content view and are removed from it on dismiss.
 */
public class PopupBuilder {

    public static class Builder {
        private final Context context;
        /**
         * One PopupInfo per Builder. Every setter writes into it, and asCustom hands this same
         * object to the popup, so later setter calls on the Builder still change that popup's
         * options.
         */
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            info.isDismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            info.isDismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            info.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder offsetX(int offsetX) {
            info.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            info.offsetY = offsetY;
            return this;
        }

        public Builder atView(View view) {
            info.atView = view;
            return this;
        }

        public Builder isTouchThrough(boolean touchThrough) {
            info.isTouchThrough = touchThrough;
            return this;
        }

        public Builder isDarkTheme(boolean dark) {
            info.isDarkTheme = dark;
            return this;
        }

        public Builder autoOpenSoftInput(boolean open) {
            info.autoOpenSoftInput = open;
            return this;
        }

        public Builder setPopupCallback(PopupCallbackAdapter callback) {
            info.xPopupCallback = callback;
            return this;
        }

        /**
         * This setter and the ones below it up to enableDrag return the Builder without touching
         * info, so calls in the XPopup builder's style still chain but have no effect.
         */
        public Builder destroyOnDismiss(boolean destroy) {
            return this;
        }

        public Builder isViewMode(boolean viewMode) {
            return this;
        }

        public Builder isLightStatusBar(boolean light) {
            return this;
        }

        public Builder hasStatusBar(boolean hasStatusBar) {
            return this;
        }

        public Builder hasNavigationBar(boolean hasNavigationBar) {
            return this;
        }

        public Builder moveUpToKeyboard(boolean moveUp) {
            return this;
        }

        public Builder enableDrag(boolean enableDrag) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            // Overwrites whatever popupInfo the popup had, so it uses this Builder's options; the
            // popup is returned without being shown.
            popup.popupInfo = info;
            return popup;
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                          BottomListSelectListener listener, int layoutId, int itemLayoutId) {
            // layoutId must contain tv_title, ll_items and tv_cancel, which onCreate looks up. The
            // root of itemLayoutId must be a TextView, since each row is cast to one.
            return asCustom(new BottomListPopup(context, title, data, iconIds, checkedPosition, listener, layoutId, itemLayoutId));
        }
    }

    /** A title, one row per item (pop_bottom_list_item) and a cancel row; a tap on a row selects it. */
    private static class BottomListPopup extends BottomPopupView {
        private final CharSequence title;
        private final String[] data;
        private final int[] iconIds;
        private final int checkedPosition;
        private final BottomListSelectListener listener;
        private final int layoutId;
        private final int itemLayoutId;

        BottomListPopup(Context context, CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                        BottomListSelectListener listener, int layoutId, int itemLayoutId) {
            super(context);
            this.title = title;
            this.data = data;
            this.iconIds = iconIds;
            this.checkedPosition = checkedPosition;
            this.listener = listener;
            this.layoutId = layoutId;
            this.itemLayoutId = itemLayoutId;
        }

        @Override
        protected int getImplLayoutId() {
            // The caller's layout, not a fixed one, becomes the popup content.
            return layoutId;
        }

        @Override
        protected void onCreate() {
            // Dark theme gives white text on 0xFF2B2B2B; otherwise the text is black on white.
            int textColor = popupInfo.isDarkTheme ? Color.WHITE : Color.BLACK;
            contentView.setBackgroundColor(popupInfo.isDarkTheme ? 0xFF2B2B2B : Color.WHITE);
            TextView titleView = findViewById(R.id.tv_title);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            // A null or empty title hides the title row.
            titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
            ViewGroup list = findViewById(R.id.ll_items);
            // One row per data entry; with an empty array only the title and the cancel row show.
            for (int i = 0; i < data.length; i++) {
                TextView item = (TextView) LayoutInflater.from(getContext()).inflate(itemLayoutId, list, false);
                item.setText(data[i]);
                item.setTextColor(textColor);
                // Only the row at checkedPosition is marked selected; e.g. -1, or any index past
                // the end, marks none.
                item.setSelected(i == checkedPosition);
                if (iconIds != null) {
                    // When iconIds is given it must have at least data.length entries. The icon
                    // goes on the start side, and a 0 entry means no icon.
                    item.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                }
                // The lambda needs a final copy of i to capture the row's own index.
                final int position = i;
                item.setOnClickListener(v -> {
                    // The popup starts dismissing before the listener runs.
                    dismiss();
                    listener.onSelect(position, data[position]);
                });
                list.addView(item);
            }
            TextView cancel = findViewById(R.id.tv_cancel);
            cancel.setTextColor(textColor);
            // Cancel only dismisses; the listener is not called.
            cancel.setOnClickListener(v -> dismiss());
        }
    }
}
