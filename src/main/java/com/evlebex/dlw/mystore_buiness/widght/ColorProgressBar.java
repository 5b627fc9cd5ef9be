package com.evlebex.dlw.mystore_buiness.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin coloured progress bar (0 to max, 100 by default): the done part in red over a grey track.
 * It is a ProgressBar, so callers may treat it as one.
 */
public class ColorProgressBar extends ProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorProgressBar(Context context) {
        this(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth();
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRect(0, 0, width, getHeight(), mPaint);
        mPaint.setColor(Color.parseColor("#F94C48"));
        float done = getMax() > 0 ? (float) getProgress() / getMax() : 0;
        canvas.drawRect(0, 0, width * done, getHeight(), mPaint);
    }
}
