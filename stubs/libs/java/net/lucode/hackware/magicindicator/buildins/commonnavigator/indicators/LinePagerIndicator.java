// Stand-in for MagicIndicator (net.lucode.hackware, not served by a registry): a line under the selected title that follows the paging.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** the line as wide as the title's text; in any other mode as wide as the title's cell */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode;
    private float mLineHeight;
    private int[] mColors = {0xFF000000};
    private int mPosition;
    private float mPositionOffset;
    private List<View> mTitles;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = dp(3);
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    /** in dp */
    public void setLineHeight(float lineHeight) {
        // The library's setLineHeight takes pixels and stores them as given, without this dp
        // conversion.
        mLineHeight = dp(lineHeight);
        invalidate();
    }

    /** one colour, or one per title */
    public void setColors(int... colors) {
        mColors = colors;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, List<View> titles) {
        mPosition = position;
        mPositionOffset = positionOffset;
        mTitles = titles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mPosition < 0 || mPosition >= mTitles.size()) {
            return;
        }
        int next = Math.min(mPosition + 1, mTitles.size() - 1);
        float[] from = edges(mTitles.get(mPosition));
        float[] to = edges(mTitles.get(next));
        float left = from[0] + (to[0] - from[0]) * mPositionOffset;
        float right = from[1] + (to[1] - from[1]) * mPositionOffset;
        // Switches colour at the halfway point, where the library blends the two colours through
        // the offset.
        mPaint.setColor(mColors[(mPositionOffset < 0.5f ? mPosition : next) % mColors.length]);
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
    }

    private float[] edges(View title) {
        // Every mode other than MODE_WRAP_CONTENT takes the cell's edges, so the library's
        // MODE_EXACTLY fixed line width is not kept.
        if (mMode == MODE_WRAP_CONTENT && title instanceof IPagerTitleView) {
            float centre = (title.getLeft() + title.getRight()) / 2f;
            float half = ((IPagerTitleView) title).getContentWidth() / 2f;
            return new float[]{centre - half, centre + half};
        }
        return new float[]{title.getLeft(), title.getRight()};
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
