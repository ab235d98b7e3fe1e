/*
 * Screen for the ongoing trip. Initialize stores static references to itself and to the waiting
 * button, and wires that button to start or stop the TimerRun service. It also starts a
 * once-a-second refresh that copies TimerRun.sTimer into the waiting-time label, shows any
 * non-empty alert_message extra, and builds the side menu last. onDestroy removes the refresh.
 */
package com.Telvetra.driver;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.Rallanex.driver.service.TimerRun;
import com.Telvetra.driver.data.MenuSlider;

/**
 * The ongoing trip's screen: its waiting button starts and stops TimerRun, and a label shows the
 * waiting time.
 */
public class OngoingAct extends MainActivity {

    public static OngoingAct activity;
    public static TextView WaitingTxt;
    private TextView mTxtWaitingTime;
    private final Handler mHandler = new Handler();
    private final Runnable mShowWaitingTime = new Runnable() {
        @Override
        public void run() {
            mTxtWaitingTime.setText(TimerRun.sTimer);
            // Reposts itself on the main-thread handler every 1000 ms, so the label is never more
            // than about a second behind, until onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public int setLayout() {
        return R.layout.ongoing;
    }

    @Override
    public void Initialize() {
        activity = this;
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.title_ongoing);
        WaitingTxt = (TextView) findViewById(R.id.waitingtxt);
        mTxtWaitingTime = (TextView) findViewById(R.id.waitingtime);
        WaitingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent timer = new Intent(OngoingAct.this, TimerRun.class);
                // The tag is read on each click, so whatever code sets it to "start" or "stop"
                // decides the action; any other tag, or none, does nothing.
                if ("start".equals(WaitingTxt.getTag()))
                    startService(timer);
                else if ("stop".equals(WaitingTxt.getTag()))
                    stopService(timer);
            }
        });
        mHandler.post(mShowWaitingTime);
        String alert_msg = getIntent().getStringExtra("alert_message");
        if (alert_msg != null && alert_msg.length() != 0)
            alert_view(this, getString(R.string.message), alert_msg, getString(R.string.ok), "");
        new MenuSlider(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mShowWaitingTime);
    }
}
