/*
 * Shows an audio waveform between two draggable side panels that select a start and end percentage
 * of the clip, and toggles playback when the waveform is tapped. A panel's touch listener records
 * the press without consuming it. This group's onTouchEvent then receives the moves and turns
 * each, through moveIndicator, into a 0 to 100 progress on the waveform, and finishDrag reports
 * the final range. onLayout insets the waveform by handleWidth on each side and places the panels
 * from leftEdge and rightEdge. Times come from duration in milliseconds scaled by those
 * percentages.
 */
package com.torrebex.ringtone.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrebex.ringtone.R;

import app.ui.wave.WaveformView;
import app.util.Logger;

/**
 * 音频展示控件
 */
public class AudioSpectrumViewGroup extends ViewGroup implements View.OnTouchListener {
    /**
     * Flipped by each tap on the waveform, and set to the opposite of playing by
     * setAudioSpectrumProgressPlaying.
     */
    public boolean paused = false;
    public WaveformView spectrumView;
    public FrameLayout leftIndicator;
    public FrameLayout rightIndicator;
    public DragProgressListener dragListener;
    /**
     * Zero until the first drag, which onLayout reads as a default panel width of handleWidth.
     */
    public int leftEdge; // 左边距
    /**
     * Zero until the first drag, which onLayout reads as a panel starting at width minus
     * handleWidth.
     */
    public int rightEdge; // 右边距
    public int touchX;    // 手指移动到的X坐标
    public int touchY;   // 手指移动到的y坐标
    public int downX;      // 触屏时的X坐标
    public int downY;     // 触屏时的Y坐标
    /**
     * Set when a panel is pressed and cleared by finishDrag; while it is set, a press does not
     * toggle playback.
     */
    public View draggingView; // 表示当前正在拖动的View
    public int handleWidth;  // 高亮区左右两个padding宽度
    public ValueAnimator progressAnimator;
    /**
     * Clip length in milliseconds, used to turn percentages into times.
     */
    public int duration = 10000;

    // 左右指示箭头动画
    public ObjectAnimator leftArrowAnimator;
    public ObjectAnimator rightArrowAnimator;

    // 拖动进度监听器
    public interface DragProgressListener {

        /**
         * 播放状态变化
         * @param paused 是否暂停
         */
        void onPlayingChanged(boolean paused);

        /**
         * Called on every drag move with the current start and end percentages, each from 0 to
         * 100.
         */
        void onProgressChanged(int startProgressPct, int endProgressPct);

        /**
         * Called once when a drag ends, with the final percentages.
         */
        void onDragFinished(int startProgressPct, int endProgressPct);
    }

    public AudioSpectrumViewGroup(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public final int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 40 dp at density
        // 2.75 gives 110.5 and then 110.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public String formatDuration(int duration) {
        // Takes milliseconds and drops the remainder below one second before formatting.
        return formatTime(duration / 1000);
    }

    public final void init() {
        handleWidth = dpToPx(40);

        // 绘制频谱
        final WaveformView spectrumView = new WaveformView(getContext());
        addView(spectrumView);
        this.spectrumView = spectrumView;

        // 绘制左右高亮区域
        int padding = handleWidth / 3 * 2;
        final FrameLayout leftIndicator = new FrameLayout(getContext());
        leftIndicator.setTag("left");  // leftView设置命名为"left"的tag
        final ImageView leftIv = new ImageView(getContext());
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(padding, padding);
        leftParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        leftIv.setImageResource(R.drawable.ic_right_arrow_theme);
        leftIndicator.addView(leftIv, leftParams);
        leftIndicator.setBackgroundColor(getResources().getColor(R.color.audio_indicator_bg));
        addView(leftIndicator);
        this.leftIndicator = leftIndicator;

        final FrameLayout rightIndicator = new FrameLayout(getContext());
        rightIndicator.setTag("right");  // rightView设置命名为"right"的tag
        rightIndicator.setBackgroundColor(getResources().getColor(R.color.audio_indicator_bg));
        final ImageView rightIv = new ImageView(getContext());
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(padding, padding);
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        rightIv.setImageResource(R.drawable.ic_left_arrow_theme);
        rightIndicator.addView(rightIv, rightParams);
        addView(rightIndicator);
        this.rightIndicator = rightIndicator;

        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                spectrumView.setCurrentProgress(progress);
            }
        });

        // 左侧箭头抖动动画
        leftArrowAnimator = ObjectAnimator.ofFloat(leftIv, "translationX", 0f, -padding, 0f);
        // Repeats without end, so onDetachedFromWindow has to cancel it.
        leftArrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        leftArrowAnimator.setDuration(1000);
        leftArrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftArrowAnimator.start();

        // 右侧箭头抖动动画
        rightArrowAnimator = ObjectAnimator.ofFloat(rightIv, "translationX", 0f, padding, 0f);
        rightArrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rightArrowAnimator.setDuration(1000);
        rightArrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightArrowAnimator.start();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Logger.debug("--->dispatchDraw");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event so that ancestors such as scrolling containers do not take over a
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public final void finishDrag() {
        // Reports only when a panel was being dragged; clearing draggingView afterwards lets the
        // next press on the waveform toggle playback.
        if (draggingView != null && dragListener != null) {
            dragListener.onDragFinished(spectrumView.getStartProgress(), spectrumView.getEndProgress());
        }
        draggingView = null;
        invalidate();
    }

    // 修改音乐播放的播放和暂停状态
    public final void togglePlay(boolean paused) {
        // The listener gets the same paused value that the spectrum state was just set to.
        if (paused) {
            setAudioSpectrumProgressPlaying(false);
            if (dragListener != null) {
                dragListener.onPlayingChanged(true);
            }
        } else {
            setAudioSpectrumProgressPlaying(true);
            if (dragListener != null) {
                dragListener.onPlayingChanged(false);
            }
        }
    }

    // 移动高亮区的指示器
    public final void moveIndicator() {
        if (draggingView == null) {
            return;
        }
        if (TextUtils.equals(draggingView.getTag().toString(), leftIndicator.getTag().toString())) {
            // The left panel's right edge runs handleWidth ahead of the finger and is held between
            // handleWidth and the right panel's left edge.
            leftEdge = touchX + handleWidth;
            int left = leftEdge;
            if (left < handleWidth) {
                left = handleWidth;
            }
            // 左侧高量区不能超过rightView的left位置
            if (left > rightIndicator.getLeft()) {
                left = rightIndicator.getLeft();
            }
            leftEdge = left;
            draggingView.layout(0, 0, left, getHeight());

            int startProgress = 0;
            if (draggingView.getRight() > handleWidth) {
                // Converts the edge to a percentage of the waveform span. With width 1000 and
                // handleWidth 120 there are 7.6 px per percent, so an edge at 420 yields (420 -
                // 120) / 7.6 = 39.
                startProgress =
                        (int) ((draggingView.getRight() - handleWidth) / ((getWidth() - 2 * handleWidth) / 100f));
                if (startProgress >= 99.99) {
                    startProgress = 100;
                }
            }
            spectrumView.setStartProgress(startProgress);
        } else if (TextUtils.equals(draggingView.getTag().toString(), rightIndicator.getTag().toString())) {
            // The right panel's left edge trails the finger by handleWidth and is held between the
            // left panel's right edge and width minus handleWidth.
            rightEdge = touchX - handleWidth;
            int right = rightEdge;
            if (right > getWidth() - handleWidth) {
                right = getWidth() - handleWidth;
            }
            if (right <= leftIndicator.getRight()) {
                right = leftIndicator.getRight();
            }
            rightEdge = right;
            draggingView.layout(right, 0, getWidth(), getHeight());

            int endProgress = 100;
            // At its outermost position the end stays 100; otherwise, with the numbers above, a
            // left edge at 780 yields (780 - 120) / 7.6 = 86.
            if (draggingView.getLeft() != getWidth() - handleWidth) {
                endProgress =
                        (int) ((draggingView.getLeft() - handleWidth) / ((getWidth() - 2 * handleWidth) / 100f));
            }
            spectrumView.setEndProgress(endProgress);
        }
        if (dragListener != null) {
            dragListener.onProgressChanged(spectrumView.getStartProgress(), spectrumView.getEndProgress());
        }
        invalidate();
    }

    /**
     * 格式化时间
     */
    public final String formatTime(int second) {
        // Minutes are padded only below 10; for example, 125 seconds gives 02:05 and 600 gives
        // 10:00.
        int min = second / 60;
        int sec = second % 60;
        return (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
    }

    public boolean getAudioSpectrumProgressPlaying() {
        return spectrumView.isPlaying();
    }

    public int getDuration() {
        return this.duration;
    }

    public int getDurationSecond() {
        // Each end is floored to whole seconds before subtracting; for example, 8600 and 3900 ms
        // give 8 - 3 = 5.
        return getEndDuration() / 1000 - getStartDuration() / 1000;
    }

    public int getEndDuration() {
        // Dividing by 100 first truncates, so a duration of 12345 gives 123 ms per percent and
        // 12300 at 100.
        return duration / 100 * spectrumView.getEndProgress();
    }

    public String getEndTimeStr() {
        return formatTime((duration / 100 * spectrumView.getEndProgress()) / 1000);
    }

    public int getStartDuration() {
        // Same truncation as the end; for example, duration 10000 and start 39 give 3900 ms.
        return duration / 100 * spectrumView.getStartProgress();
    }

    public String getStartTimeStr() {
        return formatTime((duration / 100 * spectrumView.getStartProgress()) / 1000);
    }

    public void pause() {
        setAudioSpectrumProgressPlaying(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless arrow animations so they do not keep running for a detached view.
        if (leftArrowAnimator != null) {
            leftArrowAnimator.cancel();
        }
        if (rightArrowAnimator != null) {
            rightArrowAnimator.cancel();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.debug("--->onLayout l:" + l + " t:" + t + " r: b:" + b + " rightMoveX:" + rightEdge);
        final int width = getWidth();
        final int height = getHeight();
        // The waveform always fills the space between the two handle-wide margins.
        spectrumView.layout(0 + handleWidth, 0, width - handleWidth, height);

        // A panel not yet dragged falls back to handleWidth wide; after a drag its stored edge is
        // used, which keeps its position across relayouts.
        leftIndicator.layout(0,
                0,
                leftEdge <= 0
                        ? this.handleWidth
                        : leftEdge,
                height);
        leftIndicator.setOnTouchListener(this);
        rightIndicator.layout(rightEdge <= 0 ? width - this.handleWidth : rightEdge,
                0,
                width,
                height);
        rightIndicator.setOnTouchListener(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int iw = MeasureSpec.getSize(widthMeasureSpec);
        int ih = MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug("--->onMeasure:" + iw + " height:" + ih);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof WaveformView) {
                // The waveform may use at most the width left after both handles; the panels get
                // the group's own specs.
                childView.measure(MeasureSpec.makeMeasureSpec(iw - 2 * handleWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(ih, MeasureSpec.AT_MOST));
            } else {
                childView.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(iw, ih);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false leaves the press unconsumed by the panel, so it falls through to
            // onTouchEvent, which then gets the moves; playback pauses as the drag starts.
            draggingView = v;
            pause();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // A panel's listener runs first, so a press on a panel has already set
                // draggingView and does not toggle playback.
                if (draggingView == null) {
                    // Only a press between the waveform's start and end widths counts as a tap.
                    if (downX >= spectrumView.getStartWidth() && downX <= spectrumView.getEndWidth()) {
                        paused = !paused;
                        togglePlay(paused);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (draggingView != null) {
                    moveIndicator();
                }
                break;
            case MotionEvent.ACTION_UP:
                //手指抬起停止滑动
            case MotionEvent.ACTION_CANCEL:
                //滑出界面时停止滑动
                finishDrag();
                break;
            default:
                break;
        }
        // Always consumes the event so that later moves and the release keep arriving here.
        return true;
    }

    /**
     * 设置音频播放的状态，未播放，正在播放
     *
     * @param playing 是否正在播放
     */
    public void setAudioSpectrumProgressPlaying(boolean playing) {
        // paused is kept as the opposite of the playing state passed in.
        spectrumView.setPlaying(playing);
        setPause(!playing);
    }

    /**
     * 设置当前时间s
     * @param progress 当前时间毫秒
     */
    public void setCurrentProgress(int progress) {
        try {
            // Converts milliseconds to a percentage; with a duration of 10000 there are 100 ms per
            // percent, so 2500 ms becomes 25. A duration under 100 makes p zero, and the division
            // error is caught and printed without changing the waveform.
            int p = duration / 100;
            spectrumView.setCurrentProgress(progress / p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDuration(int duration) {
        // Later time conversions use the new value; a selection made before keeps its percentages.
        this.duration = duration;
    }

    /**
     * 设置播放状态监听器
     */
    public void setOnDragProgressListener(DragProgressListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setPause(boolean paused) {
        this.paused = paused;
    }
}
