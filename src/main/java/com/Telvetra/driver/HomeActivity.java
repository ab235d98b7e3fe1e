/*
 * Shows a driver's home dashboard with trip statistics, current location and an on/off shift
 * switch, plus links to the trip, profile, jobs and settlement screens and a language picker. On
 * setup it fills the statistics from a cached JSON session value, then asks the server for fresh
 * ones through requestStatisticsApi, whose reply saves shift_status and redraws the labels through
 * settingValues. Toggling the switch sends the requested state through RequestingCheckBox, and its
 * reply decides the switch look, the saved shift_status and whether the NonActivity service is
 * started or stopped. A Handler loop copies the saved location into its label while the screen is
 * shown, started in onResume and cancelled in onStop and onDestroy.
 */
package com.Telvetra.driver;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.interfaces.APIResult;
import com.Telvetra.driver.service.APIService_Volley_JSON;
import com.Telvetra.driver.service.LocationUpdate;
import com.Telvetra.driver.service.NonActivity;
import com.Telvetra.driver.service.NotificationService;
import com.Telvetra.driver.utils.FontHelper;
import com.Telvetra.driver.utils.SessionSave;

import java.util.Locale;

import org.json.JSONObject;

public class HomeActivity extends MainActivity implements View.OnClickListener {
    /**
     * Shift switch; its checked state, background and the ontxt label are kept in step through
     * checkChange.
     */
    private CheckBox chkShift;
    /**
     * Armed by the first back press and cleared 2000 ms later, so only a second press inside that
     * window leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private TextView txtTrackTrip, txtProfile, txtMyJobs, txtTotalJobs, txtRejected,
            txtTimeDriven, txtTotalEarnings, txtCurrentLocation, txtcancelled, txttotearning, txttottrip;
    private String strTotalJobs = "", strRejected = "", strTimeDriven = "", strTotalEarnings = "",
            strCancelled = "", strTotalTrip, strTodayEarnings = "";
    NonActivity nonActivity = new NonActivity();
    /**
     * Last shift state sent to the server, "IN" or "OUT"; the reply handler reads it to reapply
     * that state on failure or an unknown status.
     */
    String checked = "OUT";
    private Bundle alert_bundle = new Bundle();
    private String alert_msg;
    private TextView ontxt;
    private Dialog mlangDialog;
    /**
     * The only message code the location Handler sends or removes, so
     * removeMessages(REFRESH_LOCATION) cancels the whole loop.
     */
    private static final int REFRESH_LOCATION = 1;

    /**
     * Delay in milliseconds between location label refreshes.
     */
    private static final int TIME_TO_WAIT = 4000;
    public Handler regularHandler;
    Runnable r;

    ImageView mImgSettlement;
    LinearLayout mLlreceiverinfo;

    @Override
    public int setLayout() {
        // setLocale runs before the layout id is returned, so the layout is inflated after it.
        setLocale();
        return R.layout.home_layout;
    }

    @Override
    public void Initialize() {
        try {
            // Registers this screen in the shared activity list kept by CommonData.
            CommonData.mActivitylist.add(HomeActivity.this);
            System.err.println("oncreate called");
            // An "alert_message" extra, when present and non-empty, is shown once as a dialog;
            // language_settings strips it before a restart so it is not shown again.
            alert_bundle = getIntent().getExtras();
            if (alert_bundle != null) {
                alert_msg = alert_bundle.getString("alert_message");
                System.err.println("oncreate called....." + alert_msg);

            }
            if (alert_msg != null && alert_msg.length() != 0) {
                alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + alert_msg, "" + getResources().getString(R.string.ok), "");
            }

            // Publishes this screen as the shared context and current activity name in CommonData.
            CommonData.sContext = HomeActivity.this;
            CommonData.current_act = "HomeActivity";
            CommonData.checkGps(this);
            // Stops the NonActivity service first; settingValues starts it again only when the
            // saved shift_status is "IN".
            nonActivity.stopServicefromNonActivity(HomeActivity.this);
            FontHelper.applyFont(this, findViewById(R.id.id_home));
            chkShift = (CheckBox) findViewById(R.id.chkshift);
            txtTrackTrip = (TextView) findViewById(R.id.txttracktrip);
            txtProfile = (TextView) findViewById(R.id.txtprofile);
            txtMyJobs = (TextView) findViewById(R.id.txtmyjob);
            txtTotalJobs = (TextView) findViewById(R.id.txtjobs);
            txtRejected = (TextView) findViewById(R.id.txtrejected);
            txtTimeDriven = (TextView) findViewById(R.id.txttimedriven);
            txtTotalEarnings = (TextView) findViewById(R.id.totalearnings);
            txtcancelled = (TextView) findViewById(R.id.txtcancelled);
            txttotearning = (TextView) findViewById(R.id.txttotearning);
            txttottrip = (TextView) findViewById(R.id.txttottrip);


            txtCurrentLocation = (TextView) findViewById(R.id.currentlocation);
            ontxt = (TextView) findViewById(R.id.ontxt);

            mImgSettlement = (ImageView) findViewById(R.id.settlement);

            findViewById(R.id.headerlogo).setVisibility(View.VISIBLE);

            txtTrackTrip.setOnClickListener(HomeActivity.this);
            txtProfile.setOnClickListener(HomeActivity.this);
            txtMyJobs.setOnClickListener(HomeActivity.this);
            chkShift.setOnClickListener(HomeActivity.this);
            // Starts the location and notification services each time this setup runs.
            Intent locationService = new Intent(HomeActivity.this, LocationUpdate.class);
            startService(new Intent(locationService));
            Intent notifyIntent = new Intent(HomeActivity.this, NotificationService.class);
            startService(notifyIntent);

            mImgSettlement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(HomeActivity.this, Settlement.class);
                    startActivity(mIntent);
                }
            });

            // Fills the labels from the cached driver_statistics JSON straight away, before the
            // server reply; a missing key or non-numeric earnings value throws, is caught here,
            // and leaves the labels partly filled.
            try {
                if (!SessionSave.getSession("driver_statistics", HomeActivity.this).equals("")) {
                    JSONObject jsonDriverObject = new JSONObject(SessionSave.getSession("driver_statistics", HomeActivity.this));
                    strTotalJobs = jsonDriverObject.getString("completed_trip");
                    strTotalEarnings = jsonDriverObject.getString("total_earnings");

                    System.out.println("convert" + Uri.encode(strTotalEarnings));
                    strRejected = jsonDriverObject.getString("overall_rejected_trips");
                    strTimeDriven = jsonDriverObject.getString("time_driven");
                    strCancelled = jsonDriverObject.getString("cancelled_trips");
                    strTodayEarnings = jsonDriverObject.getString("today_earnings");
                    strTotalTrip = jsonDriverObject.getString("total_trip");
                    settingValues();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(getResources().getColor(R.color.colorprimary));
            }
            // The constructor sends the statistics request itself; the instance lives on as the
            // task's result callback.
            new requestStatisticsApi();
            // Refreshes the current location label every TIME_TO_WAIT ms
            regularHandler = new Handler(new Handler.Callback() {


                @Override
                public boolean handleMessage(Message msg) {
                    // The message re-posts itself before touching the label, so the refresh keeps
                    // running every TIME_TO_WAIT ms until removeMessages(REFRESH_LOCATION) in onStop or
                    // onDestroy cancels the pending one. Moving this below a line that can throw
                    // would end the loop after one pass.
                    regularHandler.sendEmptyMessageDelayed(REFRESH_LOCATION, TIME_TO_WAIT);
                    if (SessionSave.getSession("Driver_locations_home", HomeActivity.this).equals("")) {
                        txtCurrentLocation.setText("" + getResources().getString(R.string.locating_you));
                    } else {
                        txtCurrentLocation.setText("" + SessionSave.getSession("Driver_locations_home", HomeActivity.this));
                    }
                    return true;
                }
            });

            // With no saved trip_id, any still-open OngoingAct screen is finished.
            if (SessionSave.getSession("trip_id", HomeActivity.this).equals("")&&OngoingAct.activity!=null){
                OngoingAct.activity.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clears the saved "speedwaiting" value each time the screen resumes.
            SessionSave.saveSession("speedwaiting", "", HomeActivity.this);
            // Starts the location refresh loop; onStop removes it, so it only runs between
            // onResume and onStop.
            regularHandler.sendEmptyMessageDelayed(REFRESH_LOCATION, TIME_TO_WAIT);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Cancels any pending refresh message so the Handler does not touch this screen's
            // views after destruction.
            regularHandler.removeMessages(REFRESH_LOCATION);
            CommonData.stopRunnable();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the language dialog if open, so it is not left attached when the screen stops.
        CommonData.closeDialog(mlangDialog);
        try {
            regularHandler.removeMessages(REFRESH_LOCATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Second press within 2000 ms: launches the home screen as a new task, then lets the
        // default back handling finish this one.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            super.onBackPressed();
            return;
        }

        // First press only arms the flag and shows a hint toast.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "" + getResources().getString(R.string.please_click_back_again_exit), Toast.LENGTH_SHORT).show();

        // Disarms the flag after 2000 ms, so a later press starts over as a first press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkshift:
                // Blocks further taps until the request ends; every path in RequestingCheckBox
                // sets it clickable again.
                chkShift.setClickable(false);
                // The CheckBox has already toggled itself by now, so the request reads the new
                // state as the one to ask for.
                new RequestingCheckBox();
                break;
            case R.id.txttracktrip:
                showLoading(HomeActivity.this);
                // A saved trip_id opens the ongoing trip screen; otherwise the status screen
                // opens.
                if (!SessionSave.getSession("trip_id", HomeActivity.this).equals("")) {
                    Intent intent = new Intent(HomeActivity.this, OngoingAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, MyStatus.class);
                    startActivity(intent);
                }
                break;
            case R.id.txtprofile:
                showLoading(HomeActivity.this);
                Intent intent = new Intent(HomeActivity.this, MeAct.class);
                startActivity(intent);
                break;
            case R.id.txtmyjob:
                showLoading(HomeActivity.this);
                Intent intentJobsAct = new Intent(HomeActivity.this, JobsAct.class);
                startActivity(intentJobsAct);
                break;
        }
    }


    /**
     * Sends a shift change to the server and applies the reply; the constructor sends, getResult
     * handles the answer.
     */
    private class RequestingCheckBox implements APIResult {
        public RequestingCheckBox() {

            try {

                // Example: a box that just turned checked sends shiftstatus "IN"; one that turned
                // unchecked sends "OUT".
                if (chkShift.isChecked()) {
                    checked = "IN";
                } else {
                    checked = "OUT";
                }
                JSONObject j = new JSONObject();
                j.put("driver_id", SessionSave.getSession("Id", HomeActivity.this));
                j.put("shiftstatus", checked);
                String requestingUrl = "type=driver_shift";
                // Offline, nothing is sent; the switch is re-enabled and checkChange redraws the
                // label and background to match the requested state.
                if (isOnline()) {
                    APIService_Volley_JSON task = new APIService_Volley_JSON(HomeActivity.this, RequestingCheckBox.this, j, false);
                    task.execute(requestingUrl);
                } else {
                    chkShift.setClickable(true);
                    alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.check_net_connection), "" + getResources().getString(R.string.ok), "");
                    if (checked.equals("IN")) {
                        chkShift.setChecked(true);
                        checkChange(true);
                    } else {
                        chkShift.setChecked(false);
                        checkChange(false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            try {
                // On success the switch is re-enabled first, before the status checks that may
                // throw.
                if (isSuccess) {
                    chkShift.setClickable(true);

                    System.out.println("shiftstatus---" + result);

                    JSONObject object = new JSONObject(result);
                    // Status 1 means the shift is on: the switch shows on, shift_status is saved
                    // as "IN" and the NonActivity service starts.
                    if (object.getInt("status") == 1) {
                        alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + object.getString("message"), "" + getResources().getString(R.string.ok), "");
                        chkShift.setChecked(true);
                        checkChange(true);
                        SessionSave.saveSession("shift_status", "IN", HomeActivity.this);
                        nonActivity.startServicefromNonActivity(HomeActivity.this);
                    } else if (object.getInt("status") == 2) {
                        alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + object.getString("message"), "" + getResources().getString(R.string.ok), "");
                        chkShift.setChecked(false);
                        checkChange(false);
                        SessionSave.saveSession("shift_status", "OUT", HomeActivity.this);
                        nonActivity.stopServicefromNonActivity(HomeActivity.this);
                    } else if (object.getInt("status") == -4) {
                        alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + object.getString("message"), "" + getResources().getString(R.string.ok), "");
                        chkShift.setChecked(true);
                        checkChange(true);
                    } else {
                        alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + object.getString("message"), "" + getResources().getString(R.string.ok), "");
                        if (checked.equals("IN")) {
                            chkShift.setChecked(true);
                            checkChange(true);
                        } else {
                            chkShift.setChecked(false);
                            checkChange(false);
                        }
                    }
                } else {
                    // Failure shows the returned text as a toast through runOnUiThread, then
                    // re-enables the switch and reapplies the requested state.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShowToast(HomeActivity.this, result);
                        }
                    });
                    chkShift.setClickable(true);
                    if (checked.equals("IN")) {
                        chkShift.setChecked(true);
                        checkChange(true);
                    } else {
                        chkShift.setChecked(false);
                        checkChange(false);
                    }
                }
            } catch (Exception e) {
                // A parse error or missing key lands here; the switch is re-enabled and the
                // requested state reapplied, as in the offline case.
                e.printStackTrace();
                chkShift.setClickable(true);
                alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.check_net_connection), "" + getResources().getString(R.string.ok), "");
                if (checked.equals("IN")) {
                    chkShift.setChecked(true);
                    checkChange(true);
                } else {
                    chkShift.setChecked(false);
                    checkChange(false);
                }
            }


        }


    }


    /**
     * Draws the switch as on or off: moves ontxt to the right edge with an 8 pixel right margin
     * when on, or to the left edge with an 8 pixel left margin when off, and sets
     * CommonData.shiftout to the opposite of b.
     */
    public void checkChange(boolean b) {
        if (b) {
            ontxt.setText(getString(R.string.ontxt));
            // New layout params replace the old ones, so only the width, height, gravity and
            // margins set here apply.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER;
            params.setMargins(0, 0, 8, 0);
            ontxt.setLayoutParams(params);
            CommonData.shiftout = false;
            chkShift.setBackgroundResource(R.drawable.on_btn);
        } else {
            ontxt.setText(getString(R.string.offtxt));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.LEFT | Gravity.CENTER;
            params.setMargins(8, 0, 0, 0);
            ontxt.setLayoutParams(params);
            CommonData.shiftout = true;
            chkShift.setBackgroundResource(R.drawable.off_btn);
        }
    }

    /**
     * Opens a dialog of seven language rows; each row saves a language and country code pair and
     * restarts the screen, unless that language is already saved.
     */
    public void language_settings(View v) {


        View view = View.inflate(HomeActivity.this,
                R.layout.lang_list, null);
        mlangDialog = new Dialog(HomeActivity.this,
                R.style.dialogwinddow);
        mlangDialog.setContentView(view);
        FontHelper.applyFont(this, mlangDialog.findViewById(R.id.id_lang));
        mlangDialog.setCancelable(true);
        mlangDialog.show();

        LinearLayout lay_fav_res1 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res1);
        LinearLayout lay_fav_res2 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res2);
        LinearLayout lay_fav_res3 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res3);
        LinearLayout lay_fav_res4 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res4);
        LinearLayout lay_fav_res5 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res5);
        LinearLayout lay_fav_res6 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res6);
        LinearLayout lay_fav_res7 = (LinearLayout) mlangDialog
                .findViewById(R.id.lay_fav_res7);

        // RefreshAct restarts with this same intent, so removing the extra here stops the startup
        // alert from appearing again after a language change.
        getIntent().removeExtra("alert_message");

        // Row 1 sets "en" with "en_GB"; rows 2 to 7 follow the same pattern for tr, ar, ru, de, fr
        // and es.
        lay_fav_res1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picking the language already saved only closes the dialog, avoiding a needless
                // restart.
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("en")) {
                    SessionSave.saveSession("Lang", "en", HomeActivity.this);
                    SessionSave.saveSession("Lang_Country", "en_GB", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();
                }

            }
        });

        lay_fav_res2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("tr")) {

                    SessionSave.saveSession("Lang", "tr", HomeActivity.this);

                    SessionSave.saveSession("Lang_Country", "tr_TR", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();

                }

            }
        });


        lay_fav_res3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("ar")) {

                    SessionSave.saveSession("Lang", "ar", HomeActivity.this);

                    SessionSave.saveSession("Lang_Country", "ar_EG", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();

                }

            }
        });

        lay_fav_res4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("ru")) {

                    SessionSave.saveSession("Lang", "ru", HomeActivity.this);

                    SessionSave.saveSession("Lang_Country", "ru_RU", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();

                }

            }
        });

        lay_fav_res5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("de")) {

                    SessionSave.saveSession("Lang", "de", HomeActivity.this);

                    SessionSave.saveSession("Lang_Country", "de_DE", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();

                }

            }
        });

        lay_fav_res6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("fr")) {

                    SessionSave.saveSession("Lang", "fr", HomeActivity.this);

                    SessionSave.saveSession("Lang_Country", "fr_FR", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();

                }

            }
        });

        lay_fav_res7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SessionSave.getSession("Lang", HomeActivity.this).equals("es")) {

                    SessionSave.saveSession("Lang", "es", HomeActivity.this);

                    SessionSave.saveSession("Lang_Country", "es_US", HomeActivity.this);
                    mlangDialog.dismiss();

                    RefreshAct();
                } else {
                    mlangDialog.dismiss();

                }

            }
        });
    }

    /**
     * Finishes this screen and starts it again from its own intent, so a fresh instance is built
     * after a language change.
     */
    private void RefreshAct() {

        Intent intent = getIntent();
        // setFlags replaces any flags the intent already carried with these three.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    /**
     * Copies the statistics fields into their labels and applies the saved shift_status to the
     * switch and the NonActivity service.
     */
    private void settingValues() {
        txtTotalJobs.setText("" + strTotalJobs);
        txtRejected.setText("" + strRejected);
        txtTimeDriven.setText("" + strTimeDriven);
        txtcancelled.setText("" + strCancelled);
        // Locale.UK forces a dot as the decimal separator whatever language is chosen; with
        // currency "USD" and total earnings "1500", the label reads "USD 1500.00".
        txttotearning.setText(SessionSave.getSession("site_currency", HomeActivity.this) + " " + String.format(Locale.UK,"%.2f",Double.parseDouble(strTotalEarnings)));
        txttottrip.setText("" + strTotalTrip);

        // The today_earnings value goes to txtTotalEarnings, formatted the same way; a non-numeric
        // value throws here and stops the rest of this method.
        txtTotalEarnings.setText(SessionSave.getSession("site_currency", HomeActivity.this) + " " + String.format(Locale.UK,"%.2f",Double.parseDouble(strTodayEarnings)));

        txtCurrentLocation.setText(SessionSave.getSession("Driver_locations_home", HomeActivity.this));
        System.out.println("______" + SessionSave.getSession("shift_status", HomeActivity.this));
        // Only "IN" counts as on; any other saved value, including empty, shows off and stops the
        // service.
        if (SessionSave.getSession("shift_status", HomeActivity.this).equals("IN")) {

            chkShift.setChecked(true);
            checkChange(true);
            nonActivity.startServicefromNonActivity(HomeActivity.this);
        } else {
            chkShift.setChecked(false);
            checkChange(false);
            nonActivity.stopServicefromNonActivity(HomeActivity.this);
        }
    }

    /**
     * Fetches driver statistics for the saved driver Id; the constructor sends the request and
     * getResult applies the reply.
     */
    private class requestStatisticsApi implements APIResult {
        public requestStatisticsApi() {

            try {

                // The request body holds only driver_id, sent with the type "driver_statistics".
                String driverId = SessionSave.getSession("Id", HomeActivity.this);
                JSONObject j = new JSONObject();
                j.put("driver_id", driverId);
                String requestingUrl = "type=driver_statistics";
                // Offline, no request is sent and an alert asks the user to check the connection;
                // the labels keep their cached values.
                if (isOnline()) {
                    APIService_Volley_JSON task = new APIService_Volley_JSON(HomeActivity.this, requestStatisticsApi.this, j, false);
                    task.execute(requestingUrl);
                } else {
                    alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.check_internet), "" + getResources().getString(R.string.ok), "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                System.out.println("shiftstatus---check" + result);

                // Only a successful call is parsed; failure shows the returned text as a toast and
                // changes nothing else.
                if (isSuccess) {
                    JSONObject jsonObject = new JSONObject(result);
                    // All seven statistics are refreshed from "detail"; the cached
                    // driver_statistics read in Initialize is left as it is.
                    if (jsonObject.getInt("status") == 1) {
                        // A missing "detail" object or key throws, is caught below, and skips both
                        // the label update and the service start.
                        JSONObject jsonObjectDetail = jsonObject.getJSONObject("detail");

                        strRejected = jsonObjectDetail.getString("overall_rejected_trips");
                        strTimeDriven = jsonObjectDetail.getString("time_driven");
                        strTotalEarnings = jsonObjectDetail.getString("total_earnings");
                        strTotalJobs = jsonObjectDetail.getString("completed_trip");
                        strCancelled = jsonObjectDetail.getString("cancelled_trips");
                        strTodayEarnings = jsonObjectDetail.getString("today_earnings");
                        strTotalTrip = jsonObjectDetail.getString("total_trip");
                        txtcancelled.setText("" + strCancelled);
                        txttotearning.setText(SessionSave.getSession("site_currency", HomeActivity.this) + " " + String.format(Locale.UK,"%.2f",Double.parseDouble(strTotalEarnings)));
                        txttottrip.setText("" + strTotalTrip);
                        // Saves the server's shift_status before settingValues so the switch and
                        // service follow the server, not the value cached earlier.
                        SessionSave.saveSession("shift_status", jsonObjectDetail.getString("shift_status"), HomeActivity.this);
                        settingValues();
                    } else {
                        alert_view(HomeActivity.this, "" + getResources().getString(R.string.message), "" + jsonObject.getString("message"), "" + getResources().getString(R.string.ok), "");
                    }
                    // Runs on every successful reply while the saved shift_status is "IN", after
                    // settingValues has already applied shift_status, so it never undoes its stop.
                    if (SessionSave.getSession("shift_status", HomeActivity.this).equals("IN"))
                        nonActivity.startServicefromNonActivity(HomeActivity.this);

                } else {
                    // The failure text is shown through runOnUiThread; no alert or retry follows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShowToast(HomeActivity.this, result);
                        }
                    });


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
