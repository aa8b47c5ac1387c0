/*
 * Builds an Intent that names an activity class, by string, inside the running app.
 */
package unnamed;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

public class ActivityRouter {
    public static Intent createIntent(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
