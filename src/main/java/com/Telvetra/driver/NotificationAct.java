package com.Telvetra.driver;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by the location service when a trip is offered; its "message" extra is the server's
 * whole reply, whose message is shown.
 */
public class NotificationAct extends MainActivity {

    @Override
    public int setLayout() {
        return R.layout.plain_screen;
    }

    @Override
    public void Initialize() {
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.title_notification);
        try {
            JSONObject reply = new JSONObject(getIntent().getStringExtra("message"));
            alert_view(this, getString(R.string.message), reply.getString("message"), getString(R.string.ok), "");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
