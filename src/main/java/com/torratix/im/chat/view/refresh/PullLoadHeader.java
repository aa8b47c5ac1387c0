/*
 * Pull-down header for a SmartRefreshLayout list that shows one gray spinning ProgressDrawable
 * inside an inflated ImageView. The refresh layout drives it through its callbacks. onMoving
 * scales the image with the pull distance, onStateChanged starts the spinner once a pull begins,
 * and onFinish is the only place that stops it. The remaining callbacks are left empty.
 */
package com.torratix.im.chat.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torratix.im.chat.R;
import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * Description: 下拉刷新
 */
@SuppressLint("RestrictedApi")
public class PullLoadHeader extends LinearLayout implements RefreshHeader {

    /**
     * Created once in the constructor and shared by the state and finish callbacks. Both it and
     * headerImage are public, so other code can reach the same objects.
     */
    public ProgressDrawable spinnerDrawable;
    public ImageView headerImage;

    public PullLoadHeader(Context context) {
        this(context, null);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the layout's children to this LinearLayout and returns
        // this, so the lookup below searches the header itself.
        final View headerView = View.inflate(context, R.layout.header_pull_load,this);
        headerImage = headerView.findViewById(R.id.iv_refresh_header);
        spinnerDrawable = new ProgressDrawable();
        spinnerDrawable.setColor(0xFF666666);
        headerImage.setImageDrawable(spinnerDrawable);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide in with the content as it is pulled, rather than
        // staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {
        // percent is pull distance over header height. At half the height the image is drawn at
        // 0.5 scale. From full height onward no scale is set, so the image keeps the last scale
        // applied below 1.
        if (percent < 1) {
            headerImage.setScaleX(percent);
            headerImage.setScaleY(percent);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Returning 0 asks the layout to close the header with no extra delay after the spinner
        // stops.
        spinnerDrawable.stop();
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int oldDeltaDrag, int totalDeltaDrag) {
    }

    /**
     * 状态监听回调
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The spinner starts as soon as the pull begins and is started again for the release and
        // refreshing states. Every other state leaves it as it is, so it keeps spinning until
        // onFinish.
        switch (newState) {
            case None:
                break;
            case PullDownToRefresh:
                spinnerDrawable.start();
                break;
            case PullDownCanceled:
                break;
            case ReleaseToRefresh:
                spinnerDrawable.start();
                break;
            case Refreshing:
                spinnerDrawable.start();
                break;
            case RefreshFinish:
                break;
             case RefreshReleased:

        }
    }
}
