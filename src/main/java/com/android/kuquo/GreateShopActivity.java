/*
 * Shows a list of shops fetched from a server. onCreate registers the activity with the exit
 * manager, binds the list view and starts a background task. The task posts to the URL held in a
 * string resource off the UI thread. Back on the UI thread it parses the reply into shopList,
 * fills the list through an adapter, and opens GoodGridActivity for a tapped shop with its id,
 * name and logo. The progress dialog shown before the request is cancelled on each path.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.kuquo.adapter.ShopGoodAdapter;
import com.android.kuquo.entity.Shop;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 商家列表窗体
 * <p>
 */
public class GreateShopActivity extends Activity {
	// 商家列表主控
	private ListView greateshoplistview = null;
	// 商家列表适配器
	private ShopGoodAdapter shopGoodsAdapter;

	/**
	 * Shared by the task and the click listener: reset to an empty list in onPreExecute, then
	 * replaced by the parsed result that the click handler indexes by row position.
	 */
	List<Shop> shopList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greateshoplist);
		ExitManager.getInstance().addActivity(this);
		greateshoplistview = (ListView) findViewById(R.id.greateshoplistview);
		LoadDataAsync loadDatar = new LoadDataAsync();
		loadDatar.execute();
	}

	/**
	 * 异步加载商家数据
	 */
	private class LoadDataAsync extends AsyncTask<String, String, String> {
		String shopgoodsjson = "";
		CustomProgressDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			// The reply reaches onPostExecute through this field, not through the return value,
			// which is always null.
			shopgoodsjson = HttpUtils.postRequest(getResources().getString(
					R.string.GreateshopgoodsURL));
			Log.i("liu3", "shopgoodsjson-------------" + shopgoodsjson);
			return null;
		}

		@Override
		protected void onPreExecute() {
			shopList = new ArrayList<Shop>();
			dialog = new CustomProgressDialog(GreateShopActivity.this, "", 2);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty response counts as no data.
			if (shopgoodsjson == null || shopgoodsjson.equals("")) {
				dialog.cancel();
				Toast.makeText(GreateShopActivity.this, "未加载到数据",
						Toast.LENGTH_LONG).show();
			} else {
				try {
					shopList = FastJsonTools.parseShopGoods(shopgoodsjson);
					// A null or empty parse result only closes the dialog: no adapter is set and
					// no message appears.
					if (shopList != null && shopList.size() > 0) {
						shopGoodsAdapter = new ShopGoodAdapter(
								GreateShopActivity.this, shopList);

						greateshoplistview.setAdapter(shopGoodsAdapter);
						greateshoplistview
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(
										GreateShopActivity.this,
										GoodGridActivity.class);
								intent.putExtra("shopid",
										shopList.get(position).getId());
								intent.putExtra("shopName",
										shopList.get(position).getName());
								intent.putExtra("shopLogo",
										shopList.get(position).getShoplogo());
								startActivity(intent);
							}

						});
					}
					dialog.cancel();
				} catch (Exception e) {
					// Any failure while parsing or binding is handled like an empty reply: the
					// dialog closes and the same toast is shown.
					e.printStackTrace();
					dialog.cancel();
					Toast.makeText(GreateShopActivity.this, "未加载到数据",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
