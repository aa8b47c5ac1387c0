/*
 * Opens a full-screen activity that pages horizontally through the preview items passed in the
 * starting intent, opened at a given index. Each page shows an image, or a video's thumbnail that
 * swaps to a playing VideoView when tapped. Remote images are downloaded on an IO thread into the
 * cache folder before ImageLoader shows them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.im.chat.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of a chat's images and videos, one page each, swiped sideways, opened at the
 * tapped one. A video page shows its thumbnail and plays on tap.
 */
public class MediaPreviewer extends AppCompatActivity {

    public static void preview(Context context, List<PreviewItem> items, int startIndex) {
        // The items go in as an ArrayList, a Serializable extra that onCreate reads back under
        // "items".
        context.startActivity(new Intent(context, MediaPreviewer.class)
                .putExtra("items", new ArrayList<>(items)).putExtra("index", startIndex));
    }

    public static void preview(Context context, PreviewItem item) {
        List<PreviewItem> items = new ArrayList<>();
        items.add(item);
        preview(context, items, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        List<PreviewItem> items = (List<PreviewItem>) getIntent().getSerializableExtra("items");
        RecyclerView rv = findViewById(R.id.rv_preview);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper stops each swipe on a single page of the horizontal list.
        new PagerSnapHelper().attachToRecyclerView(rv);
        rv.setAdapter(new BaseQuickAdapter<PreviewItem, BaseViewHolder>(R.layout.item_media_preview, items) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PreviewItem item) {
                ImageView image = holder.getView(R.id.iv_preview);
                VideoView video = holder.getView(R.id.vv_preview);
                // Video pages show the thumbnail first; the video URL is only used once tapped.
                show(image, item.isVideo ? item.thumbUrl : item.url);
                // Image pages get a null listener, so a recycled holder does not keep a previous
                // video's tap action.
                image.setOnClickListener(item.isVideo ? v -> {
                    image.setVisibility(View.GONE);
                    video.setVisibility(View.VISIBLE);
                    video.setVideoURI(Uri.parse(item.url));
                    video.start();
                } : null);
            }
        });
        // Clamps the start index into the list: 5 with three items gives 2, and an empty list
        // gives 0.
        rv.scrollToPosition(Math.min(getIntent().getIntExtra("index", 0), Math.max(items.size() - 1, 0)));
    }

    /** A server image is fetched into the cache folder first; ImageLoader shows local files. */
    private void show(ImageView image, String url) {
        // Null and non-http values, such as local paths, go straight to ImageLoader.
        if (url == null || !url.startsWith("http")) {
            ImageLoader.getInstance().load(url).into(image);
            return;
        }
        // Named from the URL's hash, so a URL already fetched is shown from the cache without
        // downloading again.
        File file = new File(getCacheDir(), "preview_" + Integer.toHexString(url.hashCode()));
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                if (!file.exists()) {
                    try (InputStream in = new URL(url).openStream()) {
                        Files.copy(in, file.toPath());
                    }
                }
                return file.getPath();
            }

            // Runs on the main thread, where the view may be touched, with the cached file's path.
            @Override
            public void onSuccess(String path) {
                ImageLoader.getInstance().load(path).into(image);
            }
        });
    }
}
