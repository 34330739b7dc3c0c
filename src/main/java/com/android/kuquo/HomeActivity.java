/*
 * Builds the shop's home page: an ad banner with indicator dots, a list of goods grouped by type,
 * and a grid of all goods loaded when the page is scrolled to the end. onCreate binds the views
 * and, if the network is up, starts firstLoadData, which fetches ad and goods JSON off the UI
 * thread and fills the banner and list in onPostExecute. On first use onResume shows a province
 * dialog whose choice adds an areaId to the goods URL, reloads, and saves the choice. Refresh
 * repeats both requests, and AllGoodLoadData fills the grid, guarded by isLoadAllGoods.
 */
package com.android.kuquo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kuquo.adapter.HomeAdapter;
import com.android.kuquo.adapter.HomeAllGoodsAdapter;
import com.android.kuquo.adapter.ImageAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Advertisement;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.entity.Goods;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.GridViewUtil;
import com.android.kuquo.util.ParameterUtil;
import com.android.kuquo.view.UpPullScrollView;
import com.android.kuquo.view.UpPullScrollView.OnScrollChangedListeneer;
import com.android.kuquo.view.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeActivity extends Activity implements OnClickListener,OnScrollChangedListeneer {

	/**
	 * Each dot added here gets its position as view id (0 to count-1), and the gallery listener
	 * finds dots by those ids.
	 */
	LinearLayout ll_focus_indicator_container = null; // imageview展示区按钮容器
	MyGallery gallery = null; // 图片展示区gallery
	ImageButton refresh_btn = null; // 刷新按钮
	Button home_commodities_btn=null;//首页热门商品
	Button home_egou_btn=null;//首页E购
	Button home_groupon_btn=null;//首页团购商品
	Button home_sale_btn=null;//首页特惠商品
	EditText home_editSearch=null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced on each load and read by both gallery listeners; it is null until the first load
	 * task's onPreExecute runs.
	 */
	List<Advertisement> advertiList = null;
	ImageAdapter imageAdapter; // 广告位Adapter
	CustomProgressDialog dialog; // 对话框
	List<TextView[]> listT = null;
	List<TextView> listTT = null;
	List<ImageView[]> listImg = null;
	/**
	 * Shown when AllGoodLoadData starts and hidden again when that load fails or its goods arrive.
	 */
	private ProgressBar loadgoods_progress;//加载更多商品的进度条
	/* 所有商品Adapter */
	private HomeAllGoodsAdapter AllGoodsAdapter;
	private GridView gridView_home2;
	private UpPullScrollView  homeScrollView;
	private ArrayAdapter<String> adapter;
	private Spinner mySpinner;
	private RelativeLayout copyright;
    //初始化加载数据
	class firstLoadData extends AsyncTask<String, String, String> {
		/**
		 * Copied when the task is constructed, so an areaId that the province dialog appends
		 * reaches only tasks created after that.
		 */
		String homeGoodUrl = myhomeGoodUrl;
		CustomProgressDialog dialog; // this load's own, so a second load cannot take its place
		/**
		 * Index 0 holds the ad JSON and index 1 the goods JSON; they are written on the worker
		 * thread and read in onPostExecute, which AsyncTask runs after doInBackground returns.
		 */
		String[] jsons =new String[2];
		@Override
		protected String doInBackground(String... params) {
			// onPostExecute treats a null result as a failed request.
			jsons[0] = HttpUtils.postRequest(getResources().getString(R.string.Home_advertise_URL)); //获取广告板数据
			jsons[1] = HttpUtils.postRequest(homeGoodUrl); //获取商品数据
			Log.e("test", "url--->"+homeGoodUrl);
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting both lists here means that a missing response leaves an empty list, so its
			// display step below is skipped instead of showing earlier data.
			advertiList = new ArrayList<Advertisement>();
			goodTypeList = new ArrayList<GoodType>();
			dialog = new CustomProgressDialog(HomeActivity.this, "", 2);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// The load counts as a connection error only when both requests failed; if either one
			// answered, its part of the page is still shown.
			if(jsons[0] == null && jsons[1] == null){
				Toast.makeText(getApplicationContext(), "连接服务器出错",
						Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}else{	
				// Only NullPointerException is caught, and execution goes on past the catch, so
				// the display steps below run with whatever the lists held before the exception.
				try {
					//解析广告版数据
					if (jsons[0] != null) {
						advertiList = FastJsonTools.parseAdvertisement(jsons[0]); }
					//解析商品数据
					if (jsons[1] != null) {
						goodTypeList = FastJsonTools.parseGoodType(jsons[1]); }
				} catch (NullPointerException e) {
					Toast.makeText(getApplicationContext(), "数据解析出错",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
				//显示广告板
				if (advertiList != null && advertiList.size() > 0) {
					// The banner uses at most four ads: 6 ads give count 4, and 2 ads give count
					// 2.
					int count;
					if (advertiList.size() < 4) {
						count = advertiList.size();
					} else {
						count = 4;
					}
					InitFocusIndicatorContainer(count);
					imageAdapter = new ImageAdapter(HomeActivity.this,
							advertiList);
					gallery.setAdapter(imageAdapter);
					gallery.setFocusable(true);
					// The listener is attached after the dots exist, because it looks them up by
					// id.
					setGalleryListener();
				}
				//显示分类商品
				if (goodTypeList != null && goodTypeList.size()>0) {
					// A new adapter is built on each load rather than updating the old one.
					myhomeAdapter = new HomeAdapter(goodTypeList, HomeActivity.this);
					myadapterlistview.setAdapter(myhomeAdapter);
					myhomeAdapter.notifyDataSetChanged();
					ViewUtil.setListViewHeightBasedOnChildren(myadapterlistview);				 
				}
				dialog.cancel();
			}
	}	
	} 
	private HomeAdapter myhomeAdapter = null;
	List<GoodType> goodTypeList;
	private ListView myadapterlistview;
	private List<Goods> allGoods=new ArrayList<Goods>();
	/**
	 * Keeps onScrollChanged from starting more than one all-goods load. It becomes true before the
	 * task starts and goes back to false only when the request fails.
	 */
	private boolean isLoadAllGoods=false;
	/**
	 * View id of the dot that is now highlighted; it is reset to 0 whenever the dots are rebuilt.
	 */
	private int preSelImgIndex = 0;
	String url;
	/**
	 * Province names. The entry at index i belongs with the areaId at index i of listCityId.
	 */
	private List<String> list=new ArrayList<String>();
	private List<String>listCityId=new ArrayList<String>();
	/**
	 * The areaId last picked in the spinner; it stays empty until a selection event arrives.
	 */
	private String city="";
	/**
	 * Base goods URL from resources, with "?areaId=..." appended once an area is known.
	 */
	String myhomeGoodUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		myhomeGoodUrl = getResources().getString(R.string.Home_good_URL);
		// "isFrist" defaults to true, so on a fresh install the URL gets no areaId. After the
		// dialog has been used, a saved "1013" gives base + "?areaId=1013".
		if (!Constance.sharedPreferences.getBoolean("isFrist", true)) {
			myhomeGoodUrl += "?areaId=" + Constance.sharedPreferences.getString("areaId", "1006");
		}
		// initView has to run first, because the load task's result step uses the gallery and list
		// fields that it fills.
		initView();		
		// On first use this load runs without an areaId, and the dialog's button starts a second
		// load that has one.
		NetworkState();
		setBtnListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The province list is still empty only before this screen's dialog was shown.
		if (Constance.sharedPreferences.getBoolean("isFrist", true) && list.isEmpty()) {

			// onResume follows onCreate, so on first launch the dialog opens over the page while
			// the unfiltered load runs.
			initAddress();

		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		loadgoods_progress = (ProgressBar) findViewById(R.id.loadgoods_progress);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container); // imageview展示区按钮容器
		gallery = (MyGallery) findViewById(R.id.banner_gallery);
		home_commodities_btn=(Button) findViewById(R.id.home_commodities_btn);
		home_egou_btn=(Button) findViewById(R.id.home_egou_btn);
		home_groupon_btn=(Button) findViewById(R.id.home_groupon_btn);
		home_sale_btn=(Button) findViewById(R.id.home_sale_btn);
		home_editSearch=(EditText) findViewById(R.id.home_editSearch);
		myadapterlistview = (ListView) findViewById(R.id.adapterListview);
		// 全部商品gridview
		gridView_home2 = (GridView) findViewById(R.id.gridView_home2);
		myadapterlistview.setDividerHeight(0);
		copyright=(RelativeLayout)findViewById(R.id.layout_copyright);
		copyright.setVisibility(View.GONE);
		
		homeScrollView = (UpPullScrollView) findViewById(R.id.homeScrollView);
		homeScrollView.setOnScrollChangedListeneer(this);
		
		home_editSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					home_editSearch.clearFocus();
					Intent intent=new Intent(HomeActivity.this,SearchActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
/**
 * 第一次使用城市选择
 */
	@SuppressWarnings({ "deprecation" })
	private void initAddress() {
		LayoutInflater inflater=LayoutInflater.from(this);
		final Dialog dialog=new Dialog(this,R.style.MyDialog);
		View headLayout=inflater.inflate(R.layout.dialog_address, null);
		dialog.setContentView(headLayout);
		dialog.show();
		// 25 names. Their order must match listCityId entry for entry, since the spinner position
		// selects the id.
		list.add("北京");
		list.add("上海");
		list.add("天津");
		list.add("广东");
		list.add("福建 ");
		list.add("云南");
		list.add("四川");
		list.add("重庆");
		list.add("湖南");
		list.add("湖北");
		list.add("山西");
		list.add("陕西");
		list.add("宁夏");
		list.add("青海");
		list.add("江西");
		list.add("海南");
		list.add("辽宁");
		list.add("贵州");
		list.add("黑龙江");
		list.add("西藏");
		list.add("新疆");
		list.add("安徽");
		list.add("吉林");
		list.add("江苏");
		list.add("浙江");

		// Also 25 entries, in the same order as the names above.
		listCityId.add("1001");//北京
		listCityId.add("1012");//上海
		listCityId.add("1002");//天津
		listCityId.add("1006");//广东
		listCityId.add("1016");//福建
		
		listCityId.add("1022");//云南
		listCityId.add("1020");//四川
		listCityId.add("1019");//重庆
		listCityId.add("1010");//湖南
		listCityId.add("1009");//湖北
		
		listCityId.add("1004");//山西
		listCityId.add("1027");//陕西
		listCityId.add("1030");//宁夏
		listCityId.add("1029");//青海
		listCityId.add("1017");//江西
		
		listCityId.add("1011");//海南
		listCityId.add("1024");//辽宁
		listCityId.add("1021");//贵州
		listCityId.add("1026");//黑龙江
		listCityId.add("1023");//西藏
		
		listCityId.add("1031");//新疆
		listCityId.add("1015");//安徽
		listCityId.add("1025");//吉林
		listCityId.add("1013");//江苏
		listCityId.add("1014");//浙江
		
		
		mySpinner=(Spinner) headLayout.findViewById(R.id.Spinner_city);
		
		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
		// Index 3 selects "广东", whose id at the same index in listCityId is "1006". That is the
		// same fallback areaId onCreate uses when none was saved.
		mySpinner.setSelection(3);
		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The chosen id goes both to city, which the button uses, and to the shared
					// ParameterUtil.CITY.
					city=listCityId.get(arg2);
				arg0.setVisibility(View.VISIBLE);	
				ParameterUtil.CITY = listCityId.get(arg2);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
					
					
				}
			});
		mySpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mySpinner.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}

	
			});
		ImageButton qugouwu=(ImageButton) headLayout.findViewById(R.id.qugouwu);
		qugouwu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appended to the current URL, e.g. base + "?areaId=1006" when the default
				// province is kept.
				myhomeGoodUrl += "?areaId=" + city;
				// Starts a new firstLoadData, which copies the extended URL when it is
				// constructed.
				NetworkState();
				dialog.cancel();
				// With isFrist false, onResume skips this dialog from now on, and onCreate adds the
				// saved areaId on later starts.
				Constance.sharedPreferences.putBoolean("isFrist", false);
				Constance.sharedPreferences.putString("areaId", city);
				// Both values are persisted only when commit runs, so they have to be put first.
				Constance.sharedPreferences.commit();
	
			}
		});
	}

	
	/**
	 * 用于控件绑定响应事件
	 */
	public void onClick(View v) {
		// setBtnListener registers only the four home buttons; refreshImage is handled here only
		// if some other code registers it.
		switch (v.getId()) {
		// 点击进入刷新界面
		case R.id.refreshImage:
			Refresh refresh = new Refresh();
			refresh.execute();
			break;
		case R.id.home_commodities_btn://进入商城类界面
			Intent intent1=new Intent(this,GreateShopActivity.class);
			startActivity(intent1);
			break;
		case R.id.home_egou_btn://进入E购界面
			// A login state of 1 opens the account page at once. Otherwise the login screen is
			// started with request code 1, and onActivityResult opens the account page when login
			// returns result code 1.
			if (Constance.user.getLoginstate() == 1)
			{
				Intent intent=new Intent(this,AccountActivity.class);
				startActivity(intent);
			}
				else
				{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent,1);
				}
		
			break;
		case R.id.home_groupon_btn://进入团购商品界面
			Intent intent2=new Intent(this,GoodTypeCategoryActivity.class);
			// Group-buy and sale open the same category screen with an empty TypeId; only ShowType
			// differs, 2 here and 1 for sale.
			intent2.putExtra("TypeId", "");
			intent2.putExtra("ShowType", 2);
			startActivity(intent2);
			break;
		case R.id.home_sale_btn://进入特惠商品界面
			Intent intent3=new Intent(this,GoodTypeCategoryActivity.class);
			intent3.putExtra("TypeId", "");
			intent3.putExtra("ShowType", 1);
			startActivity(intent3);
			break;
		}
	}

	// 广告位按钮
	private void InitFocusIndicatorContainer(int count) {
		if (advertiList.size() > 0) {
			// Old dots are cleared first, so a reload builds exactly count dots instead of adding
			// to the previous ones; the dot to clear on the next selection is the new dot 0.
			ll_focus_indicator_container.removeAllViews(); // 移除之前的指示点
			preSelImgIndex = 0;
			// 循环生成按钮(底下小球)
			for (int i = 0; i < count; i++) {
				ImageView localImageView = new ImageView(this);
				// The id is the dot's position, which findViewById(i) in the gallery listener
				// depends on.
				localImageView.setId(i);
				localImageView.setScaleType(ScaleType.FIT_XY); // 拉伸填满
				// LinearLayout.LayoutParams sizes are in pixels, so each dot is 24 by 24 px, with
				// 5 px of padding inside.
				LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
				localImageView.setLayoutParams(layoutParams);
				localImageView.setPadding(5, 5, 5, 5);
				localImageView.setImageResource(R.drawable.ic_focus);// 设置默认的背景图片
				ll_focus_indicator_container.addView(localImageView); // 把局部ImageView加入到ll_focus_indicator_container中
			}
		}
	}

	// 广告位选择监听
	private void setGalleryListener() {

		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				if (advertiList != null && advertiList.size() > 0) {

					int count;
					if (advertiList.size() < 4) {
						count = advertiList.size();
					} else {
						count = 4;
					}
					// 获取实际位置
					int i = selIndex % count;
					// 更新点位置
					ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
					preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
					ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
					curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
					preSelImgIndex = i;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		
	        gallery.setOnItemClickListener(new OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
					int  count;
					//获取图片广告所有条数
				if(advertiList!=null){
					if (advertiList.size() < 4) {
					count = advertiList.size();} 
					else {
					count = 4;}
				     // An ACTION_VIEW intent with the ad's URI lets the system choose an app that
				     // can open it.
				     Intent intent = new Intent("android.intent.action.VIEW"); 
				     // The click position is mapped back to an ad the same way: position 6 with 4
				     // ads opens ad 2.
				     String url=advertiList.get(arg2 % count).getUrl();
				    if(url==null)
				    {
				    	Toast.makeText(HomeActivity.this, "访问地址不存在", Toast.LENGTH_SHORT).show();
				    }
				    else
				    {
				    	try {
				    	    // The URL object serves only to check the string; one without a known
				    	    // protocol throws MalformedURLException, and the toast below is shown
				    	    // instead of starting an activity.
				    	    @SuppressWarnings("unused")
							URL url1 = new URL(url);
				    	    Uri content_url = Uri.parse(url); 
				        	intent.setData(content_url); 
				        	startActivity(intent);
                        } 
				    	catch (MalformedURLException e) 
				    	{
                        	Toast.makeText(HomeActivity.this, "Url格式不正确", Toast.LENGTH_SHORT).show();
                        } 
				    }
				}
			} 	
		}); 

	}
	
	private void setBtnListener()
	{
		home_commodities_btn.setOnClickListener(this);
		home_egou_btn.setOnClickListener(this);
		home_groupon_btn.setOnClickListener(this);
		home_sale_btn.setOnClickListener(this);
	}
	// 判断网络状态
	private void NetworkState() {

		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check comes
		// first.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			firstLoadData task = new firstLoadData();
			task.execute();
		} else {
			Toast.makeText(getApplicationContext(), "没有开启网络连接或者网络繁忙",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gallery.destroy();
	}

	// 显示图片
	private void loadImg() {
		int count;
		// 显示图片
		if (advertiList.size() < 4) {
			count = advertiList.size();
		} else {
			count = 4;
		}
		InitFocusIndicatorContainer(count);
		imageAdapter = new ImageAdapter(HomeActivity.this, advertiList);
		gallery.setAdapter(imageAdapter);
		gallery.setFocusable(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login started by the E购 button; result code 1 means the user then
		// opens the account page.
		if (requestCode==1) {
			if (resultCode==1) {
				Intent intent=new Intent(HomeActivity.this,AccountActivity.class);
				startActivity(intent);
			}
			
		}
	}
	
	/**
	 * 刷新首页数据
	 * 
	 */
	private class Refresh extends AsyncTask<String, String, String> {
		/**
		 * Repeats firstLoadData's two requests but uses the activity's dialog field and reads
		 * myhomeGoodUrl when the request runs.
		 */
		String[] jsons =new String[2]; //解析数据集合
		@Override
		protected String doInBackground(String... params) {
			jsons[0] = HttpUtils.postRequest(getResources().getString(R.string.Home_advertise_URL)); //获取广告板数据
			// myhomeGoodUrl is read on the worker thread at run time, so it includes any areaId
			// appended before then.
			jsons[1] = HttpUtils.postRequest(myhomeGoodUrl); //获取商品数据
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(jsons[0] == null && jsons[1] == null){
				Toast.makeText(getApplicationContext(), "连接服务器出错",
						Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}else{
				try {
					//解析广告板数据
					if (jsons[0] != null) {
						advertiList = FastJsonTools.parseAdvertisement(jsons[0]);}
					//解析商品数据
					if (jsons[1] != null) {
						goodTypeList = FastJsonTools.parseGoodType(jsons[1]);}
				} catch (NullPointerException e) {
					Toast.makeText(getApplicationContext(), "数据解析出错",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
				//显示广告板
				if (advertiList != null && advertiList.size() > 0) {
					int count;
					
					if(advertiList.size()<4){count = advertiList.size();} 
					else{count = 4;}
					
					// The dots are cleared here, and InitFocusIndicatorContainer, called through
					// loadImg, rebuilds them with the new count.
					ll_focus_indicator_container.removeAllViews();
					
					loadImg();
				}
				//显示商品数据
				if (goodTypeList!=null && goodTypeList.size()>0) {
					myhomeAdapter = new HomeAdapter(goodTypeList, HomeActivity.this);
					myadapterlistview.setAdapter(myhomeAdapter);
					myhomeAdapter.notifyDataSetChanged();
					ViewUtil.setListViewHeightBasedOnChildren(myadapterlistview);			
				}
				dialog.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
			// This dialog is stored in the activity field, which both the error path and the
			// success path of onPostExecute cancel.
			dialog = new CustomProgressDialog(HomeActivity.this, "", 2);
			dialog.show();
		}
	}
	
	/**
	 * Fires when the visible bottom comes within 10 px of the content's end. With content 2000 px
	 * tall and the view 800 px tall, t = 1195 gives 1995 > 1990, so the load starts.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// homeScrollView.getChildAt(0).getMeasuredHeight() 控件的高度
		// homeScrollView.getHeight() 屏幕呈现的高度+拖动高度
		// t 原来拖动的高度
		int scrollViewMeasuredHeight = homeScrollView.getChildAt(0)
				.getMeasuredHeight();
		if (homeScrollView.getHeight() + t > scrollViewMeasuredHeight-10
				&& !isLoadAllGoods) {// 滑动到底部加载所有商品
			ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// The flag is set before the task starts, so the scroll events that keep arriving
				// do not start more loads.
				isLoadAllGoods=true;
				loadgoods_progress.setVisibility(View.VISIBLE);
				AllGoodLoadData task = new AllGoodLoadData();
				task.execute();

			} else {
				Toast.makeText(getApplicationContext(), "没有开启网络连接或者网络繁忙",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	//向下加载更多的数据
	class AllGoodLoadData extends AsyncTask<String, String, String> {
		String[] jsons = new String[1];
		@Override
		protected String doInBackground(String... params) {
			// The all-goods request uses a fixed URL, without the areaId.
			jsons[0] = HttpUtils.postRequest(getResources()
					.getString(R.string.GoodListURL));
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			allGoods = new ArrayList<Goods>();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (jsons[0] == null) {
				Toast.makeText(getApplicationContext(), "连接服务器出错",
						Toast.LENGTH_SHORT).show();
				loadgoods_progress.setVisibility(View.GONE);
				// The flag is reset only on a connection error, so the next scroll to the bottom
				// tries again.
				isLoadAllGoods=false;
			}else{	
				try {
					if (jsons[0] != null) {
						allGoods = FastJsonTools.parseAllGoods(jsons[0]); }
				} catch (NullPointerException e) {
					Toast.makeText(getApplicationContext(), "数据解析出错",
							Toast.LENGTH_SHORT).show();
					// Unlike the connection error above, this path leaves isLoadAllGoods true, so
					// scrolling does not start another load.
					loadgoods_progress.setVisibility(View.GONE);
				}
				//显示更多所有商品
				if (allGoods != null && allGoods.size()>0) {
					
					loadgoods_progress.setVisibility(View.GONE);
				AllGoodsAdapter=new HomeAllGoodsAdapter(HomeActivity.this,allGoods);
				gridView_home2.setAdapter(AllGoodsAdapter);
				AllGoodsAdapter.notifyDataSetChanged();
				GridViewUtil.setGridViewHeightBasedOnChildren(gridView_home2);
				/* 点击每一个单品商品，返回本商品的资料 */
				gridView_home2.setOnItemClickListener(new OnItemClickListener() {
			
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent intent=new Intent(HomeActivity.this,ProductDetailActivity.class);
				// Position indexes allGoods, the same list the grid adapter was given.
				intent.putExtra("goodId", allGoods.get(position).getId());
				startActivity(intent);
				}});	
				// The flag stays true after a successful load, so the grid is filled only once.
				isLoadAllGoods=true;
				}
			}
		}
	}
 }
