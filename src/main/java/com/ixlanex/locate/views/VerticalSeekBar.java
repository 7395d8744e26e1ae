/*
 * Shows a standard SeekBar standing upright by swapping width and height in measuring and sizing,
 * and rotating the canvas for drawing. It handles touch itself, mapping the touch's vertical
 * position to progress, so it keeps its own listener reference to report start and stop of
 * tracking.
 */
package com.ixlanex.locate.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn rotated by -90 degrees: the maximum is at the top.
 */
public class VerticalSeekBar extends SeekBar
{
    /**
     * Kept here because onTouchEvent bypasses SeekBar's own touch handling and must call the
     * tracking callbacks directly.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The swapped sizes make the horizontal bar lay its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured size is swapped back, so the parent sees a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c)
    {
        c.rotate(-90);
        // After the -90° turn the content would sit above the view; shifting by the height brings
        // it back into bounds.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    /**
     * Also moves the thumb, which the rotated layout does not do by itself.
     */
    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        // Re-running the swapped size pass repositions the thumb for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null)
                {
                    mListener.onStartTrackingTouch(this);
                }
                // The top maps to max: with max 100, height 400 and y 100, progress is 100 - 25 =
                // 75. ProgressBar clamps values from touches outside the view.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null)
                {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed while enabled, so a drag keeps arriving here.
        return true;
    }
}
