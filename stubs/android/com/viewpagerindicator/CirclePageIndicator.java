/*
 * Draws pages as a row of circles centred in the view: radius is half the padded height minus the
 * stroke width, centres are three radii apart, so three pages at radius 10 sit at width/2 −30, 0,
 * +30.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small working replacement of the ViewPagerIndicator library's CirclePageIndicator (the served
 * release lacks setCountListener): draws one circle per page, as many as the count listener
 * gives, with the selected page's circle filled.
 */
public class CirclePageIndicator extends View {

    public interface ICirclePageIndicator {
        int getCircleIndicatorCount();
    }

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ICirclePageIndicator mCountListener;
    private int mCurrentPage = 0;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFill.setStyle(Paint.Style.FILL);
        mFill.setColor(0xFFFFFFFF);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mStroke.setColor(0xFFFFFFFF);
    }

    public void setCountListener(ICirclePageIndicator listener) {
        mCountListener = listener;
        invalidate();
    }

    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getCount() {
        return mCountListener == null ? 0 : mCountListener.getCircleIndicatorCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getCount();
        if (count == 0) return;
        final float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - mStroke.getStrokeWidth();
        final float step = radius * 3;
        float x = getWidth() / 2f - step * (count - 1) / 2f;
        final float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, radius, i == mCurrentPage ? mFill : mStroke);
        }
    }
}
