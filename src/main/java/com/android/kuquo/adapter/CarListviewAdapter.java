/*
 * Shows each cart line with picture, name, price, count, a choice box and minus and plus buttons,
 * and writes every change straight into the shared cart held by Constance.user. Text and picture
 * come from the list given to the constructor, while choice state, count and limit come from the
 * shared cart at the same position, so the two lists must line up position for position. After
 * each change the adapter calls notifyDataSetChanged to rebind rows and sends the carListChange
 * broadcast, which eShopActivity receives to refresh its cart badge.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarListviewAdapter extends BaseAdapter {
	private static CarListviewAdapter instance = null;
	private List<GoodsInCar> list;
	Constance constance;
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pictures show a stub while loading, fixed pictures for an empty URI or a failed load, and
	 * are cached in memory and on disc.
	 */
	public CarListviewAdapter(Context context, List<GoodsInCar> list,Constance constance) {
		this.context = context;
		this.list=list;
		this.constance=constance;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.logoblack1)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.del_btn)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	LayoutInflater layoutInflater;
	DisplayImageOptions options;

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the GoodsInCar at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per new row and kept in the tag; recycled rows get them back
		// through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.car_list_item, null, false);
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.car_img);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.car_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.car_price);
			viewHolder.count = (TextView) convertView.findViewById(R.id.car_count);
			viewHolder.box = (CheckBox) convertView.findViewById(R.id.car_checkbox);
			viewHolder.btn_reduce = (Button) convertView.findViewById(R.id.car_btn_subtract);
			viewHolder.btn_add = (Button) convertView.findViewById(R.id.car_btn_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final int index=position;
		
		viewHolder.tv_name.setText(list.get(position).getName());
		viewHolder.price.setText(list.get(position).getPrice());
		viewHolder.count.setText(list.get(position).getCount().toString());
			// The listener is replaced on every bind so a recycled box writes to the cart line of
			// its current position. It is attached before setChecked below, so if that call
			// changes a recycled box's state it fires, writes the same value back, rebinds and
			// broadcasts.
			viewHolder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					List<GoodsInCar> carList=Constance.user.getGoodsInCar();
					if(isChecked)
						carList.get(index).setIsChoice(isChecked);
					else
						carList.get(index).setIsChoice(false);
					notifyDataSetChanged();
					Intent intent = new Intent("carListChange");
					context.sendBroadcast(intent);
				}
			});
		final List<GoodsInCar> carList=Constance.user.getGoodsInCar();
				if(carList.get(index).getIsChoice())
				viewHolder.box.setChecked(true);
		else
				viewHolder.box.setChecked(false);
		// count and totlaCount are captured at bind time. Each click writes count plus or minus
		// one from that value, and notifyDataSetChanged rebinds so the next click starts from the
		// new count.
		final int count = carList.get(index).getCount();
		final int totlaCount = carList.get(index).getTotlaCount();
		// count 1 disables reduce and wires only add, below totlaCount. Between 1 and totlaCount
		// both buttons work. Otherwise add is shown disabled and only reduce works. A recycled row
		// keeps no listener of the line it showed before.
		viewHolder.btn_reduce.setOnClickListener(null);
		viewHolder.btn_add.setOnClickListener(null);
		if(count==1){
				viewHolder.btn_reduce.setSelected(false);
				viewHolder.btn_reduce.setBackgroundResource(R.drawable.edit_dialog_product_num_reduce_disable);
			
				if(count < totlaCount)
				viewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						carList.get(index).setCount(count+1);
						// The line total is the price parsed as a double times the new count, so
						// price "12.5" at count 1 gives 25.0 after add. A price that does not
						// parse throws NumberFormatException.
						carList.get(index).setTotalMoney(Double.parseDouble(carList.get(index).getPrice())*(count+1));
						notifyDataSetChanged();
						Intent intent = new Intent("carListChange");
						context.sendBroadcast(intent);
					}
				});
			
		}else if(count > 1 && count < totlaCount){
				viewHolder.btn_reduce.setBackgroundResource(R.drawable.selector_car_btn_subtract);
				viewHolder.btn_add.setBackgroundResource(R.drawable.selector_car_btn_add);
				viewHolder.btn_reduce.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						carList.get(index).setCount(count-1);
						carList.get(index).setTotalMoney(Double.parseDouble(carList.get(index).getPrice())*(count-1));
						notifyDataSetChanged();
						Intent intent = new Intent("carListChange");
						context.sendBroadcast(intent);
					}
				});
				viewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						carList.get(index).setCount(count + 1);
						carList.get(index).setTotalMoney(Double.parseDouble(carList.get(index).getPrice())*(count+1));
						notifyDataSetChanged();
						Intent intent = new Intent("carListChange");
						context.sendBroadcast(intent);
					}
				});
		 }
		else {
				// Reached for a count other than 1 that is at or above totlaCount, or below 1; for
				// example count 5 with totlaCount 5 leaves only minus, which writes 4.
				viewHolder.btn_add.setSelected(false);
				viewHolder.btn_add.setBackgroundResource(R.drawable.edit_dialog_product_num_add_disable);
				viewHolder.btn_reduce.setBackgroundResource(R.drawable.selector_car_btn_subtract);
				viewHolder.btn_reduce.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						carList.get(index).setCount(count-1);
						carList.get(index).setTotalMoney(Double.parseDouble(carList.get(index).getPrice())*(count-1));
						notifyDataSetChanged();
						Intent intent = new Intent("carListChange");
						context.sendBroadcast(intent);
					}
				});
				}

		// The picture URI comes from the adapter's list, not from the shared cart.
		imageLoader.displayImage(list.get(position).getPic(), viewHolder.imageView, options);
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	/**
	 * Keeps a row's views so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		ImageView imageView;
		TextView tv_name;
		TextView price;
		TextView count;
		CheckBox box;
		Button btn_reduce, btn_add;
	}
}
