/*
 * An XPopupCallback whose onDismiss does nothing; subclasses override it when needed.
 */
package unnamed;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupCallbackAdapter implements XPopupCallback {
    @Override
    public void onDismiss(BasePopupView popup) {
    }
}
