/*
 * Binds CustomerAddress entries to address rows that show the name, the mobile number, the address
 * joined to the street with a hyphen, and a marker that is visible only for the default address.
 * Rows are recycled, and child views come from ViewHolder.get.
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
import com.android.kuquo.entity.CustomerAddress;

import java.util.List;

public class OrderAdressAdapter extends BaseAdapter {
	
    private List<CustomerAddress> list;
    private Context context;
    private LayoutInflater mInflater;
    
	public OrderAdressAdapter(List<CustomerAddress> list, Context context){
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CustomerAddress item = list.get(position);
		if (convertView == null) {
			// The row layout is inflated only when there is no recycled view.
			convertView = mInflater.inflate(R.layout.item_address, null);
		}
		
		TextView tv_name = ViewHolder.get(convertView, R.id.address_name);
		TextView tv_mobile = ViewHolder.get(convertView, R.id.address_mobbile);
		TextView tv_isDefault = ViewHolder.get(convertView, R.id.address_isDefault);
		TextView tv_address = ViewHolder.get(convertView, R.id.address_address);
		
		String isDefauit = item.getIsDefault();
		String name = item.getName();
		String mobile = item.getMobile();
		String address = item.getAddress();
		String street = item.getStreet();
		
		// The marker shows when isDefault equals "0", which this code treats as the default
		// address. Both branches set visibility so a recycled row does not keep the previous
		// address's state.
		if(isDefauit == "0" || isDefauit.equals("0")){
			tv_isDefault.setVisibility(View.VISIBLE);
		}else{
			tv_isDefault.setVisibility(View.GONE);
		}
		tv_name.setText(name);
		tv_mobile.setText(mobile);
		// String.valueOf and append both turn a null into the text "null". Address "X" with street
		// "Y" shows as "X-Y".
		tv_address.setText(new StringBuilder(String.valueOf(address)).append("-").append(street).toString());
		return convertView;
	}

}
