/*
 * Shows a driver's settlement figures for a date range and lets the driver send a payment request
 * for them. Initialize wires the views, sets both dates to today and loads that range through
 * SendRequestAmount, and the go button reloads it with the dates chosen in the pickers. getResult
 * fills the footer totals and the list, and keeps the reply's "return_response" object in
 * mReturnObject. sendRequest later posts that object as the body of the payment request, and its
 * listeners close the progress dialog the request button opened. A static helper also shows a
 * location-disabled alert on any context and stops the LocationUpdate service.
 */
package com.Telvetra.driver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Telvetra.driver.adapter.SettlementAdapter;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.data.SettlementModel;
import com.Telvetra.driver.interfaces.APIResult;
import com.Telvetra.driver.service.APIService_Volley_JSON;
import com.Telvetra.driver.service.LocationUpdate;
import com.Telvetra.driver.utils.FontHelper;
import com.Telvetra.driver.utils.SessionSave;
import com.Telvetra.volley.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiseRequest extends MainActivity {
	/**
	 * Progress dialog opened by the request button and closed by either listener in sendRequest;
	 * it stays null until the button is first pressed.
	 */
	private Dialog mDialog;

	/**
	 * Rows behind the list. The adapter gets this same instance in SetAdapter, so each load clears
	 * and refills it rather than replacing it.
	 */
	ArrayList<SettlementModel> mAlSettlementList = new ArrayList<SettlementModel>();

	/**
	 * The one alert built by alert_view. An earlier one that is still showing is dismissed before
	 * a new one replaces it.
	 */
	public Dialog alertDialog;

    LayoutInflater mLayoutInflater;
    View mVwFooter;
    ListView mLvMultiList;
    TextView mTxtTitle, Totalearing, Admincommision, NetEarings, CashCollected, CardPayment, YettoPay, mTxtBottom, mTxtBack, mTxtstatus,nodata,mTxtStartDate,mTxtEndDate;
    SettlementAdapter mSettlementAdapter;
    /**
     * The "return_response" object from the last reply with status "1". sendRequest posts it
     * unchanged, and it is null until such a reply arrives.
     */
    JSONObject mReturnObject;
    TextView mBtnRequest;
    LinearLayout root_lay;
    RelativeLayout mRlStartDate,mRlEndDate,mRlBottomLayout;
    Handler handler = new Handler();
    Runnable r;
    private DatePicker datePicker;
    /**
     * year, month and day hold today's date as read in Initialize. month is zero-based as Calendar
     * gives it, and all three are the opening date of both pickers.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;

    @Override
    public int setLayout() {
        return R.layout.raiserequest;
    }

    @Override
    public void Initialize() {
        CommonData.gpschecker=false;
        mTxtTitle = (TextView) findViewById(R.id.headerTxt);
        mTxtTitle.setText("Settlement Request");
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLvMultiList = (ListView) findViewById(R.id.payment_list);
        // The footer is inflated without a parent and added to the list, so the totals scroll
        // below the rows. Its views are therefore found through mVwFooter, not the activity.
        mVwFooter = mLayoutInflater.inflate(R.layout.raiserequest_bottom, null, false);
        mLvMultiList.addFooterView(mVwFooter);
        mTxtstatus = (TextView) findViewById(R.id.statuss);
        mRlStartDate=(RelativeLayout)findViewById(R.id.rlDatelay1);
        mRlEndDate=(RelativeLayout)findViewById(R.id.rlDatelay2);
        mRlBottomLayout=(RelativeLayout)findViewById(R.id.bottoms);
        mBtnRequest = (TextView) findViewById(R.id.adminRequest);
        Totalearing = (TextView) mVwFooter.findViewById(R.id.totalearing);
        Admincommision = (TextView) mVwFooter.findViewById(R.id.admincommision);
        NetEarings = (TextView) mVwFooter.findViewById(R.id.netEarings);
        CashCollected = (TextView) mVwFooter.findViewById(R.id.cashCollected);
        CardPayment = (TextView) mVwFooter.findViewById(R.id.cardPayment);
        YettoPay = (TextView) mVwFooter.findViewById(R.id.yettoPay);
        root_lay= (LinearLayout) mVwFooter.findViewById(R.id.root_lay);
        // The adapter is bound to the still-empty list before any data arrives, so later loads
        // only need notifyDataSetChanged.
        SetAdapter();
        mTxtStartDate=(TextView)findViewById(R.id.date1);
        mTxtEndDate=(TextView)findViewById(R.id.date2);
        mTxtBottom = (TextView) findViewById(R.id.onerequest);
        mTxtBack=(TextView)findViewById(R.id.backup);
        mTxtBack.setVisibility(View.VISIBLE);
        nodata=(TextView)findViewById(R.id.nodata);

        // Back opens Settlement and finishes this screen, the same path onBackPressed takes.
        mTxtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(RaiseRequest.this, Settlement.class);
                startActivity(mIntent);
                finish();
            }
        });

        // Calendar months run from 0, so one is added for display. Day 5 of the third month reads
        // month index 2 and shows "5-3-" followed by the year.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showStartDate(year, month + 1, day);
        showEndDate(year, month + 1, day);
        // The first load uses today as both start and end, a one-day range. Dates are sent as the
        // label text, day-month-year without zero padding.
        try {
            JSONObject j = new JSONObject();
            j.put("driver_id", SessionSave.getSession("Id", RaiseRequest.this));
            j.put("start_date", mTxtStartDate.getText().toString());
            j.put("end_date", mTxtEndDate.getText().toString());
            // The constructor starts the call itself, and its reply comes back to getResult on
            // this same instance.
            SendRequestAmount sendRequestAmount = new SendRequestAmount("type=settlement_request_amount", j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Go re-reads both date labels, so the fetched range is whatever the pickers last set.
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("driver_id", SessionSave.getSession("Id", RaiseRequest.this));
                    j.put("start_date", mTxtStartDate.getText().toString());
                    j.put("end_date", mTxtEndDate.getText().toString());
                    SendRequestAmount sendRequestAmount = new SendRequestAmount("type=settlement_request_amount", j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // 888 opens the end-date picker and 999 the start-date picker, as matched in
        // onCreateDialog.
        mRlEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(888);
            }

        });
        mRlStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(999);
            }

        });
        // A non-cancelable progress dialog blocks the screen while sendRequest posts
        // mReturnObject.
        mBtnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(RaiseRequest.this, R.layout.progress_bar, null);
                mDialog = new Dialog(RaiseRequest.this, R.style.dialogwinddow);
                mDialog.setContentView(view);
                mDialog.setCancelable(false);
                mDialog.show();
                sendRequest();

            }
        });
        CommonData.checkGps(this);
    }

        /**
         * Binds one adapter to mAlSettlementList for the life of the screen.
         */
        public void SetAdapter()
        {
            mSettlementAdapter=new SettlementAdapter(RaiseRequest.this,mAlSettlementList);
            mLvMultiList.setAdapter(mSettlementAdapter);
        }
    @SuppressWarnings("deprecation")
    private void showStartDate (int year, int month, int day) {

        mTxtStartDate.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
    }
    @SuppressWarnings("deprecation")
    private void showEndDate (int year, int month, int day) {
        mTxtEndDate.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));

    }
    /**
     * The picker reports a zero-based month, so one is added before display.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            showStartDate(year, month + 1, dayOfMonth);
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            showEndDate(year, month + 1, dayOfMonth);
        }
    };
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(RaiseRequest.this,startDateListener, year, month, day);
        } else if (id == 888) {
            return new DatePickerDialog(RaiseRequest.this,endDateListener, year, month, day);
        }
        return null;
    }
        /**
         * APIResult callback for one settlement-amount load. The url argument is only the
         * "type=..." query part handed to the task.
         */
        private class SendRequestAmount implements APIResult {
            public SendRequestAmount(String url, JSONObject jsonObject) {
                APIService_Volley_JSON task = new APIService_Volley_JSON(RaiseRequest.this, SendRequestAmount.this, jsonObject, false);
                task.execute(new String[] {url});
            }

            @Override
            public void getResult(boolean isSuccess, String result) {
                // A failed call changes nothing on screen, so earlier figures stay visible.
                if (isSuccess) {
                    try {
                        JSONObject response = new JSONObject(result);
                        try {
                            // Status "1" shows totals and rows, "2" shows the server's no-data
                            // message, and any other status raises an alert and hides the totals.
                            if (response.getString("status").equals("1")) {
                                nodata.setVisibility(View.GONE);
                                root_lay.setVisibility(View.VISIBLE);
                                mTxtstatus.setVisibility(View.VISIBLE);
                                // When "request_button" is missing, the button and bottom bar keep
                                // whatever visibility they had.
                                if(response.has("request_button"))
                                {
                                    if(response.getBoolean("request_button")==true)
                                    {
                                        mRlBottomLayout.setVisibility(View.VISIBLE);
                                        mBtnRequest .setVisibility(View.VISIBLE);
                                    }else {
                                        mBtnRequest .setVisibility(View.GONE);
                                        mRlBottomLayout.setVisibility(View.GONE);
                                    }
                                }
                                // Only the string "true" disables the button. Nothing in this
                                // screen makes it clickable again.
                                if(response.has("disabledButton")&&response.getString("disabledButton").equals("true")) {
                                    mBtnRequest.setFocusable(false);
                                    mBtnRequest.setClickable(false);
                                }
                                mTxtstatus.setText(response.getString("status_msg"));
                                mTxtBottom.setText(response.getString("msgOnBottom"));
                                // Stored for sendRequest. A missing key here throws before the
                                // totals or rows are updated.
                                mReturnObject=response.getJSONObject("return_response");
                                 Totalearing.setText(mReturnObject.getString("total_earnings"));
                                 Admincommision.setText(mReturnObject.getString("admin_commission_value"));
                                 NetEarings.setText(mReturnObject.getString("net_earnings"));
                                 CashCollected.setText(mReturnObject.getString("cash_collected"));
                                 CardPayment.setText(mReturnObject.getString("card_payment"));
                                 YettoPay.setText(mReturnObject.getString("yet_pay_admin"));

                                    JSONArray settlementListArray = response.getJSONArray("gridList");
                                    // The rows of an earlier range are cleared, this range's rows
                                    // fill the list the adapter was built with in SetAdapter, and
                                    // the adapter is told once they are in.
                                    mAlSettlementList.clear();
                                    // Each gridList element becomes one row. A JSONException
                                    // partway through leaves the rows added so far and skips
                                    // notifyDataSetChanged.
                                    for (int i = 0; i < settlementListArray.length(); i++) {
                                        JSONObject settlementObject = settlementListArray.getJSONObject(i);
                                        SettlementModel mSettlementModel = new SettlementModel();
                                        mSettlementModel.setDate(settlementObject.getString("tripID"));
                                        mSettlementModel.setAmount(settlementObject.getString("Date"));
                                        mSettlementModel.setPayment(settlementObject.getString("TripCost"));
                                        mAlSettlementList.add(mSettlementModel);
                                    }
                                    mSettlementAdapter.notifyDataSetChanged();
                                }
                            else if (response.getString("status").equals("2")) {

                                // Totals and status are hidden and the server's "message" takes
                                // their place.
                                mTxtstatus.setVisibility(View.GONE);
                                root_lay.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                                nodata.setText(response.getString("message"));
                            }
                            else {
                                // The alert shows the server's "message" with a single OK button,
                                // and the totals area is then hidden.
                                alert_view(RaiseRequest.this, "" + getResources().getString(R.string.message), "" + response.getString("message"), "" + getResources().getString(R.string.ok), "");
                                root_lay.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A missing key stops processing, so views set before it keep their
                            // new state while later ones keep their old state.
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onDestroy()
    {
        // The shared CommonData runnable is stopped when this screen is destroyed.
        super.onDestroy();
        CommonData.stopRunnable();
        CommonData.gpschecker=false;
    }
   
    
   
	/**
	 * Static, so the latest location alert is held across instances and contexts.
	 */
	public static Dialog loginGps;

	/**
	 * Acts only when isconnect is false. It shows a non-cancelable alert whose one visible button
	 * opens the system location settings.
	 */
	public static void gpsalert_login(final Context mContext, boolean isconnect) {

		if (!isconnect) {
			View view = View
					.inflate(mContext, R.layout.alert_view, null);
			loginGps = new Dialog(mContext,
					R.style.NewDialog);

			loginGps.setContentView(view);
			FontHelper.
					applyFont(mContext, loginGps.findViewById(R.id.alert_id));
			loginGps.setCancelable(false);
			// On the splash screen the button row gets 10 px of vertical padding.
			if (mContext instanceof SplashAct) {
				LinearLayout sub_can = (LinearLayout) loginGps
						.findViewById(R.id.sub_can);
				sub_can.setPadding(0, 10, 0, 10);

			}
			if (!loginGps.isShowing()) {
				loginGps.show();
			}

			TextView title_text = (TextView) loginGps
					.findViewById(R.id.title_text);
			TextView message_text = (TextView) loginGps
					.findViewById(R.id.message_text);
			Button button_success = (Button) loginGps
					.findViewById(R.id.button_success);
			Button button_failure = (Button) loginGps
					.findViewById(R.id.button_failure);
			// Only the success button stays visible, so the alert offers a single action.
			button_failure.setVisibility(View.GONE);

			title_text.setText("" + mContext.getResources().getString(R.string.location_disable));
			message_text.setText("" + mContext.getResources().getString(R.string.location_enable));

			button_success.setText("" + mContext.getResources().getString(R.string.enable));
			button_success.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The alert is dismissed before the settings screen is started from the given
					// context.
					loginGps.dismiss();

					Intent mIntent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mContext.startActivity(mIntent);

				}
			});

			button_failure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					loginGps.dismiss();


				}
			});
			// LocationUpdate is stopped as soon as the alert is shown, whether or not the user
			// opens settings.
			Intent locationService = new Intent(mContext,
					LocationUpdate.class);

			mContext.stopService(new Intent(locationService));
		} 
	}
	 @Override
	    public void onBackPressed() {
	        // After the default back handling, Settlement is opened and this screen finished.
	        super.onBackPressed();

	        Intent mIntent = new Intent(RaiseRequest.this, Settlement.class);
	        startActivity(mIntent);
	        finish();

	    }
/**
 * Alert with a single confirmation button
 */

    @Override
    public  void alert_view(Context mContext, String title,
                                   String message, String success_txt, String failure_txt) {
        // Dismissing the old dialog first keeps only one alert on screen at a time.
        if (alertDialog!=null&&alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        View view = View.inflate(mContext, R.layout.alert_view, null);
        alertDialog = new Dialog(mContext,
                R.style.NewDialog);

        alertDialog.setContentView(view);
        // Unlike the location alert, this one can be cancelled with back or an outside touch.
        alertDialog.setCancelable(true);
        FontHelper.
                applyFont(mContext, alertDialog.findViewById(R.id.alert_id));
        alertDialog.show();

        TextView title_text = (TextView) alertDialog
                .findViewById(R.id.title_text);
        TextView message_text = (TextView) alertDialog
                .findViewById(R.id.message_text);
        Button button_success = (Button) alertDialog
                .findViewById(R.id.button_success);
        Button button_failure = (Button) alertDialog
                .findViewById(R.id.button_failure);
        // failure_txt is not shown, because the second button is always hidden.
        button_failure.setVisibility(View.GONE);
        title_text.setText(title);
        message_text.setText(message);
        button_success.setText(success_txt);
        // OK only dismisses the alert and takes no further action.
        button_success.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });
    }


    /**
     * Send Amount request to admin
     */

    public void sendRequest() {
            // mReturnObject becomes the JSON body, so before any status "1" reply the body is
            // null.
            System.out.println("Value" + mReturnObject);
            // The request goes onto the app's one Volley queue.
             // The language from the session and the request type are appended to
             // CommonData.BasePath as query parameters.
             String BasePath =  CommonData.BasePath + "lang="+ SessionSave.getSession("Lang",this) +"&type=settlement_payment_request";
            System.out.println("Url" + BasePath);
            // POST with the stored settlement object. The reply's "message" is shown in an alert,
            // and the progress dialog is closed first.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, BasePath, mReturnObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    System.out.println("Response" + response);
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    try {
                        try {
                               alert_view( RaiseRequest.this,""+getResources().getString(R.string.message),""+response.getString("message"),""+getResources().getString(R.string.ok),"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }

                    } catch (Throwable throwable) {

                        // Any other throwable is rethrown to Volley's delivery thread.
                        throw throwable;

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    System.out.println("Response" + error);
                    if (mDialog != null)
                        if (mDialog.isShowing()) {

                            mDialog.dismiss();
                        }

                }
            });
            AppController.getInstance().addToRequestQueue(jsObjRequest);
            // DefaultRetryPolicy with a 0 ms initial timeout, zero retries and a backoff
            // multiplier of 1. It is set on the request after the request is queued.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        }
    }
