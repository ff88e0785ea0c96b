/*
 * Passes everything to Mydialog and only reroutes setTitle into Mydialog's own title text;
 * Callback is an alias type so callers need not name Mydialog's listener.
 */
package com.ralreno.relyAndTool.widget;

import android.content.Context;

/**
 * 提示框（如在别处登录、密码已修改）：标题、内容、确认和取消，布局同Mydialog
 */
public class ElsePlaceLogindialog extends Mydialog {

    public ElsePlaceLogindialog(Context context, int themeResId, String contentText, Callback callback) {
        super(context, themeResId, contentText, callback);
    }

    /**
     * 标题显示在布局的标题栏里，须在show()之前设置
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(String.valueOf(title));
    }

    /**
     * 按钮回调：onButtonClick(dialog, true)为确认，false为取消（取消后对话框自行关闭）
     */
    public interface Callback extends Mydialog.OnButtonClickListener {
    }
}
