/*
 * Builds the module's custom views in a plain Robolectric activity and checks how each reads XML
 * attributes and behaves on draw, resize or scroll. Native graphics mode lets real pixels be read
 * back from a canvas. The rounded image view's mask, the stroke text view's paint reset and the
 * pull-down header's spinner start and stop are each checked on drawn or animated output, not only
 * on fields.
 */
package com.torratix.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.torratix.im.chat.R;
import com.torratix.im.chat.view.refresh.PullLoadHeader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cornerImageViewReadsItsAttributesAndMasksOutsideTheCircle() {
        // The attributes give a 4px top-left corner, round mode, an 8px border and a green mask
        // colour.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftTopCorner, "4px")
                .addAttribute(R.attr.isRound, "true")
                .addAttribute(R.attr.isBorderWidth, "8px")
                .addAttribute(R.attr.maskColor, "#ff00ff00")
                .build();
        CornerImageView view = new CornerImageView(activity, attrs);
        assertEquals(4, view.getLeftTopCorner());
        // Index 0 is the top-left x radius in the eight-value radii array (x and y for each
        // corner, clockwise from top-left).
        assertEquals(4f, view.cornerRadii[0], 0f);
        assertNotNull(view.borderPaint);
        view.layout(0, 0, 100, 100);
        view.onSizeChanged(100, 100, 0, 0);
        // Checks the border rectangle that the resize computes for a 100px-wide view with an 8px
        // border.
        assertEquals(98f, view.borderRect.right, 0f);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel (0,0) lies outside the circle in round mode, so it is painted in the mask colour
        // instead of the image.
        assertEquals(0xff00ff00, bitmap.getPixel(0, 0));

        // a nonzero allCornerSize wins over the per-corner sizes
        CornerImageView all = new CornerImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.allCornerSize, "6px").addAttribute(R.attr.rightTopCorner, "2px").build());
        // Index 2 is the top-right x radius; it is 6, not the 2 given for rightTopCorner, so
        // allCornerSize takes precedence.
        assertEquals(6f, all.cornerRadii[2], 0f);
        // Without a maskColor attribute the mask defaults to white.
        assertEquals(Color.WHITE, all.maskColor);
    }

    @Test
    public void strokeTextViewReadsColorAndPixelWidth() {
        StrokeTextView view = new StrokeTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeTextColor, "#ff112233")
                .addAttribute(R.attr.strokeTextWidth, "5").build());
        assertEquals(0xff112233, view.strokeColor);
        assertEquals(5, view.strokeWidth);
        view.setText("hi");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 200, view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(200, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        // Drawing sets a stroke width to draw the outline, then leaves the shared paint at width 0
        // so later fill passes are unaffected.
        assertEquals(0f, view.getPaint().getStrokeWidth(), 0f);
        // With no attributes the stroke width defaults to 3.
        assertEquals(3, new StrokeTextView(activity).strokeWidth);
    }

    @Test
    public void emojiPateLayoutKeepsTheHeightWithoutRelayout() {
        EmojiPateLayout layout = new EmojiPateLayout(activity);
        // setHeight records the value in the height field only; the assertions check that layout
        // params are not given that height.
        layout.setHeight(300);
        layout.setVisibility(View.GONE);
        assertEquals(300, layout.height);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getLayoutParams() == null ? 0 : layout.getLayoutParams().height);
    }

    @Test
    public void customLayoutManagerIgnoresOutOfRangeScrolls() {
        RecyclerView rv = new RecyclerView(activity);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(activity);
        rv.setLayoutManager(manager);
        // A three-item adapter of empty views, so the only valid positions are 0 to 2.
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Attaching and laying out the RecyclerView is needed before a smooth scroll can start.
        activity.setContentView(rv);
        rv.layout(0, 0, 100, 100);
        // Position 5 is past the last item, so the custom manager does not start a scroll.
        rv.smoothScrollToPosition(5);
        assertFalse(manager.isSmoothScrolling());
        rv.smoothScrollToPosition(2);
        assertTrue(manager.isSmoothScrolling());
    }

    @Test
    public void pullLoadHeaderSpinsWhileRefreshingAndStopsWhenFinished() {
        SmartRefreshLayout refresh = new SmartRefreshLayout(activity);
        PullLoadHeader header = new PullLoadHeader(activity);
        // The header shows the drawable held in spinnerDrawable. The replacement below is assigned
        // only to the field, so start and stop calls made through the field go to the recorder.
        assertSame(header.spinnerDrawable, header.headerImage.getDrawable());
        List<String> calls = new ArrayList<>();
        header.spinnerDrawable = new ProgressDrawable() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void stop() {
                calls.add("stop");
            }
        };
        refresh.setRefreshHeader(header);
        refresh.setOnRefreshListener(layout -> { });
        refresh.addView(new View(activity));
        activity.setContentView(refresh, new FrameLayout.LayoutParams(400, 800));
        // Runs pending layout and attachment work so that autoRefresh can start.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(refresh.autoRefresh());
        // One second of looper time lets the pull-down animation reach the Refreshing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.Refreshing, refresh.getState());
        assertTrue(calls.contains("start"));
        assertFalse(calls.contains("stop"));
        // A scale strictly between 0 and 1 shows the header image has been scaled down while
        // refreshing.
        assertTrue(header.headerImage.getScaleX() > 0f && header.headerImage.getScaleX() < 1f);

        // A delay of 0 finishes at once; the two idle seconds cover the collapse animation before
        // the state returns to None.
        refresh.finishRefresh(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals("stop", calls.get(calls.size() - 1));
    }
}
