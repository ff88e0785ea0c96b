/*
 * A GridView that measures itself to the full height of its contents rather than to the height its
 * parent offers.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGrideView extends GridView {


    public MyGrideView(Context context) {
        super(context);
    }

    public MyGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
        // Measure with a very large AT_MOST height so every row is laid out
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec stores the mode in the top two bits, so the size is shifted right by two
            // to fit the remaining 30 bits.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec,expandSpec);
        }


}
