/*
 * Lists TbMessage entries with their content and time. Both texts are black when isRead is 0 and
 * gray when it is 1. Rows are recycled, and child views come from ViewHolder.get.
 */
package com.android.kuquo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.model.TbMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
    private List<TbMessage> list;
    private Context context;
    private LayoutInflater mInflater;
    
	public MessageAdapter(Context context, List<TbMessage> list){
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, which also keeps getView from indexing it.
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TbMessage item = list.get(position);
		if (convertView == null) {
			// A row is inflated with no parent only when there is no recycled view.
			convertView = mInflater.inflate(R.layout.item_msg_list, null);
		}
		
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_msg_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_msg_time);
		
		String time = item.getTime();
		// The message body comes from getContext on the model.
		String content = item.getContext();
		int isRead = item.getIsRead();
		System.out.println("isRead----->"+isRead);
		// Only the values 0 and 1 set any text or colour. Colour is set on every bind because a
		// recycled row would otherwise keep the previous message's colour.
		if(isRead == 0){
			tv_content.setTextColor(Color.BLACK);
			tv_time.setTextColor(Color.BLACK);
			tv_content.setText(content);
			tv_time.setText(time);
			
		}else if(isRead == 1){
			tv_content.setTextColor(Color.GRAY);
			tv_content.setText(content);
			tv_time.setTextColor(Color.GRAY);
			tv_time.setText(time);
		}
		return convertView;
	}

}
