/*
 * Binds CustomerAddress entries to address rows like the plain address adapter and adds an edit
 * button to each row. The button opens AddressActivity for a result and passes that row's fields
 * as extras. The context must be an Activity because the adapter calls startActivityForResult on
 * it. Request code 3 and the position extra let the caller link the result back to the row.
 */
package com.android.kuquo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.kuquo.AddressActivity;
import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.entity.CustomerAddress;

import java.util.List;

public class OrderAdressListAdapter extends BaseAdapter {
	
    private List<CustomerAddress> list;
    private Activity context;
    private LayoutInflater mInflater;
    
	public OrderAdressListAdapter(List<CustomerAddress> list, Activity context){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomerAddress item = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address_list, null);
		}
		
		TextView tv_name = ViewHolder.get(convertView, R.id.address_name);
		TextView tv_mobile = ViewHolder.get(convertView, R.id.address_mobbile);
		TextView tv_isDefault = ViewHolder.get(convertView, R.id.address_isDefault);
		TextView tv_address = ViewHolder.get(convertView, R.id.address_address);
		Button btn_edit = ViewHolder.get(convertView, R.id.btn_address_edit);
		
		String isDefauit = item.getIsDefault();
		final String name = item.getName();
		final String mobile = item.getMobile();
		final String address = item.getAddress();
		final String street = item.getStreet();
		final String id = item.getId();
		final String zipCode = item.getZipCode();
		final String phone = item.getPhone();
		// The marker shows only when isDefault equals "0". Visibility is set in both branches so
		// recycled rows stay correct.
		if(isDefauit == "0" || isDefauit.equals("0")){
			tv_isDefault.setVisibility(View.VISIBLE);
		}else{
			tv_isDefault.setVisibility(View.GONE);
		}
		tv_name.setText(name);
		tv_mobile.setText(mobile);
		// A null address or street appears as "null". For example, "X" and "Y" become "X-Y".
		tv_address.setText(new StringBuilder(String.valueOf(address)).append("-").append(street).toString());
		// Each bind replaces the button's listener, so a recycled row always edits the item now at
		// this position and not the one it showed before.
		btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras carry name, mobile, street, id, zip code, phone, editType 1 and the
				// row position. The combined address field is not passed.
				Intent mIntent = new Intent(context, AddressActivity.class);
				mIntent.putExtra("name", name);
				mIntent.putExtra("mobile", mobile);
				mIntent.putExtra("street", street);
				mIntent.putExtra("id", id);
				mIntent.putExtra("zipCode", zipCode);
				mIntent.putExtra("phone", phone);
				mIntent.putExtra("editType", 1);
				mIntent.putExtra("position", position);
				// The result comes back to this Activity's onActivityResult with request code 3.
				context.startActivityForResult(mIntent, 3);
			}
		});
		return convertView;
	}

}
