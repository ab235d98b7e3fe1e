/*
 * Shows a driver's settlement history as a list together with the driver's current credit.
 * Initialize binds the views and button handlers and attaches the adapter to mAlSettlementList. It
 * then posts the stored driver id through GetContact, whose getResult clears and refills that same
 * list and refreshes the adapter. parsing holds a second response path that makes the same request
 * with its own Volley queue. The static gpsalert shows a location-settings prompt that cannot be
 * cancelled and stops the LocationUpdate service.
 */
package com.Telvetra.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Telvetra.driver.adapter.SettlementAdapter;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.data.SettlementModel;
import com.Telvetra.driver.interfaces.APIResult;
import com.Telvetra.driver.service.APIService_Volley_JSON;
import com.Telvetra.driver.service.LocationUpdate;
import com.Telvetra.driver.utils.FontHelper;
import com.Telvetra.driver.utils.SessionSave;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies its layout and setup through the setLayout and Initialize overrides of MainActivity.
 */
public class Settlement extends MainActivity {
	ListView mLstEmSettlement;
	Button mRequest;
	SettlementAdapter mSettlementAdapter;
	TextView noData,mTxtCredit,mTxtBack,mTxtTitle;


	/**
	 * Static so that the static gpsalert and its click listeners can reach the dialog; each call
	 * to gpsalert replaces it with a new Dialog.
	 */
	public static Dialog loginGps;
	/**
	 * Shared by reference with mSettlementAdapter. Both response paths clear it and refill it in
	 * place rather than replacing it, so the adapter keeps seeing the current rows.
	 */
	ArrayList<SettlementModel> mAlSettlementList = new ArrayList<SettlementModel>();
	private Dialog mDialog;

	@Override
	public int setLayout() {
		return R.layout.settlement;
	}

	@Override
	public void Initialize() {
		CommonData.gpschecker = false;
		
		mTxtTitle= (TextView)findViewById(R.id.headerTxt);
		mTxtTitle.setText("Settlement History");
		
		mTxtCredit=(TextView)findViewById(R.id.credit);

		mTxtBack=(TextView)findViewById(R.id.backup);
			
		mTxtBack.setVisibility(View.VISIBLE);
		
		// Back only finishes this screen; no result is returned.
		mTxtBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mLstEmSettlement = (ListView)findViewById(R.id.settleList);
			
		mRequest=(Button)findViewById(R.id.request);
		
		noData=(TextView)findViewById(R.id.no_data);

		setClickEvents();

		// The adapter must be bound before the request starts, because both response paths call
		// notifyDataSetChanged on mSettlementAdapter.
		SetAdapter();
		
		try {

			// The request body is {"driver_id": <session Id>}. If put throws, the exception is
			// printed, no request is sent and the list stays empty.
			JSONObject j = new JSONObject();
			j.put("driver_id", SessionSave.getSession("Id", Settlement.this));
			// The GetContact constructor starts the call right away, and the result arrives later
			// in getResult.
			new GetContact("type=settlement_history", j);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the history request has already been sent, so the location check does not
		// hold up the request.
		CommonData.checkGps(Settlement.this);
	}

	private void setClickEvents() {
		mRequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens RaiseRequest and finishes this screen, so pressing back there does not
				// return to this list.
				Intent mIntent = new Intent(Settlement.this,
						RaiseRequest.class);
				startActivity(mIntent);
				Settlement.this.finish();
			}
		});
	}
	
	

	/**
	 * The adapter keeps a reference to mAlSettlementList, not a copy. Filling or clearing the list
	 * and then calling notifyDataSetChanged refreshes the rows without binding a new adapter.
	 */
	public void SetAdapter() {
		mSettlementAdapter = new SettlementAdapter(Settlement.this, mAlSettlementList);
		mLstEmSettlement.setAdapter(mSettlementAdapter);
	}

	// This is for parse the server result
	public void parsing(JSONObject j) {
		// Builds a new RequestQueue on every call and POSTs j to BasePath + "lang=<session
		// Lang>&type=settlement_history". Unlike getResult, it never changes the noData view.
		System.out.println("Value" + j);
		RequestQueue queue = Volley.newRequestQueue(this);

		String url = CommonData.BasePath + "lang="
				+ SessionSave.getSession("Lang", Settlement.this)
				+ "&type=settlement_history";
		System.out.println("Url" + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				url, j, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("Response" + response);
						// Clearing before the refill keeps a repeated response from duplicating
						// rows.
						if (mAlSettlementList.size() != 0) {
							mAlSettlementList.clear();
						}

						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();

						try {

							// The status is compared as the string "1". Any other value leaves the
							// list empty after the clear above.
							if (response.getString("status").equals("1")) {
								// The net_earning string is shown as received, with no formatting.
								mTxtCredit.setText("Your credit : "+response.getString("net_earning"));
								JSONArray settlementListArray = response
										.getJSONArray("settlement_history_list");

								for (int i = 0; i < settlementListArray.length(); i++) {
									JSONObject settlementObject = settlementListArray
											.getJSONObject(i);
									SettlementModel mSettlementModel = new SettlementModel();
								
									
									
									// The JSON field "paymentby" goes into setAmount and "payment"
									// goes into setPayment. For example,
									// {"paymentby":"cash","payment":"50"} gives amount "cash" and
									// payment "50".
									mSettlementModel.setDate(settlementObject
											.getString("date"));
									mSettlementModel.setAmount(settlementObject
											.getString("paymentby"));
									mSettlementModel.setPayment(settlementObject
											.getString("payment"));

									mAlSettlementList.add(mSettlementModel);

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();

							if (mDialog != null && mDialog.isShowing())
								mDialog.dismiss();

						} finally {
							// The finally block refreshes the adapter after success or a
							// JSONException. Rows added before a failing entry stay visible.
							mSettlementAdapter.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only dismisses the dialog. The list, the credit text and
						// the rows are left as they were.
						System.out.println("Response" + error);
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
		queue.add(jsObjRequest);

	}

	/**
	 * Acts as the APIResult callback for a single request. The constructor passes itself to
	 * APIService_Volley_JSON together with the query string and the JSON body.
	 */
	private class GetContact implements APIResult {

		public GetContact(String url, JSONObject data) {
			new APIService_Volley_JSON(Settlement.this, this, data, false)
					.execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			// When isSuccess is false, the list, the credit text and the noData view are all left
			// untouched.
			if (isSuccess) {

				JSONObject response;
				try {
					// If result is not valid JSON, the outer catch handles it before anything is
					// cleared, so the earlier rows stay on screen.
					response = new JSONObject(result);

					if (mAlSettlementList.size() != 0) {
						mAlSettlementList.clear();
					}

					try {

						if (response.getString("status").equals("1")) {

							mTxtCredit.setText("Your credit : "+response.getString("net_earning"));
							
							JSONArray settlementListArray = response
									.getJSONArray("settlement_history_list");

							for (int i = 0; i < settlementListArray.length(); i++) {
								JSONObject settlementObject = settlementListArray
										.getJSONObject(i);
								SettlementModel mSettlementModel = new SettlementModel();

								mSettlementModel.setDate(settlementObject
										.getString("date"));
								mSettlementModel.setAmount(settlementObject
										.getString("paymentby"));
								mSettlementModel.setPayment(settlementObject
										.getString("payment"));

								mAlSettlementList.add(mSettlementModel);

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();

						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();

					} finally {
						// An empty list shows noData. This covers a status other than "1", an
						// empty settlement_history_list, and a parse failure on the first entry; a
						// status of "0", for example, clears the list and leaves size 0, so noData
						// becomes VISIBLE.
						if (mAlSettlementList.size() == 0){
							noData.setVisibility(View.VISIBLE);
						}
						else {
							noData.setVisibility(View.GONE);
						}

						mSettlementAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run(){}
					
				});
				
				

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the CommonData runnable and clears gpschecker_sate when this screen is destroyed.
		CommonData.stopRunnable();
		CommonData.gpschecker_sate = false;
	}
	
	
	/**
	 * Does nothing when isconnect is true. Otherwise it builds a new dialog on every call and
	 * stores it in loginGps.
	 */
	public static void gpsalert(final Context mContext, boolean isconnect) {
		if (!isconnect) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.alert_view, null);
			loginGps = new Dialog(mContext, R.style.NewDialog);
			loginGps.setContentView(view);
			FontHelper.applyFont(mContext, loginGps.findViewById(R.id.alert_id));
			loginGps.setCancelable(false);

			// Only SplashAct gets 10 pixels of extra top and bottom padding on the sub_can row.
			if (mContext instanceof SplashAct) {
				LinearLayout sub_can = (LinearLayout) loginGps
						.findViewById(R.id.sub_can);
				sub_can.setPadding(0, 10, 0, 10);
			}

			if (!loginGps.isShowing())
				loginGps.show();

			TextView title_text = (TextView) loginGps
					.findViewById(R.id.title_text);
			TextView message_text = (TextView) loginGps
					.findViewById(R.id.message_text);

			Button button_success = (Button) loginGps
					.findViewById(R.id.button_success);
			Button button_failure = (Button) loginGps
					.findViewById(R.id.button_failure);
			// With the failure button hidden and setCancelable(false), the enable button is the
			// only way to close the dialog.
			button_failure.setVisibility(View.GONE);
			title_text.setText("" + mContext.getResources().getString(R.string.location_disable));
			message_text.setText("" + mContext.getResources().getString(R.string.location_enable));

			button_success.setText("" + mContext.getResources().getString(R.string.enable));

			button_success.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Dismisses the dialog first, then opens the system location settings from the
					// given context.
					loginGps.dismiss();
					Intent mIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mContext.startActivity(mIntent);
				}
			});

			button_failure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					loginGps.dismiss();
				}
			});

			// stop the location service
			Intent locationService = new Intent(mContext, LocationUpdate.class);
			// The location service is stopped as soon as the alert is built, whichever button is
			// pressed later.
			mContext.stopService(new Intent(locationService));
		}
	}
}
