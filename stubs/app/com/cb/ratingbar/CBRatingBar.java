package com.cb.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * CBRatingBar 的替身：普通View（应用只找到它，不调用它的方法）
 */
public class CBRatingBar extends View {

    public CBRatingBar(Context context) {
        super(context);
    }

    public CBRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
