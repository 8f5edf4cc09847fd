/*
 * Draws a row of vertical bars of random height as an audio waveform, with progress given as
 * percentages of the view width. Bars from the start position up to start plus current progress,
 * and no further than the end position, are redrawn in the active color. While playing is set, a
 * Timer thread posts message 1 every 200 ms to a Handler, whose handleMessage invalidates the
 * view, and each redraw jitters the bars between start and end. Bar heights are regenerated on
 * every measure pass, and the timer is cancelled when the view is detached.
 */
package app.ui.wave;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.torrebex.ringtone.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WaveformView extends View implements android.os.Handler.Callback {

    public int width;
    public int height;
    public Paint paint;
    public boolean playing;
    public float strokeWidth;
    public int normalColor;
    public int activeColor;
    /**
     * Holds one height per pixel column and is sized to width, so onDraw can index it by x.
     */
    public float[] barHeights;
    public Handler handler;
    public int currentProgress = 0;
    public int startProgress = 0;
    public int endProgress = 100;
    public int barGap;
    public Random random;
    public Timer timer;

    public WaveformView(Context context) {
        super(context);
        init();
    }

    public final int dpToPx(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (metrics.density * dp + 0.5f);
    }

    public final void init() {
        normalColor = getResources().getColor(R.color.audio_normal_color);
        activeColor = getResources().getColor(R.color.audio_active_color);
        strokeWidth = dpToPx(2);
        barGap = dpToPx(2);

        paint = new Paint();
        paint.setColor(activeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        timer = new Timer();
        // The task runs on the Timer's own thread, so it only posts a message; the redraw happens
        // on the thread whose Looper the Handler was created with.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (WaveformView.this.playing) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 0, 200);

        handler = new Handler(this);
        random = new Random();
    }

    public final void generateBars() {
        barHeights = new float[width];

        Random random = new Random();

        // Integer division: a height of 100 gives maxHeight 75 and minHeight 37, and nextInt's
        // bound is raised by 1 so both ends can occur.
        int maxHeight = height / 4 * 3;
        int minHeight = maxHeight / 2;
        for (int i = 0; i < barHeights.length; i++) {
            int barHeight = random.nextInt(maxHeight - minHeight + 1) + minHeight;
            barHeights[i] = barHeight;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int progress) {
        // The early return compares the unclamped value; while playing the timer already redraws,
        // so invalidate is needed only when stopped.
        if (this.currentProgress == progress) return;
        currentProgress = progress;
        if (currentProgress > 100) {
            currentProgress = 100;
        } else if (currentProgress < 0) {
            currentProgress = 0;
        }
        if (!playing) {
            invalidate();
        }
    }

    public int getEndProgress() {
        return endProgress;
    }

    public float getEndWidth() {
        return width / 100f * endProgress;
    }

    public void setEndProgress(int endProgress) {
        this.endProgress = endProgress;
        if (this.endProgress > 100) {
            this.endProgress = 100;
        }
        if (!playing) {
            invalidate();
        }
    }

    public int getStartProgress() {
        return startProgress;
    }

    public float getStartWidth() {
        return width / 100f * getStartProgress();
    }

    public void setStartProgress(int startProgress) {
        this.startProgress = startProgress;
        if (this.startProgress > 100) {
            this.startProgress = 100;
        } else if (this.startProgress < 0) {
            this.startProgress = 0;
        }
        if (!playing) {
            invalidate();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            invalidate();
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float halfHeight = height / 2f;

        float startWidth = width / 100f * startProgress;
        // Current progress counts from the start position: width 400, start 25 and current 50 give
        // startWidth 100 and currentWidth 300.
        float currentWidth = startWidth + (width / 100f * currentProgress);
        float endWidth = width / 100f * endProgress;

        // The compound += casts the float step back to int; with a density of 2, stroke and gap
        // are 4 px each, so a bar is drawn every 8 px.
        for (int x = 0; x < width; x += (strokeWidth + barGap)) {
            paint.setColor(normalColor);

            float height = barHeights[x] / 2f;
            if (playing && x >= startWidth && x <= endWidth) {
                // Jitter bound: with a view height of 100 and a stored bar of 60, half the bar is
                // 30, halfHeight is 50 and max is 10; even columns shrink and odd ones grow by up
                // to that.
                int max = (int) ((halfHeight - height) / 2f);
                if (x % 2 == 0) {
                    height -= random.nextInt(max);
                } else {
                    height += random.nextInt(max);
                }
            }

            float startY = halfHeight - height;
            float endY = halfHeight + height;
            canvas.drawLine(x, startY, x, endY, paint);

            if (x >= startWidth && x <= currentWidth && x <= endWidth) {
                paint.setColor(activeColor);
                canvas.drawLine(x, startY, x, endY, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An UNSPECIFIED mode leaves the previous width or height in place.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        generateBars();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the view leaves the screen with its activity: end the timer thread that would keep both alive
        timer.cancel();
    }

}
