package com.codbking.widget;

import java.util.Date;

/**
 * PickTime OnChangeLisener 的替身：所选时间每次改变时回调
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
