package ch.ielse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwitchView 的替身：开关View，点一下切换开关状态，再调用应用设的点击监听（不画开关）
 */
public class SwitchView extends View {
    private boolean opened;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOpened(!opened);
        return super.performClick();
    }
}
