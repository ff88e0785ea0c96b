/*
 * ImageView that clips its own drawing to a shape built by addClipShape, a circle here and
 * overridable by subclasses; the path is rebuilt on each draw from the current size.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（如头像）：按控件内切圆裁剪后再画
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        addClipShape(clipPath, getWidth(), getHeight());
        // save and restore keep the clip from reaching anything drawn after the image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * 裁剪形状：居中的圆
     */
    protected void addClipShape(Path path, int width, int height) {
        // Example: 200x100 gives a circle centred at (100, 50) with radius 50.
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }
}
