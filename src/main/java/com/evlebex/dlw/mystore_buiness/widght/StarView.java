/*
 * Draws a row of five five-pointed stars and fills the first mCurrentChoose of them with a
 * highlight colour and the rest with grey. onMeasure asks for a height of 16dp plus padding. It
 * asks for enough width for five stars plus four gaps of a quarter star each. onDraw recomputes
 * the star size from the real bounds, so the row fits whichever of width or height is tighter.
 * setCurrentChoose clamps the count and triggers a redraw.
 */
package com.evlebex.dlw.mystore_buiness.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars in a row; setCurrentChoose(n) lights the first n (a store's rating).
 */
public class StarView extends View {

    private static final int STARS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mCurrentChoose;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCurrentChoose(int currentChoose) {
        // The count is clamped to 0..5, so 7 becomes 5 and -2 becomes 0; onDraw's i <
        // mCurrentChoose then lights between none and all of the stars.
        mCurrentChoose = Math.max(0, Math.min(STARS, currentChoose));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 the star is 32px; with no padding and an unspecified spec,
        // height is 32 and width is 32*5 + 8*4 = 192.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int star = height - getPaddingTop() - getPaddingBottom();
        int width = resolveSize(star * STARS + star / 4 * (STARS - 1) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The divisor is 5 + 4/4 = 6 star widths, since four quarter-star gaps add one star; a
        // 192px wide view gives size 32.
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
                (getWidth() - getPaddingLeft() - getPaddingRight()) / (STARS + (STARS - 1) / 4f));
        if (size <= 0) {
            return;
        }
        float outer = size / 2;
        // The inner radius is 0.4 of the outer one, which sets how deep the notches between points
        // go.
        float inner = outer * 0.4f;
        float cy = getPaddingTop() + outer;
        for (int i = 0; i < STARS; i++) {
            // Centres are 1.25 sizes apart (one star plus a quarter-star gap), so the fifth star
            // ends at 4*1.25*size + size = 6 sizes, matching the divisor above.
            float cx = getPaddingLeft() + outer + i * size * 1.25f;
            mPath.reset();
            // Ten vertices alternate between the outer and inner radius, 36 degrees apart; the
            // start at -90 degrees puts the first point straight up, because canvas y grows
            // downward.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            // Stars with index below mCurrentChoose are lit, so setCurrentChoose(3) fills indices
            // 0, 1 and 2.
            mPaint.setColor(i < mCurrentChoose ? Color.parseColor("#FFB400") : Color.parseColor("#DDDDDD"));
            canvas.drawPath(mPath, mPaint);
        }
    }
}
