package com.Telvetra.driver;

import android.widget.TextView;

/**
 * Opened by the location service when a trip is cancelled; shows the server's message.
 */
public class CanceltripAct extends MainActivity {

    @Override
    public int setLayout() {
        return R.layout.plain_screen;
    }

    @Override
    public void Initialize() {
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.title_cancel);
        String message = getIntent().getStringExtra("message");
        if (message != null)
            alert_view(this, getString(R.string.message), message, getString(R.string.ok), "");
    }
}
