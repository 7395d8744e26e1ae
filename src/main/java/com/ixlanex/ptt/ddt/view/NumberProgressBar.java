/*
 * Draws a progress bar as three pieces on one horizontal centre line: a reached bar from the left
 * padding, the percentage text, and an unreached bar up to the right padding. Colours, bar
 * heights, text size, gap, text visibility, max and progress come from styled attributes over dp
 * and sp defaults set in the constructor. The three paints are set up once from them at the end of
 * the constructor. setMax and setProgress ignore out-of-range values and redraw on a change.
 */
package com.ixlanex.ptt.ddt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixlanex.ptt.ddt.R;

/**
 * A horizontal progress bar: the reached part, the percentage text, then the unreached part.
 */
public class NumberProgressBar extends View {
    private int mMax = 100;
    private int mProgress = 0;

    private int mReachedColor = Color.rgb(66, 145, 241);
    private int mUnreachedColor = Color.rgb(204, 204, 204);
    private int mTextColor = Color.rgb(66, 145, 241);
    private float mReachedHeight;
    private float mUnreachedHeight;
    private float mTextSize;
    private float mTextOffset;
    private boolean mTextVisible = true;

    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mReachedHeight = dp2px(1.5f);
        mUnreachedHeight = dp2px(1.0f);
        // 10 sp, so the text scales with the user's font size setting.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        mTextOffset = dp2px(3.0f);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
        mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, mReachedColor);
        mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, mUnreachedColor);
        mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, mTextColor);
        mReachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, mReachedHeight);
        mUnreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, mUnreachedHeight);
        mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, mTextSize);
        mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, mTextOffset);
        // 0 = visible, 1 = invisible
        mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
        // Max is set before progress so the progress attribute is checked against the new max; a
        // progress above it is ignored and stays 0.
        setMax(a.getInt(R.styleable.NumberProgressBar_progress_max, mMax));
        setProgress(a.getInt(R.styleable.NumberProgressBar_progress_current, mProgress));
        a.recycle();

        mReachedPaint.setColor(mReachedColor);
        mUnreachedPaint.setColor(mUnreachedColor);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the tallest of the text line, when visible, and the two bars, plus vertical
        // padding; width follows the measure spec.
        float content = Math.max(mTextVisible ? mTextPaint.descent() - mTextPaint.ascent() : 0,
                Math.max(mReachedHeight, mUnreachedHeight));
        int height = (int) content + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2.0f;
        // Integer percent, rounded down: progress 33 of max 200 gives 3300 / 200 = 16, so "16%".
        String text = mProgress * 100 / mMax + "%";
        float textWidth = mTextVisible ? mTextPaint.measureText(text) : 0;
        // Hidden text also removes both gaps, so the two bars meet.
        float offset = mTextVisible ? mTextOffset : 0;

        // The text follows the end of the reached bar and stops at the right edge.
        float reachedEnd = left + (right - left) * mProgress / mMax - offset;
        float textStart = reachedEnd + offset;
        // Example, 200 px wide, no padding, 3 px gap, 20 px text: at 50 of 100 the reached bar
        // ends at 97, the text starts at 100 and the unreached bar at 123; at 100 the text would
        // end at 220, so it moves back to 180, the reached bar ends at 177 and no unreached bar is
        // drawn.
        if (textStart + textWidth > right) {
            textStart = right - textWidth;
            reachedEnd = textStart - offset;
        }
        // Near 0 progress the reached end lies at or before the left edge, and the reached bar is
        // skipped.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - mReachedHeight / 2, reachedEnd, centerY + mReachedHeight / 2, mReachedPaint);
        }
        float unreachedStart = textStart + textWidth + offset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - mUnreachedHeight / 2, right, centerY + mUnreachedHeight / 2,
                    mUnreachedPaint);
        }
        if (mTextVisible) {
            // ascent is negative, so subtracting half of descent + ascent lowers the baseline
            // until the glyphs are centred on centerY.
            canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    /**
     * Zero or negative values are ignored, which keeps mMax above 0 for the divisions in onDraw.
     */
    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    /**
     * Values outside 0..max are ignored.
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= mMax) {
            mProgress = progress;
            invalidate();
        }
    }
}
