/*
 * Decorates a RecyclerView by painting a line in a colour parsed from a string. The line sits just
 * under each attached row except the last and is drawn over the rows, so it takes no space between
 * them.
 */
package fr.gardalia.enferdelaligue_1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line of the given colour (for example "#EEEEEE") below every row but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final float mHeight;

    public SimpleDividerItemDecoration(Context context, String color) {
        mPaint.setColor(Color.parseColor(color));
        // The line is one density-independent pixel tall but never under one pixel. Density 2.0
        // gives a 2-pixel line, and 0.75 gives 1.
        mHeight = Math.max(1, context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops before the last attached child, so n visible rows get n - 1 lines,
        // spanning the list's width inside its padding.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            float top = child.getBottom();
            canvas.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
