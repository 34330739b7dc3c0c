/*
 * Adapts a list of AddressCode entries for a spinner, showing each name in a row layout. getItem
 * returns the entry itself, so the caller reads the picked code from it.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.entity.AddressCode;

import java.util.List;

/**
 * 省市区下拉框adapter，getItem返回选中的AddressCode
 */
public class AddressChoseAdapter extends BaseAdapter {

	private List<AddressCode> list;
	private LayoutInflater mInflater;

	public AddressChoseAdapter(Context context, List<AddressCode> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the spinner shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// With a non-null list, a position outside its range throws from list.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; otherwise the recycled row just
		// gets its text replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.address_spinneritem, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.textViewName);
		tv_name.setText(list.get(position).getName());
		return convertView;
	}
}
