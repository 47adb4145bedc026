// Stand-in for the MaterialScrollBar library, which no registry serves: a thin fast scroll bar
// whose thumb follows the RecyclerView's scroll position and can be dragged to scroll it.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MaterialScrollBar extends View {

    private final RecyclerView mRecyclerView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumb = new RectF();
    private final float mDensity;
    private boolean mHidden;

    public MaterialScrollBar(Context context, RecyclerView recyclerView) {
        super(context);
        mRecyclerView = recyclerView;
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(0xAA757575);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    public void setScrollBarHidden(boolean hidden) {
        mHidden = hidden;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (20 * mDensity), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int range = mRecyclerView.computeVerticalScrollRange();
        int extent = mRecyclerView.computeVerticalScrollExtent();
        if (mHidden || range <= extent) return;
        float thumbHeight = Math.max(40 * mDensity, getHeight() * (float) extent / range);
        float top = (getHeight() - thumbHeight) * mRecyclerView.computeVerticalScrollOffset() / (range - extent);
        mThumb.set(getWidth() - 8 * mDensity, top, getWidth() - 2 * mDensity, top + thumbHeight);
        canvas.drawRoundRect(mThumb, 3 * mDensity, 3 * mDensity, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (mHidden || adapter == null || adapter.getItemCount() == 0 || getHeight() == 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            mRecyclerView.scrollToPosition(Math.round(fraction * (adapter.getItemCount() - 1)));
            invalidate();
        }
        return true;
    }
}
