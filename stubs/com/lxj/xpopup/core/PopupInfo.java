/*
 * Stand-in for XPopup (com.lxj.xpopup), which is not served: the options a popup is shown with,
 * filled by the app's PopupBuilder.Builder.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean isTouchThrough;
    public boolean isDarkTheme;
    public boolean autoOpenSoftInput;
    public View atView;
    public int offsetX;
    public int offsetY;
    public XPopupCallback xPopupCallback;
}
