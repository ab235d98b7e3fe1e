/*
 * Adapts the settlement history list for Settlement's ListView, one settlement_list_item row per
 * SettlementModel. It holds the activity's list by reference, so clearing or filling that list and
 * then calling notifyDataSetChanged redraws the rows.
 */
package com.Telvetra.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Telvetra.driver.R;
import com.Telvetra.driver.data.SettlementModel;

import java.util.ArrayList;

public class SettlementAdapter extends BaseAdapter {
   
    ArrayList<SettlementModel> mAlItems = new ArrayList<SettlementModel>();
    int LastItemCount = 0;
    Activity context;

    public SettlementAdapter( Activity context,
            ArrayList<SettlementModel> mAlList) {
        // Keeps the caller's list itself, replacing the empty one from the field initializer.
        mAlItems = mAlList;

        this.context = context;
    }
   
    @Override
    public int getCount() {
        return mAlItems.size();
    }

    @Override
    public long getItemId(int position) {


        // Returns 0 as the id for every row.
        return 0;
    }

    @Override
    public Object getItem(int position) {

        return mAlItems.get(position);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH = null;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is given. A recycled row reuses the
            // ViewHolder stored in its tag.
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.settlement_list_item, null);
            VH = new ViewHolder(convertView);
            convertView.setTag(VH);
        } else {
            VH = (ViewHolder) convertView.getTag();
        }

        final SettlementModel mItem = mAlItems.get(position);

        // A null entry skips every setText, so a recycled row keeps the values it showed before.
        if (mItem != null) {
            // With the holder bindings below, getAmount is shown in R.id.payment and getPayment in
            // R.id.amount. For {"paymentby":"cash","payment":"50"}, "cash" goes to R.id.payment
            // and "50" goes to R.id.amount.
            VH.mTxtdate.setText(mItem.getDate());
            VH.mTxtAmount.setText(mItem.getAmount());
            VH.mTxtPayment.setText(mItem.getPayment());

        }
        LastItemCount = mAlItems.size();

        return convertView;
    }

    class ViewHolder {
        TextView mTxtdate, mTxtAmount,mTxtPayment;

        ViewHolder(View convertView) {
            mTxtdate = (TextView) convertView
                    .findViewById(R.id.date);
            
            // mTxtAmount is looked up from R.id.payment, and mTxtPayment from R.id.amount.
            mTxtAmount = (TextView) convertView
                    .findViewById(R.id.payment);
            
            
            mTxtPayment = (TextView) convertView
                    .findViewById(R.id.amount);

        }
    }

}
