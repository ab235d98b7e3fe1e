/*
 * Sends one JSON request per task to the server through the shared Volley queue and hands the
 * reply to an APIResult callback. onPreExecute shows a non-cancelable progress dialog when the
 * device is online, doInBackground builds the URL and queues the request, and the Volley listeners
 * dismiss that dialog and call getResult. When offline, no request is made and getResult receives
 * false with the connection message, posted to the main looper. The task's own return value does
 * not carry the reply: it is the offline message, or whatever result holds at the moment the
 * request is queued.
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
import com.Telvetra.driver.utils.FontHelper;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIService_Volley_JSON extends AsyncTask<String, String, String>{
    public Context mContext;
    private APIResult response;
    private Dialog mDialog;
    public Dialog mProgressdialog;
    final String check_internet = "Check your Internet Connection";
    final String please_try_again = "Please try again later!";

    /**
     * Starts true and is cleared only on the offline path, so the success listener always passes
     * true to getResult.
     */
    private boolean isSuccess = true;
    private boolean GetMethod = true;
    int requestingMethod = 0;

    /**
     * Request body; it stays null when the three-argument constructor is used, which sends no body
     * and skips the Arabic conversion.
     */
    private JSONObject data;
    private InputStream in;
    String result = "";
    StringRequest ObjReq;
    JsonObjectRequest JOR;
    java.util.HashMap<String, String> map;

    public APIService_Volley_JSON(Context ctx, APIResult res, JSONObject j, boolean getmethod) {
        this.mContext = ctx;
        response = res;
        this.data = j;
        GetMethod = getmethod;
    }

    public APIService_Volley_JSON(Context ctx, APIResult res, boolean getmethod) {
        this.mContext = ctx;
        response = res;
        GetMethod = getmethod;
    }

    View view;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The dialog is shown only when online, matching doInBackground, which queues nothing
            // when offline; if showing fails after the view was inflated, the catch dismisses the
            // dialog.
            if (NetworkStatus.isOnline(mContext)) {
                view = View.inflate(mContext, R.layout.progress_bar, null);
                mDialog = new Dialog(mContext, R.style.dialogwinddow);
                mDialog.setContentView(view);
                mDialog.setCancelable(false);
                mDialog.show();

            }

        } catch (Exception e) {
            if (view != null) {mDialog.dismiss();}

        }
    }

    @Override
    protected String doInBackground(String... param) {

        if (!NetworkStatus.isOnline(mContext)) {
            isSuccess = false;
            // Offline, the callback is posted to the main thread too, as Volley delivers
            // onResponse and onErrorResponse on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    response.getResult(false,mContext.getResources().getString(R.string.check_net_connection));
                }
            });
            result = mContext.getResources().getString(R.string.check_net_connection);
        } else {
            // Spaces in the query become %20, so "q=a b" is sent as "q=a%20b", appended to
            // CommonData.BasePath after "lang=" plus the session language and "&".
            param[0]=param[0].replace(" ", "%20");
            String url = CommonData.BasePath+"lang="+SessionSave.getSession("Lang",mContext)+"&"+param[0];
                if (data != null)
                    if (SessionSave.getSession("Lang",mContext).equals("ar")){
                        try {
                            String encoded_data =FontHelper.convertfromArabic(data.toString());
                            data = new JSONObject(encoded_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            System.out.println("DriverApi--"+url+"data"+data);

            if (GetMethod){
                requestingMethod = com.android.volley.Request.Method.GET;
            }
            else{
                 requestingMethod = com.android.volley.Request.Method.POST;
            }

            // Sent with requestingMethod: GET when the caller asked for it, else POST
            JOR = new JsonObjectRequest(requestingMethod,url,data , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jresponse) {
                    try {
                        // The dialog is dismissed and cleared before getResult runs, so the
                        // callback never sees it still showing.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    response.getResult(isSuccess, jresponse.toString());
                    // Set after the callback; doInBackground does not wait for the response, so
                    // this value is not what the task returns.
                    result = jresponse.toString();
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // Each branch appends a label for the Volley error type; ClientError is
                        // tested before ServerError, its superclass, so a 4xx reply gives "Please
                        // Try Again, Client Error ", and a type matched by no branch sends just
                        // "Please Try Again, ".
                        String err_msg = "Please Try Again, ";

                        if (error instanceof NetworkError) {

                            err_msg += "Network Connection Error ";

                        } else if (error instanceof ClientError) {

                            err_msg += "Client Error ";

                        } else if (error instanceof ServerError) {

                            err_msg += "Server connection Error ";

                        } else if (error instanceof AuthFailureError) {

                            err_msg += "AuthFailureError ";

                        } else if (error instanceof ParseError) {

                            err_msg += "ParseError ";
                        } else if (error instanceof NoConnectionError) {
                            err_msg += "Network Connection Error ";

                        } else if (error instanceof TimeoutError) {

                            err_msg += "Request Timeout";
                        }
                        response.getResult(false,err_msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    // Only POST requests put the form Content-Type entry; a GET request returns an
                    // empty map.
                    if (!GetMethod) {
                        param.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    }
                    return param;
                }

            };
            // No retries while on the splash screen
            if (CommonData.current_act.equals("SplashAct")){
                JOR.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
                AppController.getInstance().addToRequestQueue(JOR);
            }
            else {
                JOR.setRetryPolicy(new DefaultRetryPolicy(0,2, 1.0f));
                AppController.getInstance().addToRequestQueue(JOR);
            }
        }

        return result;
    }

}
