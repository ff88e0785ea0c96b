package com.codbking.widget;

import java.util.Date;

/**
 * PickTime OnSureLisener 的替身：点确定时得到所选的时间
 */
public interface OnSureLisener {
    void onSure(Date date);
}
