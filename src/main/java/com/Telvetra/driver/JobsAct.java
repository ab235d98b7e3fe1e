/*
 * Shows the plain layout with its header text set to the my_jobs string, and nothing more.
 */
package com.Telvetra.driver;

import android.widget.TextView;

public class JobsAct extends MainActivity {

    @Override
    public int setLayout() {
        return R.layout.plain_screen;
    }

    @Override
    public void Initialize() {
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.my_jobs);
    }
}
