/*
 * Adapts a list of CancelMoodel items for a list view, one cancel_items row per item that shows
 * only the item's reason. It keeps the caller's list rather than a copy, so changes to that list
 * appear after notifyDataSetChanged.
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
import com.Telvetra.driver.data.CancelMoodel;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
   
    ArrayList<CancelMoodel> mAlItems = new ArrayList<CancelMoodel>();
    int LastItemCount = 0;
    Activity context;

    public CustomAdapter( Activity context,
            ArrayList<CancelMoodel> mAlList) {
        // Replaces the empty list from the field initializer with the caller's own instance.
        mAlItems = mAlList;

        this.context = context;
    }
   
    @Override
    public int getCount() {
        return mAlItems.size();
    }

    @Override
    public long getItemId(int position) {


        // Returns 0 for every position, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {

        return mAlItems.get(position);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH = null;
        // A new row is inflated only when none is given to recycle. A recycled row gets its
        // ViewHolder back from the tag, which saves repeating findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.cancel_items, null);
            VH = new ViewHolder(convertView);
            convertView.setTag(VH);
        } else {
            VH = (ViewHolder) convertView.getTag();
        }

        final CancelMoodel mItem = mAlItems.get(position);

        // For a null entry, setText is skipped, so a recycled row keeps the reason it showed
        // before.
        if (mItem != null) {
            VH.mTxtReason.setText(mItem.getReason());

        }
        // Records the list size each time a row is drawn.
        LastItemCount = mAlItems.size();

        return convertView;
    }

    class ViewHolder {
        TextView mTxtReason, mTxtIn,mTxtOut,mTxtDes;

        ViewHolder(View convertView) {
            mTxtReason = (TextView) convertView
                    .findViewById(R.id.cancelitem);

        }
    }

}
