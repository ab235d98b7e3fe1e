/*
 * onPreExecute shows the dialog on the main thread, doInBackground either reports offline or
 * builds and queues a StringRequest, and Volley's listeners later close the dialog and call
 * APIResult. The request's outcome reaches callers only through getResult, not through the task's
 * return value. POST fields are parsed from the data list into map before the request is built.
 */
package com.Telvetra.driver.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.Telvetra.driver.R;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.interfaces.APIResult;
import com.Telvetra.driver.utils.NetworkStatus;
import com.Telvetra.driver.utils.SessionSave;
import com.Telvetra.volley.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one Volley request built from params[0] and reports the outcome through APIResult. A
 * non-cancelable progress dialog stays up until a Volley listener, or the offline path, dismisses it.
 */
public class APIService_Volley extends AsyncTask<String, String, String> {

	/**
	 * data holds POST fields as "key=value" strings; getmethod true sends GET and ignores data,
	 * false sends POST.
	 */
	public APIService_Volley(Context ctx, APIResult res, List<String> data, boolean getmethod) {
		this.mContext = ctx;
		this.response = res;
		this.data = data;
		this.GetMethod = getmethod;
	}

	/**
	 * With no data list, a POST goes out with an empty body because map stays null.
	 */
	public APIService_Volley(Context ctx, APIResult res, boolean getmethod) {
		this.mContext = ctx;
		this.response = res;
		this.GetMethod = getmethod;
	}

	/**
	 * The dialog is created here so the offline path and both listeners can dismiss it; since it
	 * cannot be cancelled, every path must close it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		View objview = View.inflate(mContext, R.layout.progress_bar, null);
		mDialog = new Dialog(mContext, R.style.dialogwinddow);
		mDialog.setContentView(objview);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// When offline, no request is queued; the progress dialog is closed and the message reaches
		// getResult on the main thread.
		if (!NetworkStatus.isOnline(mContext)) {
			isSuccess = false;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mDialog.dismiss();
					response.getResult(false, mContext.getResources().getString(
							R.string.check_net_connection));
				}
			});
			result = mContext.getResources().getString(
					R.string.check_net_connection);

		} else {
			// Only spaces are encoded before concatenation; for example "name=a b" becomes
			// "name=a%20b". params[0] must be present and non-null.
			params[0]= params[0].replace(" ", "%20");
			// The language always comes first in the query; with Lang "en" and params[0]
			// "type=login" the URL ends in "lang=en&type=login".
			String mURL = CommonData.BasePath+ "lang=" + SessionSave.getSession("Lang", mContext)+"&" + params[0];
			if (GetMethod) {
				requestingMethod = StringRequest.Method.GET;
			} else {
				requestingMethod = StringRequest.Method.POST;
				if (data != null) {
					map = new HashMap<String, String>();

					// Each entry is "key=value"; a missing value becomes empty
					for (int i = 0; i < data.size(); i++) {
						String key = "";
						String values = "";
						// Split at the first "=" only, so "k=a=b" maps k to "a=b". A repeated
						// key keeps its last value.
						String[] datasetary = data.get(i).toString().split("=", 2);

						key = datasetary[0];
						if (datasetary.length > 1) {
							values = datasetary[1];
						}
						map.put(key, values);
					}

				}
			}

			ObjReq = new StringRequest(requestingMethod, mURL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String res) {
							mDialog.dismiss();
							// isSuccess is only cleared in the offline branch, so any server
							// reply, whatever its content, is reported as success.
							response.getResult(isSuccess, res);
							result = res;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mDialog.dismiss();
							// A fixed prefix gets one suffix from the first matching error type;
							// an unmatched type leaves only the prefix.
							String Errmes = "Please Try Again, ";

							if (error instanceof NetworkError) {
								Errmes = Errmes + "Network Connection Error ";

							} else if (error instanceof ClientError) {
								Errmes = Errmes + "Client Error ";

							} else if (error instanceof ServerError) {
								Errmes = Errmes
										+ "Server connection Error ";

							} else if (error instanceof AuthFailureError) {
								Errmes = Errmes + "AuthFailureError ";

							} else if (error instanceof ParseError) {
								Errmes = Errmes + "ParseError ";

							} else if (error instanceof NoConnectionError) {
								Errmes = Errmes
										+ "Network Connection Error ";

							} else if (error instanceof TimeoutError) {
								Errmes = Errmes + "Request Timeout";
							}

							// Errors always report false and leave result unchanged.
							response.getResult(false,
									Errmes);
						}
					}) {

				@Override
				protected Map<String, String> getParams() {
					// Volley calls this to build the POST body; a new map is returned each time,
					// empty for GET or when no data was given.
					Map<String, String> param = new HashMap<String, String>();
					if (!GetMethod && map != null) {
						param.putAll(map);
					}
					return param;
				}
			};

			// 15-second timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			ObjReq.setRetryPolicy(new DefaultRetryPolicy(
					15000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(ObjReq);

		}

		// Online, this is usually still the empty initial value because the reply arrives later in
		// onResponse; offline it is the connection message.
		return result;
	}

	private InputStream in;

	public Context mContext;

	private Dialog mDialog;

	private boolean isSuccess = true;
	private boolean GetMethod = true;
	int requestingMethod = 0;
	String result = "";
	private APIResult response;

	final String check_internet = "Check your Internet Connection";

	final String please_try_again = "Please try again later!";

	private List<String> data;

	StringRequest ObjReq;

	/**
	 * Filled only for POST with data and read by getParams when Volley builds the body.
	 */
	HashMap<String, String> map;
	public Dialog mProgressdialog;
}
