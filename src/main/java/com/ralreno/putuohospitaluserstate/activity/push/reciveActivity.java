/*
 * Shows the activity_recive layout and then hands this activity to the ActivityHolder singleton
 * through setActivity, after the content view is set.
 */
package com.ralreno.putuohospitaluserstate.activity.push;

import android.app.Activity;
import android.os.Bundle;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.util.ActivityHolder;

public class reciveActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recive);

        ActivityHolder.getInstance().setActivity(this);

    }
}
