/*
 * Backs a two-level category list in which every group shows the same child list. getChild,
 * getChildrenCount and getChildView ignore groupPosition and read the single childs list.
 * setChilds swaps that list without notifying, so the caller must trigger a refresh before the new
 * children show. Each group and child view is inflated anew and filled with the category name and
 * a picture fetched by the image loader with the given options.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.entity.GoodType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	List<GoodType> groups = new ArrayList<GoodType>();
	List<GoodType> childs = new ArrayList<GoodType>();

	

		/**
		 * groups replaces the empty default list; passing null makes getGroupCount throw.
		 */
		public ExpandableAdapter(Context context, List<GoodType> groups,
				DisplayImageOptions options,
				ImageLoadingListener animateFirstListener) {
			this.groups = groups;
			this.context = context;
			this.options = options;
			this.animateFirstListener = animateFirstListener;
		}

	
	public void setChilds(List<GoodType> childList) {
		childs = childList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		String text = childs.get(childPosition).getName();
		// convertView is never reused, so a new row is inflated on every call.
		LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_childs, null);
		TextView tv = (TextView)ll.findViewById(R.id.textChild);
		tv.setText(text);
		ImageView imageChild = (ImageView)ll.findViewById(R.id.imageChild);
		// Child pictures load with no listener; group pictures get the listener passed to the
		// constructor.
		imageLoader.displayImage(childs.get(childPosition).getPic(), imageChild,
				options, null);
		// Logs each child picture URI under the tag devtag on every bind.
		Log.i("devtag",  "二级分类"+"*******************************pic=="+childs.get(childPosition).getPic());
		return ll;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String text = groups.get(groupPosition).getName();
		LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_groups, null);
		
		TextView textView = (TextView)ll.findViewById(R.id.category_groups_tv);
		textView.setText(text);
		ImageView imageGroup = (ImageView)ll.findViewById(R.id.category_image1);
		Log.i("devtag", "一级分类"+"*******************************pic=="+groups.get(groupPosition).getPic());
		// The constructor's listener is called as this group's picture loads.
		imageLoader.displayImage(groups.get(groupPosition).getPic(), imageGroup, options, animateFirstListener);
		
		return ll;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so the list's child click listener receives child clicks.
		return true;
	}

}
