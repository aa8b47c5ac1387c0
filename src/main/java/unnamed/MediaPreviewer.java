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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torratix.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of a chat's images and videos, one page each, swiped sideways, opened at the
 * tapped one. A video page shows its thumbnail and plays on tap.
 */
public class MediaPreviewer extends AppCompatActivity {

    public static void preview(Context context, List<PreviewItem> items, int startIndex) {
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
        new PagerSnapHelper().attachToRecyclerView(rv);
        rv.setAdapter(new BaseQuickAdapter<PreviewItem, BaseViewHolder>(R.layout.item_media_preview, items) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PreviewItem item) {
                ImageView image = holder.getView(R.id.iv_preview);
                VideoView video = holder.getView(R.id.vv_preview);
                ImageLoader.getInstance().load(item.isVideo ? item.thumbUrl : item.url).into(image);
                image.setOnClickListener(item.isVideo ? v -> {
                    image.setVisibility(View.GONE);
                    video.setVisibility(View.VISIBLE);
                    video.setVideoURI(Uri.parse(item.url));
                    video.start();
                } : null);
            }
        });
        rv.scrollToPosition(Math.min(getIntent().getIntExtra("index", 0), Math.max(items.size() - 1, 0)));
    }
}
