/*
 * Opens the system document picker for one or more images or videos through a one-shot activity
 * result registration and turns the returned Uris into LocalMedia entries for the listener.
 * toLocalMedia fills only path, file name and MIME type, and getMediaFile reads that path back,
 * copying content Uris into the cache folder.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/** Picks images and videos with the system's picker and hands them over as LocalMedia. */
public class MediaPicker {
    public interface OnMediaPickListener {
        void onPicked(ArrayList<LocalMedia> mediaList);
    }

    /**
     * Grows with each call so every registration gets its own key in the activity's result
     * registry.
     */
    private static int pickCount;

    /** maxVideoSize: MB, passed to the picker as its size limit. */
    public static void pickImageOrVideo(Activity activity, long maxVideoSize, OnMediaPickListener listener) {
        // A one-element list holds the launcher so the result lambda, created before the launcher
        // exists, can reach it and unregister it.
        List<ActivityResultLauncher<Intent>> launcher = new ArrayList<>();
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register("pickImageOrVideo" + pickCount++,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Unregisters before anything else, so each registration serves one result,
                    // cancelled ones included.
                    launcher.get(0).unregister();
                    // A cancelled or empty result never calls the listener.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        listener.onPicked(toLocalMedia(activity, result.getData()));
                    }
                }));
        // MB become bytes here, in long arithmetic: 50 gives 50 * 1024 * 1024 = 52,428,800.
        launcher.get(0).launch(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"})
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxVideoSize * 1024 * 1024));
    }

    private static ArrayList<LocalMedia> toLocalMedia(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // Several picks arrive as ClipData, a single one as the intent's data; with neither the
        // list comes back empty.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<LocalMedia> mediaList = new ArrayList<>();
        for (Uri uri : uris) {
            String type = context.getContentResolver().getType(uri);
            LocalMedia media = new LocalMedia();
            media.setPath(uri.toString());
            media.setFileName(uri.getLastPathSegment());
            // The resolver's type wins; otherwise it is guessed from the last path segment, which
            // can give null.
            media.setMimeType(type != null ? type : URLConnection.guessContentTypeFromName(uri.getLastPathSegment()));
            mediaList.add(media);
        }
        return mediaList;
    }

    /** The picked file: a file path as it is, a content Uri copied into the cache folder; null when unreadable. */
    public static File getMediaFile(Context context, LocalMedia media) {
        Uri uri = Uri.parse(media.getPath());
        // No scheme or "file" means a plain path, read in place.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }
        // Named from the path's hash and the file name, so picking the same Uri again reuses the
        // earlier copy.
        File copy = new File(context.getCacheDir(), "pick_" + Math.abs(media.getPath().hashCode()) + "_" + media.getFileName());
        if (copy.exists()) return copy;
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy;
        } catch (Exception e) {
            // A partial copy is removed so a later call does not take it for a finished one.
            copy.delete();
            return null;
        }
    }

    public static File createVideoThumbnail(Context context, File video) {
        return VideoThumbUtils.getThumbnail(context, video, 0);
    }
}
