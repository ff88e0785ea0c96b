/*
 * Changes only the clip shape of RoundImageView, from a circle to an oval.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 椭圆图片：按控件内切椭圆裁剪（宽高相等时为圆）
 */
public class ZQImageViewRoundOval extends RoundImageView {

    public ZQImageViewRoundOval(Context context) {
        super(context);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addClipShape(Path path, int width, int height) {
        // Example: 200x100 keeps the whole 200-wide, 100-high ellipse, where the parent would clip
        // to a 100-wide circle.
        path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
    }
}
