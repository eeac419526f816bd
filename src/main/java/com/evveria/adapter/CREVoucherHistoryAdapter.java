/*
 * Lists redeemed e-vouchers as numbered rows with voucher, quantity, value, redeeming outlet and
 * date, each taken by toString from a HashMap. Every item therefore needs non-null voucher, qty,
 * voucher_value, outlet and date entries. UpdateData replaces the list and redraws, and getCount
 * turns a null list into an empty one.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CREVoucherHistoryAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, Object>> mItems;
	LayoutInflater inflater;
	String area, terminal;

	Fragment fragment;
	
	public CREVoucherHistoryAdapter(Fragment fragment, Context ctx, ArrayList<HashMap<String, Object>> items) {
		this.fragment = fragment;
		this.mItems = items;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void UpdateData(ArrayList<HashMap<String, Object>> items) {
		this.mItems=items;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list, for example after UpdateData(null), becomes an empty list here, so the view
		// shows no rows.
		if (mItems == null) {
			mItems = new ArrayList<HashMap<String, Object>>();
		}
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder holder;

		// New rows inflate cell_cr_evoucher_history and cache their six labels in the tag;
		// recycled rows reuse them.
		if (convertView == null) {
			holder = new CustomViewHolder();
			convertView = inflater.inflate(R.layout.cell_cr_evoucher_history, null, false);

			holder.tvSN = (TextView) convertView.findViewById(R.id.tvSN);
			holder.tvVoucher = (TextView) convertView.findViewById(R.id.tvVoucher);
			holder.tvQty = (TextView) convertView.findViewById(R.id.tvQty);
			holder.tvVoucherValue = (TextView) convertView.findViewById(R.id.tvVoucherValue);
			holder.tvOutletRedeemed = (TextView) convertView.findViewById(R.id.tvOutletRedeemed);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

			convertView.setTag(holder);
		} else {
			holder = (CustomViewHolder) convertView.getTag();
		}
		HashMap<String, Object> model = mItems.get(position);

		// Rows are numbered from 1 by position, not by any value in the item.
		holder.tvSN.setText((position + 1) + "");
		holder.tvVoucher.setText(model.get("voucher").toString());
		holder.tvQty.setText(model.get("qty").toString());
		holder.tvVoucherValue.setText(model.get("voucher_value").toString());
		holder.tvOutletRedeemed.setText(model.get("outlet").toString());
		holder.tvDate.setText(model.get("date").toString());

		return convertView;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		return mItems;
	} 

	private class CustomViewHolder {
		TextView tvSN, tvVoucher, tvQty, tvVoucherValue, tvOutletRedeemed, tvDate;
	}
}
