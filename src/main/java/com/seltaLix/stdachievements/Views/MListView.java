/*
 * A ListView that is always measured to the full height of all its rows, whatever height
 * constraint its parent gives.
 */
package com.seltaLix.stdachievements.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MListView extends ListView {

    public MListView(final Context context) {
        super(context);
    }

    public MListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // With AT_MOST and a very large size, ListView measures its rows and takes their total
        // height. Shifting right by 2 keeps the size within the bits a MeasureSpec has for size,
        // since its top two bits hold the mode.
        final int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
