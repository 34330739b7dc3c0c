/*
 * Shows the child categories of one goods category in a grid. onCreateView reads the title and
 * category id from the fragment arguments, sets the title, and starts LoadData with the action
 * "childs" and that id. On a worker thread the task calls getChildData, which posts the id to the
 * GoodTypeURL resource and parses the reply into the shared list field. onPostExecute then binds
 * that list to the grid and makes each tap open GoodTypeCategoryActivity for the tapped type.
 */
package com.android.kuquo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.kuquo.GoodTypeCategoryActivity;
import com.android.kuquo.R;
import com.android.kuquo.adapter.CategoryChildAdapter;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/** 分类 子目录  fragment */
public class CategoryChildFragment extends Fragment {

	private CategoryChildAdapter mAdapter;
	private GridView gridView;
	private ProgressBar progressBar;
	/**
	 * Written on the task's worker thread by getChildData, and read on the main thread only after
	 * the task has finished.
	 */
	List<GoodType> list = null;
	private String typeName,childId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_child, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		gridView = (GridView) view.findViewById(R.id.gv_category);
		// getArguments() is not null-checked, so the fragment must be created with arguments that
		// hold "typename" and "id".
		typeName = getArguments().getString("typename");
		childId  = getArguments().getString("id");
		
		TextView tv = (TextView) view.findViewById(R.id.tv_category_title);
		tv.setText(typeName);
		
		LoadData loadData = new LoadData();
		loadData.execute("childs", childId);
		return view;
	}


	public void getChildData(String id) {
		// Starting from a fresh empty list means a failed request leaves an empty grid rather than
		// older data. A failure can be an exception, which is swallowed and leaves json null, or a
		// null reply.
		list = new ArrayList<GoodType>();
		String urlPath = getResources().getString(R.string.GoodTypeURL);
		String json = null;
		try {
			json = HttpUtils.postRequest(urlPath, id);
		} catch (Exception e) {
		}
		
		if (json != null) {
			Log.e("kuquo", "child--->"+json);
			// Replaces the empty list with the parsed one, which may be null; onPostExecute checks
			// for that.
			list = FastJsonTools.parseGoodType(json);
		}
	}

	class LoadData extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String flag = null;
			// "childs" is the only action handled; any other action leaves the returned flag null.
			if (params[0].equals("childs")) {
				// load data
				getChildData(params[1]);
				flag = "childs";
			}
			
			
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result.equals("childs")) {
				// list is null here only when parseGoodType returned null.
				if (list != null) {
					mAdapter = new CategoryChildAdapter(getActivity(),list);
					gridView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							Intent intent = new Intent(getActivity(), GoodTypeCategoryActivity.class);
							// The tapped position indexes list directly, because the adapter was
							// built on this same list.
							intent.putExtra("TypeId", list.get(position).getId());
							intent.putExtra("ShowType", 0);		//查询结果 显示模式
							getActivity().startActivity(intent);
						}
					});
				}
			}
		}
		
	}
}
