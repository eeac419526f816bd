/*
 * Lists code-share strings from a fixed array, one text cell per entry, inflating a new cell for
 * every row requested.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class CodeShareAdapter extends BaseAdapter {

	FragmentActivity activity;
	/**
	 * The array is held by reference, and its length sets the row count.
	 */
	private String[] codeShare;
	LayoutInflater inflater;

	public CodeShareAdapter(FragmentActivity a, String[] codeShare) {
		this.activity = a;
		this.codeShare = codeShare;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.codeShare.length;
	}

	@Override
	public Object getItem(int position) {
		return this.codeShare[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// convertView is ignored, so each call inflates a fresh cell.
		v = inflater.inflate(R.layout.cell_codeshare, null);

		TextView txtCodeShare = (TextView) v.findViewById(R.id.txtCodeShare);
		txtCodeShare.setText(this.codeShare[position]);

		return v;
	}

}
