/*
 * Common base for the app's screens: onCreate inflates the layout id that a subclass returns from
 * setLayout, and only then calls its Initialize. Subclasses call the helpers below from
 * Initialize: a one-button alert dialog, a non-cancelable progress dialog that onStop dismisses, a
 * locale switch read from the session, a network check and a short toast. mMyStatus is a single
 * static trip-state object that every screen sees.
 */
package com.Telvetra.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.data.MystatusData;
import com.Telvetra.driver.utils.FontHelper;
import com.Telvetra.driver.utils.NetworkStatus;
import com.Telvetra.driver.utils.SessionSave;

import java.util.Locale;

/**
 * Base of every screen: sets the layout that setLayout names, then calls Initialize.
 */
public abstract class MainActivity extends Activity {

    /**
     * Static, so every subclass reads and writes the same trip state, and it outlives any one
     * activity.
     */
    public static MystatusData mMyStatus = new MystatusData();
    /**
     * Holds only the latest dialog from showLoading; a second call replaces the reference, so
     * onStop closes only the newest one.
     */
    private Dialog mLoadingDialog;

    public abstract int setLayout();

    public abstract void Initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before Initialize, because subclasses call findViewById there, and it returns
        // null until a content view is set.
        setContentView(setLayout());
        Initialize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonData.closeDialog(mLoadingDialog);
    }

    /**
     * Applies the session's Lang_Country (e.g. "de_DE") to this screen's resources; empty keeps
     * the default.
     */
    public void setLocale() {
        String langCountry = SessionSave.getSession("Lang_Country", this);
        if (langCountry.equals(""))
            return;
        String[] parts = langCountry.split("_");
        // Example: "pt_BR" splits into language "pt" and country "BR"; "fr" has no underscore and
        // gives a language-only locale.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        // Copies the current configuration so only the locale changes; text already set in
        // inflated views stays as it was.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Alert with a title, a message and one button that closes it.
     */
    public void alert_view(Context mContext, String title, String message, String success_txt, String failure_txt) {
        View view = View.inflate(mContext, R.layout.alert_view, null);
        final Dialog alertDialog = new Dialog(mContext, R.style.NewDialog);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(true);
        FontHelper.applyFont(mContext, alertDialog.findViewById(R.id.alert_id));
        alertDialog.show();
        ((TextView) alertDialog.findViewById(R.id.title_text)).setText(title);
        ((TextView) alertDialog.findViewById(R.id.message_text)).setText(message);
        // The second button is hidden, so the dialog closes through the success button, back or a
        // touch outside (it is cancelable).
        alertDialog.findViewById(R.id.button_failure).setVisibility(View.GONE);
        Button button_success = (Button) alertDialog.findViewById(R.id.button_success);
        button_success.setText(success_txt);
        button_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the progress dialog while the next screen opens; onStop closes it.
     */
    public void showLoading(Context mContext) {
        mLoadingDialog = new Dialog(mContext, R.style.dialogwinddow);
        mLoadingDialog.setContentView(View.inflate(mContext, R.layout.progress_bar, null));
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    public boolean isOnline() {
        return NetworkStatus.isOnline(this);
    }

    public void ShowToast(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
