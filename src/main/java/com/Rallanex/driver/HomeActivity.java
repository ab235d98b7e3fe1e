package com.Rallanex.driver;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Rallanex.driver.data.CommonData;
import com.Rallanex.driver.interfaces.APIResult;
import com.Rallanex.driver.service.APIService_Volley_JSON;
import com.Rallanex.driver.service.NonActivity;
import com.Rallanex.driver.utils.FontHelper;
import com.Rallanex.driver.utils.SessionSave;

import java.util.Locale;

import org.json.JSONObject;

/**
 * HomeActivity this activity will give details of driver activity
 */

public class HomeActivity extends MainActivity implements
        View.OnClickListener {

    private boolean doubleBackToExitPressedOnce = false;
    private TextView txtTrackTrip, txtProfile, txtMyJobs,txtTotalJobs,
            txtRejected,txtTimeDriven,txtTotalEarnings, txtcancelled,ontxt,txttotearning,txttottrip,txtCurrentLocation;
    private String strTotalJobs = "";
    private String strRejected = "";
    private String strTimeDriven = "";
    private String strTotalEarnings = "";
    private String strCancelled = "";
    private String strTodayEarnings="";
    private String strTotalTrip;

    private CheckBox chkShift;
    private static final int WHAT = 1;
    public Handler regularHandler;
    /**
     * This is the interval between location label refreshes.
     */
    private static final int TIME_TO_WAIT = 4000; // In millisecond
    private Dialog mlangDialog;


    NonActivity nonactiityobj = new NonActivity();
    /**
     * This holds the last requested shift state, either "IN" or "OUT". Every failure path uses it
     * to decide how the checkbox is redrawn.
     */
    String checked = "OUT";
    private String alert_msg;
    private Bundle alert_bundle = new Bundle();

    @Override
    public int setLayout() {
        // The locale is set before the layout id is returned, so strings in the layout use the
        // saved language.
        setLocale();
        return R.layout.home_layout;
    }

    @Override
    public void Initialize() {
        try {
            CommonData.mActivitylist.add(this);
            System.err.println("oncreate called");
            // getExtras() returns null when the intent has no extras. The alert is shown only for
            // a non-empty message.
            alert_bundle = getIntent().getExtras();
            if (alert_bundle != null) {
                alert_msg = alert_bundle.getString("alert_message");
                System.err.println("oncreate called....."+alert_msg);
            }
            if (alert_msg != null && alert_msg.length() != 0) {
                alert_view(HomeActivity.this, ""
                        + getResources().getString(R.string.message), "" + alert_msg, ""
                        + getResources().getString(R.string.ok), "");
            }

            CommonData.sContext = this;
            CommonData.current_act = "HomeActivity";
            // The service is stopped on every start of this screen. settingValues then starts it
            // again only when the saved shift_status is "IN".
            nonactiityobj.stopServicefromNonActivity(this);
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

            findViewById(R.id.headerlogo).setVisibility(View.VISIBLE);

            txtTrackTrip.setOnClickListener(this);
            txtProfile.setOnClickListener(this);
            txtMyJobs.setOnClickListener(this);
            chkShift.setOnClickListener(this);

            // get data from shared preference

            try {
                // Cached statistics are shown right away, before the network response arrives. If
                // any key is missing, getString throws, the fields already read stay set, and
                // settingValues is not called.
                if (!SessionSave.getSession("driver_statistics", HomeActivity.this).equals("")){
                    JSONObject jsonDriverObject = new JSONObject(SessionSave.getSession("driver_statistics", HomeActivity.this));
                    strTotalJobs = jsonDriverObject.getString("completed_trip");
                    strTotalEarnings = jsonDriverObject.getString("total_earnings");
                    System.out.println("convert"+Uri.encode(strTotalEarnings));
                    strRejected = jsonDriverObject.getString("overall_rejected_trips");
                    strTimeDriven = jsonDriverObject.getString("time_driven");
                    strCancelled = jsonDriverObject.getString("cancelled_trips");
                    strTodayEarnings = jsonDriverObject.getString("today_earnings");
                    strTotalTrip = jsonDriverObject.getString("total_trip");
                    settingValues();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color
                        .colorprimary));
            }

            // The constructor sends the request itself, and the same instance receives the
            // response in getResult.
            new requestStatisticsApi();



            // The handler is created only here. If Initialize fails before this point, it stays
            // null, and the calls in onResume, onStop and onDestroy end up in their catch blocks.
            regularHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The callback re-arms itself before doing any work, which gives a 4000 ms
                    // refresh loop. onResume starts it and onStop/onDestroy end it by removing
                    // every pending WHAT message.
                    regularHandler.sendEmptyMessageDelayed(WHAT, TIME_TO_WAIT);
                    // An empty saved location shows the "locating you" text instead of a blank
                    // label.
                    if (SessionSave.getSession("Driver_locations_home",HomeActivity.this).equals("")){
                        txtCurrentLocation.setText(""+getResources().getString(R.string.locating_you));
                    }else{
                        txtCurrentLocation.setText(""+SessionSave.getSession("Driver_locations_home",HomeActivity.this));
                    }
                    return true;
                }
            });

            // With no trip_id there is no trip in progress, so a leftover OngoingAct instance is
            // closed.
            if(SessionSave.getSession("trip_id",HomeActivity.this).equals("") && OngoingAct.activity != null){
                OngoingAct.activity.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {

        try {
            super.onResume();
            SessionSave.saveSession("speedwaiting","",HomeActivity.this);
            regularHandler.sendEmptyMessageDelayed(WHAT, TIME_TO_WAIT);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            regularHandler.removeMessages(WHAT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        CommonData.closeDialog(mlangDialog);
        try {
            regularHandler.removeMessages(WHAT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the first sends the user to the home screen and
        // then finishes. The first press only sets the flag and shows a hint.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(HomeActivity.this, ""
                + getResources().getString(R.string.please_click_back_again_exit), Toast.LENGTH_SHORT).show();

        // This clears the flag after 2000 ms, so two presses spaced further apart never exit.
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
                // The box stays unclickable until the request finishes. Every path in the offline
                // branch and in getResult turns clicking back on, including the exception paths.
                chkShift.setClickable(false);
                new RequestingCheckBox();
                break;

            case R.id.txttracktrip:
                showLoading(HomeActivity.this);
                if (!SessionSave.getSession("trip_id",HomeActivity.this).equals("")) {
                    Intent intent = new Intent(this, OngoingAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MyStatus.class);
                    startActivity(intent);
                }
                break;

            case R.id.txtprofile:
                showLoading(HomeActivity.this);
                Intent meactivity = new Intent(this, MeAct.class);
                startActivity(meactivity);
                break;

            case R.id.txtmyjob:
                showLoading(HomeActivity.this);
                Intent jobsactivity = new Intent(this, JobsAct.class);
                startActivity(jobsactivity);
                break;

            default:
                break;

        }
    }
    /**
     * This moves the on/off label to the right edge when on and to the left edge when off, with an
     * 8 px gap on that side. The switch background changes to match.
     */
    public void checkChange(boolean id) {

        if (id) {
            ontxt.setText(getString(R.string.ontxt));
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity= Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            params.setMargins(0,0,8,0);
            ontxt.setLayoutParams(params);
            chkShift.setBackgroundResource(R.drawable.on_btn);

        } else {
            ontxt.setText(getString(R.string.offtxt));
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity= Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params.setMargins(8,0,0,0);
            ontxt.setLayoutParams(params);
            chkShift.setBackgroundResource(R.drawable.off_btn);

        }
    }


    public void language_settings(View v) {
        //open pop-up for language_settings(Set languages)
        View popupLayout = View.inflate(this, R.layout.lang_list, null);
        mlangDialog = new Dialog(this, R.style.dialogwinddow);
        mlangDialog.setContentView(popupLayout);
        FontHelper.applyFont(this, mlangDialog.findViewById(R.id.id_lang));
        mlangDialog.setCancelable(true);
        mlangDialog.show();

        //get values from the language_settings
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


        // The extra is removed here because RefreshAct reuses this same Intent. Without this, the
        // restarted activity would show the alert message again.
        getIntent().removeExtra("alert_message");
        lay_fav_res1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row follows the same rule. If the language differs, it saves both Lang and
                // Lang_Country and restarts. If it is already selected, it only dismisses the
                // dialog.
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
    }

    private void RefreshAct() {
        Intent mIntent = getIntent();
        // RefreshAct relaunches with the current intent so that setLayout applies the newly saved
        // language. NO_ANIMATION keeps the restart from being visible as a transition.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(mIntent);
    }

    /**
     * The constructor sends the shift change, and getResult applies the server's answer to the
     * checkbox, session and service.
     */
    private class RequestingCheckBox implements APIResult {


        public RequestingCheckBox() {
            try {
                // By the time onClick runs, the CheckBox has already toggled itself, so
                // isChecked() is the state the driver is asking for. "IN" means the driver just
                // switched the shift on.
                if (chkShift.isChecked()) {
                    checked = "IN";
                } else {
                    checked = "OUT";
                }
                String requestingCheckBox;
                JSONObject j = new JSONObject();
                j.put("driver_id", SessionSave.getSession("Id", HomeActivity.this));
                j.put("shiftstatus", checked);
                requestingCheckBox = "type=driver_shift";

                if (isOnline()) {

                    new APIService_Volley_JSON(HomeActivity.this, this, j, false).execute(requestingCheckBox);

                } else {
                    chkShift.setClickable(true);
                    alert_view(HomeActivity.this, "" + HomeActivity.this.getResources().getString(R.string.message),
                            ""
                                    + HomeActivity.this.getResources().getString(
                                    R.string.check_net_connection), ""
                                    + HomeActivity.this.getResources().getString(R.string.ok), "");
                    if (checked.equals("IN")) {
                        chkShift.setChecked(true);
                    } else {
                        chkShift.setChecked(false);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            if (isSuccess) {

                try {
                    chkShift.setClickable(true);
                    JSONObject object = new JSONObject(result);

                    // Status 1 means the shift is in: save "IN" and start the service. Status 2
                    // means out: save "OUT" and stop the service. Status -4 only shows the box as
                    // on and saves nothing. Any other status keeps whatever state was requested.
                    if (object.getInt("status") == 1) {
                        alert_view(HomeActivity.this,
                                "" + HomeActivity.this.getResources().getString(R.string.message),
                                "" + object.getString("message"),
                                "" + HomeActivity.this.getResources().getString(R.string.ok),
                                "");
                        chkShift.setChecked(true);
                        checkChange(true);
                        SessionSave.saveSession("shift_status", "IN", HomeActivity.this);
                        nonactiityobj.startServicefromNonActivity(HomeActivity.this);
                    } else if (object.getInt("status") == 2) {
                        alert_view(HomeActivity.this,
                                "" + HomeActivity.this.getResources().getString(R.string.message),
                                "" + object.getString("message"),
                                "" + HomeActivity.this.getResources().getString(R.string.ok),
                                "");
                        chkShift.setChecked(false);
                        checkChange(false);
                        SessionSave.saveSession("shift_status", "OUT", HomeActivity.this);
                        nonactiityobj.stopServicefromNonActivity(HomeActivity.this);
                    } else if (object.getInt("status") == -4) {
                        alert_view(HomeActivity.this,
                                "" + HomeActivity.this.getResources().getString(R.string.message),
                                "" + object.getString("message"),
                                "" + HomeActivity.this.getResources().getString(R.string.ok),
                                "");
                        chkShift.setChecked(true);
                        checkChange(true);
                    } else {
                        alert_view(HomeActivity.this,
                                "" + HomeActivity.this.getResources().getString(R.string.message),
                                "" + object.getString("message"),
                                "" + HomeActivity.this.getResources().getString(R.string.ok),
                                "");
                        // For unrecognised statuses shift_status is not written, so settingValues
                        // may later restore the box from the older saved value.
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
                    chkShift.setClickable(true);
                    alert_view(HomeActivity.this, ""
                            + HomeActivity.this.getResources().getString(R.string.message),
                            ""
                                    + HomeActivity.this.getResources().getString(
                                    R.string.check_net_connection), ""
                                    + HomeActivity.this.getResources().getString(R.string.ok), "");
                    if (checked.equals("IN")) {
                        chkShift.setChecked(true);
                        checkChange(true);
                    } else {
                        chkShift.setChecked(false);
                        checkChange(false);
                    }

                }
            } else {

                try {
                    HomeActivity.this.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            // runOnUiThread only posts the toast, so the checkbox updates below
                            // can run before the toast appears.
                            HomeActivity.this.ShowToast(HomeActivity.this, result);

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

                } catch (Exception e) {
                    e.printStackTrace();
                    chkShift.setClickable(true);
                    alert_view(HomeActivity.this, ""
                            + HomeActivity.this.getResources().getString(R.string.message),
                            ""
                                    + HomeActivity.this.getResources().getString(
                                    R.string.check_net_connection), ""
                                    + HomeActivity.this.getResources().getString(R.string.ok), "");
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

    }

    /**
     * On status 1 this updates the statistic fields. For any successful response it then starts
     * the service. Failures appear as a toast.
     */
    private class requestStatisticsApi implements APIResult
    {
        public requestStatisticsApi() {
            try {
                String driver_number;
                String requestingUrl;
                driver_number = SessionSave.getSession(("Id"), HomeActivity.this);
                JSONObject j = new JSONObject();
                j.put("driver_id", driver_number);

                requestingUrl = "type=driver_statistics";
                if (isOnline()) {

                    new APIService_Volley_JSON(HomeActivity.this, this, j, false).execute(requestingUrl);

                } else {

                    alert_view(HomeActivity.this, ""
                            + HomeActivity.this.getResources().getString(R.string.message),
                            ""
                                    + HomeActivity.this.getResources().getString(R.string.check_internet), ""
                                    + HomeActivity.this.getResources().getString(R.string.ok), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            try {

                if (isSuccess) {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getInt("status") == 1) {

                        JSONObject object = jsonObject.getJSONObject("detail");

                        // Only these four fields come from the response. Cancelled trips, total
                        // trips and today's earnings keep the values read from the cached
                        // "driver_statistics" session.
                        strRejected = object.getString("overall_rejected_trips");
                        strTimeDriven = object.getString("time_driven");
                        strTotalEarnings = object.getString("total_earnings");
                        strTotalJobs = object.getString("completed_trip");
                        txtcancelled.setText(""+strCancelled);
                        txttotearning.setText(SessionSave.getSession("site_currency", HomeActivity.this)+" "+String.format(Locale.UK,"%.2f",Double.parseDouble(strTotalEarnings)));
                        txttottrip.setText(""+strTotalTrip);
                        SessionSave.saveSession("shift_status", object.getString("shift_status"), HomeActivity.this);


                        settingValues();

                    } else {
                        alert_view(HomeActivity.this, ""
                                        + HomeActivity.this.getResources().getString(R.string.message),
                                ""
                                        + jsonObject.getString("message"), ""
                                        + HomeActivity.this.getResources().getString(R.string.ok), "");
                    }
                    nonactiityobj.startServicefromNonActivity(HomeActivity.this);
                }
                else {

                    HomeActivity.this.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            HomeActivity.this.ShowToast(HomeActivity.this, result);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This requires the views to be bound and strTotalEarnings and strTodayEarnings to be numeric
     * strings. The checkbox and service follow the saved shift_status.
     */
    private void settingValues() {


        txtTotalJobs.setText("" + strTotalJobs);
        txtRejected.setText("" + strRejected);
        txtTimeDriven.setText("" + strTimeDriven);
        txtcancelled.setText(""+strCancelled);
        // Locale.UK always gives a dot as the decimal separator whatever the app language, e.g.
        // currency "$" and "1234.5" give "$ 1234.50". A non-numeric or empty value throws
        // NumberFormatException, and the lines after it in this method do not run.
        txttotearning.setText(SessionSave.getSession("site_currency", HomeActivity.this)+" "+String.format(Locale.UK,"%.2f",Double.parseDouble(strTotalEarnings)));
        txttottrip.setText(""+strTotalTrip);
        // If no cached statistics were loaded, strTodayEarnings is still "". parseDouble then
        // throws, and the location and shift-status lines below are skipped.
        txtTotalEarnings.setText(SessionSave.getSession("site_currency", HomeActivity.this)+" "+String.format(Locale.UK,"%.2f",Double.parseDouble(strTodayEarnings)));
        // This can write an empty location. The next handler tick, at most 4000 ms later, swaps it
        // for the "locating you" text.
        txtCurrentLocation.setText(SessionSave.getSession("Driver_locations_home",HomeActivity.this));


        if (SessionSave.getSession("shift_status", HomeActivity.this).equals("IN")) {
            chkShift.setChecked(true);
            nonactiityobj.startServicefromNonActivity(HomeActivity.this);
        } else {
            chkShift.setChecked(false);
            nonactiityobj.stopServicefromNonActivity(HomeActivity.this);
        }
    }
}
