/*
 * Gives the file detail screen typed access to eleven child views. inflate builds
 * activity_file_detail, may attach it to a parent and passes the root to bind. bind resolves each
 * view by ID in declaration order and throws through missing on the first absent one. Only after
 * all lookups pass does it cast the root and construct the binding, whose fields are then fixed
 * references callers read and update directly.
 */
package com.torratix.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.torratix.im.chat.R;

/** Hand-written equivalent of what the view-binding generator emits for activity_file_detail.xml. */
public final class ActivityFileDetailBinding implements ViewBinding {
    /**
     * Held privately and exposed only through getRoot. The cast to LinearLayout in bind happens
     * after the child lookups, so a wrong root type is reported only when every ID was found.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView tvFileName;
    @NonNull public final TextView tvFileSize;
    @NonNull public final TextView tvFileExtension;
    @NonNull public final ImageView ivThumbFile;
    /**
     * Resolved as a FrameLayout; a view with this ID of any other class makes bind throw
     * ClassCastException at its lookup.
     */
    @NonNull public final FrameLayout btDownload;
    @NonNull public final TextView tvProgressSize;
    @NonNull public final TextView tvProgressTotal;
    @NonNull public final ProgressBar pbDownloadProgress;
    @NonNull public final TextView tvDownloadProgress;
    @NonNull public final LinearLayout areaTvProgress;
    @NonNull public final TextView tvNotSupport;

    /**
     * Plain field assignment with no validation, reachable only through bind, which guarantees
     * none of the arguments is null.
     */
    private ActivityFileDetailBinding(LinearLayout rootView, TextView tvFileName, TextView tvFileSize, TextView tvFileExtension, ImageView ivThumbFile, FrameLayout btDownload, TextView tvProgressSize, TextView tvProgressTotal, ProgressBar pbDownloadProgress, TextView tvDownloadProgress, LinearLayout areaTvProgress, TextView tvNotSupport) {
        this.rootView = rootView;
        this.tvFileName = tvFileName;
        this.tvFileSize = tvFileSize;
        this.tvFileExtension = tvFileExtension;
        this.ivThumbFile = ivThumbFile;
        this.btDownload = btDownload;
        this.tvProgressSize = tvProgressSize;
        this.tvProgressTotal = tvProgressTotal;
        this.pbDownloadProgress = pbDownloadProgress;
        this.tvDownloadProgress = tvDownloadProgress;
        this.areaTvProgress = areaTvProgress;
        this.tvNotSupport = tvNotSupport;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an unattached tree whose root has no layout params from a container.
     */
    @NonNull
    public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the call returns the layout root itself. A non-null parent
        // still supplies matching layout params, which keeps the root usable when it is added
        // later.
        View root = inflater.inflate(R.layout.activity_file_detail, parent, false);
        // Attaching here rather than in inflate keeps bind's argument the layout root. parent must
        // be non-null in this branch, or addView throws NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The checks run top to bottom, so when several views are absent the exception names the first
     * in this order. For example, with tv_file_size and tv_not_support both missing, only
     * tv_file_size is reported.
     */
    @NonNull
    public static ActivityFileDetailBinding bind(@NonNull View rootView) {
        int id = R.id.tv_file_name;
        TextView tvFileName = rootView.findViewById(id);
        if (tvFileName == null) return missing(rootView, id);
        id = R.id.tv_file_size;
        TextView tvFileSize = rootView.findViewById(id);
        if (tvFileSize == null) return missing(rootView, id);
        id = R.id.tv_file_extension;
        TextView tvFileExtension = rootView.findViewById(id);
        if (tvFileExtension == null) return missing(rootView, id);
        id = R.id.iv_thumb_file;
        ImageView ivThumbFile = rootView.findViewById(id);
        if (ivThumbFile == null) return missing(rootView, id);
        id = R.id.bt_download;
        FrameLayout btDownload = rootView.findViewById(id);
        if (btDownload == null) return missing(rootView, id);
        id = R.id.tv_progress_size;
        TextView tvProgressSize = rootView.findViewById(id);
        if (tvProgressSize == null) return missing(rootView, id);
        id = R.id.tv_progress_total;
        TextView tvProgressTotal = rootView.findViewById(id);
        if (tvProgressTotal == null) return missing(rootView, id);
        id = R.id.pb_download_progress;
        ProgressBar pbDownloadProgress = rootView.findViewById(id);
        if (pbDownloadProgress == null) return missing(rootView, id);
        id = R.id.tv_download_progress;
        TextView tvDownloadProgress = rootView.findViewById(id);
        if (tvDownloadProgress == null) return missing(rootView, id);
        id = R.id.area_tv_progress;
        LinearLayout areaTvProgress = rootView.findViewById(id);
        if (areaTvProgress == null) return missing(rootView, id);
        id = R.id.tv_not_support;
        TextView tvNotSupport = rootView.findViewById(id);
        if (tvNotSupport == null) return missing(rootView, id);
        // Reached only when all eleven lookups returned non-null views.
        return new ActivityFileDetailBinding((LinearLayout) rootView, tvFileName, tvFileSize, tvFileExtension, ivThumbFile, btDownload, tvProgressSize, tvProgressTotal, pbDownloadProgress, tvDownloadProgress, areaTvProgress, tvNotSupport);
    }

    /**
     * Never returns normally. Its return type lets bind use return missing(...) as a terminating
     * statement, and the message carries the resource's full name rather than its integer value.
     */
    private static ActivityFileDetailBinding missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
