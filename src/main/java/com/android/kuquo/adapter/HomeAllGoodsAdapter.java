/*
 * Binds a flat list of goods to rows showing name, price and image, each with a favourite button
 * and a cart button. The favourite button checks for a logged-in user in Constance.user and either
 * posts a favourite request for that item or shows a toast and opens the login screen. One shared
 * request listener shows the progress dialog when the request starts, then cancels it and turns
 * the server's "result" field into a toast. The adapter keeps the latest request handle in
 * mLoadControler and clears it when the reply or error arrives.
 */
package com.android.kuquo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.kuquo.LoginActivity;
import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Goods;
import com.android.kuquo.util.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAllGoodsAdapter extends BaseAdapter {

	private List<Goods> list;
	private Activity context;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	/**
	 * The process-wide loader singleton, also used by other adapters.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Created once per adapter and reused by every favourite request, so overlapping requests
	 * share one dialog.
	 */
	CustomProgressDialog dialog = null;
	private LoadControler mLoadControler = null;
	Map<String, String> specificationVals = new HashMap<String, String>();

	public HomeAllGoodsAdapter(Activity context, List<Goods> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// Unlike the home adapter, loaded images are not kept in memory and no stub image is set
		// for the loading phase.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(false).build();
		dialog = new CustomProgressDialog(context, "", 2);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when there is no list.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Goods item = list.get(position);
		if (convertView == null) {
			// Every row shares one layout, so any recycled view can be reused without checking its
			// type.
			convertView = mInflater.inflate(R.layout.item_all_good, null);
		}

		TextView tv_name = ViewHolder.get(convertView,
				R.id.index_newGood_name);
		ImageView iv_pic = ViewHolder.get(convertView,
				R.id.index_newGood_image);
		TextView tv_price = ViewHolder.get(convertView,
				R.id.index_newGood_price);
		ImageView iv_add_good = ViewHolder.get(convertView, 
				R.id.iv_add_good);
		ImageView iv_car = ViewHolder.get(convertView, 
				R.id.iv_car);
		
		item.getId();
		String name = item.getName();
		String price = item.getPrice();
		tv_name.setText(name);
		// The price string is shown as given after the currency sign, with no formatting.
		tv_price.setText("￥" + price);

		imageLoader.displayImage(item.getPic(),
				iv_pic, options, mAnimateFirstListener);
		// The listener captures this row's item, so a recycled row favourites the goods it
		// currently shows.
		iv_add_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null user code is taken to mean nobody is logged in.
				String userCode = Constance.user.getCode();
				if (userCode != null) {
					String id = item.getId();
					Map<String, Object> map = new HashMap<String, Object>();
					// The request sends the user id, the goods id and type "0", and passes action
					// id 0 to the listener.
					map.put("customerId", Constance.user.getId());
					map.put("goodId", id);
					map.put("type", "0");
					// With a null or empty goods id nothing is sent and the user sees no message.
					if (null != id && !id.isEmpty()) {
						mLoadControler = RequestManager.getInstance().post(
								context.getResources().getString(R.string.addFavorite_url),map,
								requestListener, 0);
					}
				}else {
					// Tells the user to log in before favouriting, then opens the login screen.
					Toast.makeText(context, "请先登录再收藏", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		iv_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Has its own static list, separate from the home adapter's, so an image already faded in
	 * there still fades once here.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * A field rather than a local so every row's button posts with the same listener, which
	 * reaches the adapter's dialog and context.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
			// Called when the request starts, before any reply.
			dialog.show();
		}

		@Override
		public void onSuccess(String resultString, String url, int actionId) {
			Log.e("kuquo", "actionId:" + actionId + ", OnSucess!\n"
					+ resultString);

			// The dialog is dismissed before parsing. A malformed reply or a missing "result" key
			// throws JSONException, which is printed and shows the failure toast.
			dialog.cancel();
			mLoadControler = null;
			try {
				JSONObject mainObj = new JSONObject(resultString);
				String result = mainObj.getString("result");
				// Each branch matches when the field's text equals the literal: "true0" means the
				// goods was favourited, "true1" that a favourite was removed, "error" that it was
				// already in favourites, and any other text is reported as a failure.
				if (result == "true0" || result.equals("true0")) {
					Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else if (result == "true1" || result.equals("true1")) {
					Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
				} else if (result == "error" || result.equals("error")) {
					Toast.makeText(context, "该商品已经收藏，不用再收藏！", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(String errorMsg, String url, int actionId) {
			// A network or server error gets the same generic failure toast as an unparseable
			// reply.
			dialog.cancel();
			mLoadControler = null;
			Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	};

}
