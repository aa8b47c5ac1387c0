/*
 * Draws a toggle as a rounded track with a circular thumb, and keeps its state in one flag. A tap,
 * or a call to setChecked, changes the flag, asks for a redraw and tells the listener, but only
 * when the value really changes. Size falls back to 50 by 30 dp unless the parent gives exact or
 * tighter limits.
 */
package com.torratix.base.view.custom.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A toggle: a track (green when checked, grey when not) with a white thumb; a tap flips it. */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts false, so a new switch draws unchecked with the thumb on the left.
     */
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every tap goes through setChecked, so a tap and a call from code follow the same rules
        // and both notify the listener.
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again returns early, so neither a redraw nor a listener call
        // happens.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Redraws before the listener runs. A listener that calls setChecked again just starts one
        // more change, which is guarded by the same check.
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the dp default unless the spec says otherwise. Example: at density 2
        // the wrap_content size is 100 by 60 px, while an exact 80 px width is kept as 80.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        // A disabled switch is drawn in the light grey whatever its state. Otherwise the track is
        // green when checked and darker grey when not.
        paint.setColor(!isEnabled() ? 0xFFE0E0E0 : checked ? 0xFF34C759 : 0xFFBDBDBD);
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb's centre sits one radius in from the chosen end, with its radius 3 px smaller
        // than the track's. Example: at 100 by 60 px the radius is 30, the centre is at x 70 when
        // checked and x 30 when not, and the thumb radius is 27.
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
