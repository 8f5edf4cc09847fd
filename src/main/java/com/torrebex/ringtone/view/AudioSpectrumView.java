/*
 * Draws a bar waveform from random heights that are regenerated per pixel column on each measure.
 * Bars from the start position up to the current progress are redrawn in the active color. Start,
 * end and current progress are percentages of the view width. A Timer task runs every 200 ms from
 * construction, and the Handler callback invalidates on message 1. While playing, bars between
 * start and end get random jitter on each draw, and detaching cancels the timer.
 */
package com.torrebex.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.torrebex.ringtone.R;

import lib.app.core.widget.SpectrumUpdateTask;

import java.util.Random;
import java.util.Timer;

public class AudioSpectrumView extends View
implements Handler.Callback {
	
	public int currentProgress = 0;
	public int startProgress = 0;
	public int endProgress = 100;
	
	/**
	 * 波形之间的间距
	 */
	public int barSpacing;
	public int activeColor;
	public int normalColor;
	
	public int viewHeight;
	public int viewWidth;
	/**
	 * Holds one height per pixel column and is indexed by x in onDraw, with its length equal to
	 * viewWidth.
	 */
	public float[] barHeights;
	public Paint paint;
	public float barStrokeWidth;
	
	public Handler handler;
	public Random random;
	public Timer timer;
	
	public boolean playing;
	
	/**
	 * These static accessors expose the playing flag and the handler to code outside the instance.
	 */
	public static boolean accessPlaying(AudioSpectrumView view) {
		return view.playing;
	}

	public static Handler accessHandler(AudioSpectrumView view) {
		return view.handler;
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}
	
	public int getEndProgress() {
		return endProgress;
	}

	public float getEndWidth() {
		return viewWidth/100f*endProgress;
	}

	public int getStartProgress() {
		return startProgress;
	}

	public float getStartWidth() {
		return viewWidth/100f*getStartProgress();
	}

	/**
	 * Returning false leaves the message to the Handler's own handling after the redraw is
	 * requested.
	 */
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
		
		float viewCenterY = (float) viewHeight / 2;
		float startWidth = (float) viewWidth/100*startProgress;
		// Current progress is measured from the start, so with width 400, start 25 and current 50
		// the active bars run up to x = 100 + 200 = 300.
		float currentWidth = (float) viewWidth/100*currentProgress + startWidth;
		float endWidth = (float) viewWidth/100*endProgress;
		
		// x 既是绘制的横坐标，也是波形高度数组的下标
		for (int x = 0; x < viewWidth; ) {
			paint.setColor(normalColor);
			float barHalfHeight = barHeights[x] / 2;
			
			// 动态的绘制开始位置与结束位置之间的波形图。
			if (playing && x>=startWidth && x<=endWidth) {
				// The jitter bound is half the gap between the bar top and the center line: with
				// height 200 and a 100 px bar, (100 - 50) / 2 = 25. Random.nextInt throws if this
				// bound is 0, which can happen when the view is under about 16 px tall.
				int nextInt = (int) ((viewCenterY - barHalfHeight) / 2);
				if (x % 2 == 0) {
					// 偶数位置随机缩短波形高度
					barHalfHeight -= random.nextInt(nextInt);
				} else {
					// 奇数位置随机增加波形高度
					barHalfHeight += random.nextInt(nextInt);
				}
			}
			
			float startY = viewCenterY - barHalfHeight;
			float stopY = viewCenterY + barHalfHeight;
			canvas.drawLine(x, startY, x, stopY, paint);
			
			// 绘制当前的播放进度
			if (x>=startWidth && x<=currentWidth && x<=endWidth) {
				paint.setColor(activeColor);
				canvas.drawLine(x, startY, x, stopY, paint);
			}
			
			// 计算下一个所需绘制的位置
			int position = (int) (x + (barStrokeWidth + barSpacing));
			// The step is stroke width plus spacing, truncated to int. At density 2 that is 4 + 4
			// = 8 px, so only every eighth height is used.
			x = position;
		}
	}

	/**
	 * Keeps the previous width or height when a mode is UNSPECIFIED, then regenerates the heights,
	 * so bar shapes change on each measure pass.
	 */
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // 根据具体的模式动态的获取当前View的宽高
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
        	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
        	viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        
        // 根据View的宽度的具体像素点数量，生成每个位置的波形高度。
        generateBarHeights();
    }
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the periodic update task scheduled in initView.
		timer.cancel();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * An equal value returns early, and any other is clamped to 0..100. The view redraws at once
	 * only when not playing.
	 */
	public void setCurrentProgress(int progress) {
		if (this.currentProgress == progress) {
			return;
		}
		this.currentProgress = progress;
		if (currentProgress > 100) {
			currentProgress = 100;
		} else if (currentProgress < 0) {
			currentProgress = 0;
		}
		if (!playing) {
			invalidate();
		}
	}

	/**
	 * Only the upper bound is clamped here, and a negative end leaves no bar in the jittered or
	 * active ranges.
	 */
	public void setEndProgress(int endProgress) {
		this.endProgress = endProgress;
		if (this.endProgress > 100) {
			this.endProgress = 100;
		}
		if (!playing) {
			invalidate();
		}
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setStartProgress(int earliestPosition) {
		this.startProgress = earliestPosition;
		if (this.startProgress > 100) {
			this.startProgress = 100;
		} else if (this.startProgress < 0) {
			this.startProgress = 0;
		}
		if (!playing) {
			invalidate();
		}
	}

	public final void initView() {
		normalColor = getResources().getColor(R.color.audio_normal_color);
		activeColor = getResources().getColor(R.color.audio_active_color);
		
		barStrokeWidth = dpToPx(2f);
		barSpacing = dpToPx(2f);
		
		paint = new Paint();
		paint.setColor(activeColor);
		paint.setStrokeWidth(barStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		
		// Starts immediately, then repeats every 200 ms until onDetachedFromWindow cancels it.
		timer = new Timer();
		SpectrumUpdateTask updateTask = new SpectrumUpdateTask(this);
		timer.schedule(updateTask, 0, 200);
		
		// Handler(this) binds to the constructing thread's Looper, so message 1 invalidates on
		// that thread.
		handler = new Handler(this);
		random = new Random();
	}
	
	/**
	 * 根据View的宽度的具体像素点数量，为每个位置生成随机的波形高度
	 */
	public final void generateBarHeights() {
        barHeights = new float[viewWidth];
        
        Random random = new Random();
        // 高度的四分之三
        int maxHeight = viewHeight / 4 * 3;
        // With height 200, maxHeight is 50 * 3 = 150 and minHeight is 75, so each bar is 75 to 150
        // px tall. A height of 0 gives all-zero bars.
        int minHeight = maxHeight / 2;

        for (int i = 0; i < barHeights.length; i++) {
            // minHeight 到 maxHeight 之间的随机数
            int nextInt = random.nextInt(maxHeight - minHeight + 1) + minHeight;
            barHeights[i] = (float) nextInt;
        }
    }

	/**
     * 将 dp 转换为 px
     */
    public final int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 2 dp at density 2.625 gives 5.25 + 0.5 =
        // 5.75, which becomes 5 px.
        return (int) (dp * scale + 0.5f);
    }

	/**
	 * Each constructor calls initView, so the colors, paint, timer and handler exist before the
	 * first measure or draw.
	 */
	public AudioSpectrumView(Context context) {
		super(context);
		initView();
	}
	
	public AudioSpectrumView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}
	
	public AudioSpectrumView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initView();
	}
}
