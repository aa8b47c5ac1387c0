/*
 * Stand-in for XPopup (com.lxj.xpopup), which is not served: told when a popup is dismissed.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onDismiss(BasePopupView popupView);
}
