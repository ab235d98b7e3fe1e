package com.Telvetra.driver;

import android.widget.TextView;

/**
 * Opened by the location service when the driver is logged out; shows the server's message.
 */
public class UserLoginAct extends MainActivity {

    @Override
    public int setLayout() {
        return R.layout.plain_screen;
    }

    @Override
    public void Initialize() {
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.title_login);
        String message = getIntent().getStringExtra("alert_message");
        if (message != null)
            alert_view(this, getString(R.string.message), message, getString(R.string.ok), "");
    }
}
