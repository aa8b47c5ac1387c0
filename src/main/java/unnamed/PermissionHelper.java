/*
 * Checks the storage permissions against the top activity. If any is missing, it registers a
 * one-off RequestMultiplePermissions launcher on that activity's result registry and launches it.
 * The callback runs either at once or from the launcher's result. The launcher unregisters itself
 * on its first result, so the same key can be registered again on the next request.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Storage access: on Android 13+ the app reads its own files and the system pickers without a
 * permission; before that it asks the top activity for READ/WRITE_EXTERNAL_STORAGE. onGranted runs
 * once all are granted; a refusal ends there.
 */
public class PermissionHelper {
    public interface PermissionCallback {
        void onGranted(@NonNull List<String> permissions);
    }

    public static void requestStoragePermission(PermissionCallback callback) {
        // From API 33 the list is empty, so the loop below leaves granted true and onGranted gets
        // an empty list at once.
        List<String> permissions = Build.VERSION.SDK_INT >= 33 ? new ArrayList<>()
                : Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = ActivityUtils.getTopActivity();
        boolean granted = true;
        for (String permission : permissions) {
            // &= keeps granted false once any permission is missing; e.g. READ granted and WRITE
            // denied gives false.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(permissions);
            return;
        }
        // A one-element array lets the result lambda reach the launcher that register returns; a
        // plain local would not yet be assigned when the lambda is created.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register("storage_permission",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    // Any denied entry in the result map means onGranted is not called.
                    if (!result.containsValue(false)) {
                        callback.onGranted(permissions);
                    }
                });
        launcher[0].launch(permissions.toArray(new String[0]));
    }
}
