/*
 * Supplies Countrylist entries to a spinner or list. Each row is an app_common_spinner_item
 * showing the entry's name and number. It keeps the caller's list by reference and fetches the
 * layout inflater once, in the constructor, for use in every getView.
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
import com.Telvetra.driver.data.Countrylist;

import java.util.ArrayList;

public class spinneradapter extends BaseAdapter {
   
    /**
     * Replaced in the constructor by the caller's list, so this initial empty list is never the
     * one read.
     */
    ArrayList<Countrylist> mAlCountrylist = new ArrayList<Countrylist>();
    int LastItemCount = 0;
    Activity context;
	LayoutInflater mInflater;

    public spinneradapter( Activity context,
            ArrayList<Countrylist> mAlList) {
        mAlCountrylist = mAlList;

        this.context = context;
    	// Fetching the inflater once here means getView needs no system-service lookup for each
    	// row.
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
   
    @Override
    public int getCount() {
        return mAlCountrylist.size();
    }

    @Override
    public long getItemId(int position) {


        // Every position reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int position) {

        return mAlCountrylist.get(position);

    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH = null;
        if (convertView == null) {
        	// Inflating with parent and false takes the layout parameters from the parent without
        	// attaching the row to it, because the adapter view adds the row itself.
        	convertView=mInflater.inflate(R.layout.app_common_spinner_item, parent, false);
             VH = new ViewHolder(convertView);
            convertView.setTag(VH);
        } else {
            VH = (ViewHolder) convertView.getTag();
        }

        final Countrylist mItem = mAlCountrylist.get(position);

        // A null entry skips both setText calls, so a recycled row keeps its old name and number.
        if (mItem != null) {
            // mTxtCountryName is bound to R.id.name and mTxtNumber to R.id.number, so the name shows in
            // the name view and the number in the number view.
            VH.mTxtCountryName.setText(mItem.getName());
            VH.mTxtNumber.setText(mItem.getNumber());

        }

        return convertView;
    }

    class ViewHolder {
        TextView mTxtNumber, mTxtCountryName;

        ViewHolder(View convertView) {
            // The holder looks up both TextViews once per inflated row; recycled rows reuse them
            // through the view's tag.
            mTxtNumber = (TextView) convertView
                    .findViewById(R.id.number);

            mTxtCountryName = (TextView) convertView
                    .findViewById(R.id.name);

        }
    }

}
