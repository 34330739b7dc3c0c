/*
 * Binds a list of address maps, one per row, to an address list layout and lets each row open
 * AddressActivity for editing. getView reads the keys isdefault, name, mobile, address, street,
 * id, zipCode and phone from the row's map and calls toString on each, so every key must be
 * present and non-null. The edit button starts AddressActivity for a result with request code 3.
 * That result comes back to the Activity passed in, so its onActivityResult handles the edit.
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

import java.util.List;
import java.util.Map;

public class AddressManageAdapter extends BaseAdapter {

	private Activity context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;

	/**
	 * An Activity is kept rather than a plain Context because the edit button needs
	 * startActivityForResult.
	 */
	public AddressManageAdapter(Activity context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list, so getView is never asked for a row in that case.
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
		// Only a new row is inflated. A recycled row is reused and every field below is set again,
		// so no text from the address it showed before stays.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address_list, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.address_name);
		TextView tv_mobile = ViewHolder.get(convertView, R.id.address_mobbile);
		TextView tv_isDefault = ViewHolder.get(convertView, R.id.address_isDefault);
		TextView tv_address = ViewHolder.get(convertView, R.id.address_address);
		Button btn_edit = ViewHolder.get(convertView, R.id.btn_address_edit);
		
		String isDefauit = list.get(position).get("isdefault").toString();
		final String name = list.get(position).get("name").toString();
		final String mobile = list.get(position).get("mobile").toString();
		String address = list.get(position).get("address").toString();
		final String street = list.get(position).get("street").toString();
		final String id = list.get(position).get("id").toString();
		final String zipCode = list.get(position).get("zipCode").toString();
		final String phone = list.get(position).get("phone").toString();
		// The default label is shown only when isdefault reads "0"; for example "1" hides it.
		if(isDefauit!="0"&&!isDefauit.equals("0"))
			tv_isDefault.setVisibility(View.GONE);
		else
			tv_isDefault.setVisibility(View.VISIBLE);
		tv_name.setText(name);
		tv_mobile.setText(mobile);
		// Address and street are joined by a dash, so "District A" and "No. 5" show as "District
		// A-No. 5".
		tv_address.setText(address+"-"+street);
		
		btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
					// The extras carry the values captured as finals when the row was bound;
					// street is passed but address is not.
					Intent intent = new Intent(context,AddressActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("mobile", mobile);
					intent.putExtra("street", street);
					intent.putExtra("id", id);
					intent.putExtra("zipCode", zipCode);
					intent.putExtra("phone", phone);
					context.startActivityForResult(intent, 3);
				
			}
		});
		return convertView;
	}

}
