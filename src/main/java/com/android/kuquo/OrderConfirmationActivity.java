/*
 * Builds the order confirmation screen: it loads the user's addresses, delivery modes and payment
 * modes from the server, shows the chosen cart goods, and posts the finished order as JSON. Each
 * onResume calls loadData, which starts LoadDataAsyn to refill the lists; its onPostExecute then
 * calls setAdapter to bind them to the views. The radio listeners in the adapters write the shared
 * selection fields, such as the chosen positions and the running total. onClick checks those
 * fields before submitOrder runs. The type extra is kept in the "order" preferences across a
 * restart and decides which cart goods are shown.
 */
package com.android.kuquo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.adapter.OrderAdressAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.CustomerAddress;
import com.android.kuquo.entity.Delivery;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.entity.Payment;
import com.android.kuquo.entity.SaleOrder;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderConfirmationActivity extends Activity  implements View.OnClickListener{
	ListView addressListView ;
	GridView sendModeListView,payModeListView;
	ListView productListView ;
	/**
	 * addressList holds every address parsed from the server; addressDefault holds only the one at
	 * adressPosition, and only addressDefault is bound to the address list view.
	 */
	List<CustomerAddress>  addressList=null,addressDefault=null;
	List<Delivery>  sendModeList=null ;
	List<Payment>  payModeList=null ;
	List<GoodsInCar>  productList=null ;
	
	TextView sum_tv,Freight_tv,newAddress;
	
	/**
	 * Starts true and turns false after a successful submission, so a later submit tap shows a
	 * toast instead of posting the order again.
	 */
	boolean flag=true;
	SharedPreferences preferences ;
	Button submitorder_btn=null;          //提交订单按钮
	CustomProgressDialog dialog=null;
	/**
	 * Set by the radio listeners and by LoadDataAsyn; onClick requires all three before it
	 * submits.
	 */
	Boolean adressIsChoose=false;
	Boolean sendIsChoose=false;
	Boolean payIsChoose=false;
	private OrderAdressAdapter adressAdapter;
	/**
	 * Index into addressList; it starts at 0 so the first address is used until another one is
	 * picked, and onActivityResult overwrites it.
	 */
	private int adressPosition=0;
	/**
	 * -1 means no delivery mode picked yet; otherwise it equals both the adapter position and the
	 * view id given to that row's RadioButton.
	 */
	private int sendModePosition=-1;
	private int payModePosition=-1;
	private RelativeLayout rl_newAddress;
	public static final int addressflag = 0;
	public static final int sendmodeflag = 1;
	public static final int paymodeflag = 2;
	public static final int productflag = 3;
	/**
	 * Used both as the request code for AddressActivity and as a result code tested in
	 * onActivityResult.
	 */
	private static final int RESULT_NEW_ADDRESS = 2; 
	private TextView address_tips ;
	private TextView tv_order_total;
	/**
	 * Order total as text, rebuilt whenever a delivery mode is checked; submitOrder parses it back
	 * with Double.parseDouble.
	 */
	private String total;
	/**
	 * Taken from the launching intent: 1 shows only the newest cart item, 2 shows every cart item
	 * marked as chosen, and any other value shows none.
	 */
	private int type = 0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderconfirmation_activity);
        // Registering with ExitManager lets the app close this screen together with the others on
        // exit.
        ExitManager.getInstance().addActivity(this);//加入activity栈，方便退出
        preferences = getSharedPreferences("order", Context.MODE_PRIVATE);
       
        findViewById();
        
        submitorder_btn.setOnClickListener(this);
	}   
    /**
     * 界面恢复，加载数据
     */
	@Override
	protected void onResume() {
		// Reloading on every resume is what refreshes the addresses after AddressActivity or
		// AddressListActivity returns; onActivityResult runs before this, so a new adressPosition
		// is already set when the reload picks the default address.
		super.onResume();
		loadData();
	}

	/**
	 * 跳到后台保存type
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saves type so onRestart can restore it after the activity was in the background; commit
		// writes it synchronously.
		preferences.edit().putInt("type", type).commit();
	}

	/**
	 * 后台恢复type
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		type = preferences.getInt("type", 0);
	}
	
	/**
	 * 界面销毁，清除数据
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the whole "order" file, so a stored type never reaches the next order screen.
		preferences.edit().clear().commit();
	}
	
	/**
     * 控件初始化
     */
    private void findViewById() {
    	 submitorder_btn=(Button)findViewById(R.id.submitorder_btn);
    	 addressListView = (ListView)findViewById(R.id.address_listv);//送货地址
         sendModeListView = (GridView)findViewById(R.id.sendmode_listv);//送货方式
         payModeListView = (GridView)findViewById(R.id.paymode_listv);//付款方式
          productListView = (ListView)findViewById(R.id.oproduct_listv);//商品列表
          sum_tv = (TextView)findViewById(R.id.sum_tv);//订单总额
          tv_order_total = (TextView)findViewById(R.id.tv_order_total);//底部订单总额
          Freight_tv = (TextView)findViewById(R.id.Freight_tv);//送货方式
         Button back = (Button) findViewById(R.id.order_btn_back);//关闭按钮
         back.setOnClickListener(this);
         rl_newAddress = (RelativeLayout)findViewById(R.id.rl_newAddress);//新添加地址
         rl_newAddress.setOnClickListener(this);
         address_tips = (TextView)findViewById(R.id.address_tips);//无地址时候提示
         // Read here once, during onCreate; onRestart may replace it with the stored value later.
         type = getIntent().getIntExtra("type", 0);
	}
    
	@Override
	public void onClick(View v) {
		  // The submit branch checks address, then delivery, then payment, and stops at the first
		  // one missing, so the user sees one toast at a time.
		  switch(v.getId()){
		  	case R.id.rl_newAddress:
		  		Intent intent3 = new Intent(this,AddressActivity.class);
		  		startActivityForResult(intent3, RESULT_NEW_ADDRESS);
		      break;
		  case R.id.order_btn_back:
			   finish();
			  break;
		  case R.id.submitorder_btn:
			  if(!adressIsChoose){//选中地址？
				  Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
				  break;
			  }
			  if(!sendIsChoose){
				  Toast.makeText(this, "请选择送货方式", Toast.LENGTH_SHORT).show();
				   break;
			  }
			  if(!payIsChoose){
				  Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				 break;
			  }
			  // flag is false only after a successful submission in this activity instance, so the
			  // "no goods data" toast also covers repeat taps.
			  if(flag){
				 //提交订单
				  submitOrder();
			 }else{
				 Toast.makeText(this, "没有商品数据", Toast.LENGTH_SHORT).show();
			 }
			break;
		 }
		
	 }
	/*
	 * 提交订单
	 */
	private void submitOrder() {
		SaleOrder order=new SaleOrder();
		// total was set by LoadDataAsyn or by the delivery radio listener; at this point it
		// includes the delivery fee only if a delivery mode was checked.
		order.setOrderMoney(Double.parseDouble(total));
		order.setAddress(addressList.get(adressPosition));
		order.setDelivery(sendModeList.get(sendModePosition));
		order.setPayment(payModeList.get(payModePosition));
		order.setGoodsInCars(productList);
		// fastjson writes every Date field of the order in the pattern given here.
		String json = JSON.toJSONStringWithDateFormat(order,"yyyy-MM-dd HH:mm:ss");
		if(json!=null){
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					String json = "";
					String urlPath = getResources().getString(R.string.SubmitOrderURL);
					try {
						// The JSON string is sent as the request body; on any exception the dialog
						// is cancelled and the toast is posted to the UI thread.
						json = HttpUtils.postRequest(urlPath,params[0]);
					} catch (Exception e) {
						dialog.cancel();
						//Toast只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(OrderConfirmationActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						});
					}
					// Any null reply becomes an empty string, so onPostExecute always gets a
					// String to parse.
					if (json == null) {
						json = "";
					}
					return json;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new CustomProgressDialog(OrderConfirmationActivity.this,"正在提交订单...",1);
					dialog.show();
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					dialog.cancel();
					Map<String,Object> map=new HashMap<String,Object>();
					//解析返回数据把返回的数据封装成一个map对象，
					map = (Map<String, Object>) JSON.parse(result);
					// The result entry must be the string "true"; a boolean true or any other
					// value counts as failure.
					if(map!=null&&"true".equals(map.get("result"))){//提交成功？
						flag = false;
						//去除menu的购物车
						List<GoodsInCar> carList = Constance.user.getGoodsInCar();
						// removeAll matches by equals, so the cart entries removed are the same
						// objects LoadDataAsyn copied into productList.
						carList.removeAll(productList);
						Constance.user.setGoodsInCar(carList);
						//启动订单成功提示界面
						Intent intent=new Intent(OrderConfirmationActivity.this, OrderSubmitOkActivity.class);
						// Concatenating with "" turns a missing entry into the text "null" instead
						// of a null extra.
						intent.putExtra("saleCode", "" + map.get("saleCode"));
						intent.putExtra("orderMoney", "" + map.get("orderMoney"));
						intent.putExtra("payMode", "" + map.get("payMode"));
						OrderConfirmationActivity.this.startActivity(intent);
					} else {
						Toast.makeText(OrderConfirmationActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(json);
		} else {
			Toast.makeText(this, "订单提交失败", Toast.LENGTH_SHORT).show();
		}
	}
	private void loadData() {
		 // New lists each time mean a reload never appends to old data; LoadDataAsyn then replaces
		 // the three server-backed lists and fills productList and addressDefault.
		 addressList = new ArrayList<CustomerAddress>(); //送货地址   默认显示
		 addressDefault= new ArrayList<CustomerAddress>(); //送货地址   默认显示
		 sendModeList = new ArrayList<Delivery>();//送货方式
		 payModeList = new ArrayList<Payment>();  //付款方式
		 productList = new ArrayList<GoodsInCar>();   //商品信息
		  //加载地址，送货方式，付款方式，订单商品数据
		  LoadDataAsyn load = new LoadDataAsyn();
		  String code = Constance.user.getCode();
	 	  load.execute(new String[]{code});
	}
	  //设置适配器
	  private  void setAdapter(){
		  // The address view shows only the single address in addressDefault; tapping it opens
		  // AddressListActivity with the full list, and the pick comes back through
		  // onActivityResult.
		  adressAdapter=new OrderAdressAdapter(addressDefault,this);
		  addressListView.setAdapter(adressAdapter);
		  setListViewHeight(addressListView);
		  addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(OrderConfirmationActivity.this,AddressListActivity.class);
				intent.putExtra("List",(Serializable)addressList);
				startActivityForResult(intent,1);
			}
		});
			
		  // Each adapter is bound before its view's height is fixed, because both height helpers
		  // measure rows through getAdapter.
		  SendAdapter adapter1= new SendAdapter(this,sendModeList);
		  sendModeListView.setAdapter(adapter1);
		  setGridViewHeightBasedOnChildren(sendModeListView);
		  
		  
		  PayAdapter adapter2 = new PayAdapter(this,payModeList);
		  payModeListView.setAdapter(adapter2);
		  setGridViewHeightBasedOnChildren(payModeListView);
		  
		  GoodCarAdapter adapter3 = new GoodCarAdapter(this,productList);
		  productListView.setAdapter(adapter3);
		  setListViewHeight(productListView);
		  
		  
	}
	  /*
	  * 设置ListView高度
	  * 
	  */
    public void setListViewHeight(ListView listView){
    	// Sets the ListView tall enough to show every row at once by measuring each row and adding
    	// the dividers between them.
    	ListAdapter listAdapter=listView.getAdapter();
    	if(listAdapter!=null){
    		int totalHeight=0;
    		int len=listAdapter.getCount();
    		for(int i=0;i<len ;i++){
    			View listItem=listAdapter.getView(i, null, listView);  //得到就是一个view--->listItemView
    			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
    			// height regardless of the list's width.
    			listItem.measure(0,0);
    			totalHeight+=listItem.getMeasuredHeight();      //计算总行数的高度
    		}
    		ViewGroup.LayoutParams params =listView.getLayoutParams();//取得listview的layoutparams
    		// There are count-1 dividers between count rows; for example, 3 rows of 100px with a
    		// 2px divider give 300 + 2*2 = 304px.
    		params.height=totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));    //获取设置的分割线的高度，并且乘以item-1
    		listView.setLayoutParams(params);   //设置listview的参数
    	}
    }
    /**
     * 
    * @Title: setGridViewHeightBasedOnChildren
    * @Description: 设置GridView高度
    * 	
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
         return;
        }
        int rows;
        int columns=0;
        int horizontalBorderHeight=0;
        // Reflection reads the requested column count and vertical spacing from fields declared on
        // the view's exact class; if either lookup fails, getNumColumns is used and the spacing
        // stays 0.
        Class<?> clazz=gridView.getClass();
        try {
         //利用反射，取得每行显示的个数
         Field column=clazz.getDeclaredField("mRequestedNumColumns");
         column.setAccessible(true);
         columns=(Integer)column.get(gridView);
         //利用反射，取得横向分割线高度
         Field verticalSpacing=clazz.getDeclaredField("mVerticalSpacing");
         verticalSpacing.setAccessible(true);
         horizontalBorderHeight=(Integer)verticalSpacing.get(gridView);
        } catch (Exception e) {
         e.printStackTrace();
         columns=gridView.getNumColumns();
        }
        //判断数据总数除以每行个数是否整除。不能整除代表有多余，需要加一行
        if (listAdapter.getCount()%columns > 0) {
         rows = listAdapter.getCount()/columns+1 ;
        }else {
         rows = listAdapter.getCount()/columns;
        }
        int totalHeight = 0;
        // Only the first rows items are measured, one per row, so each row is assumed to be as
        // tall as that item.
        for (int i = 0; i < rows; i++) { //只计算每项高度*行数
         View listItem = listAdapter.getView(i, null, gridView);
         listItem.measure(0, 0);  // 计算子项View 的宽高
         totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Spacing falls only between rows; for example, 3 rows of 80px with 10px spacing give 240
        // + 2*10 = 260px.
        params.height = totalHeight+(rows-1)*horizontalBorderHeight;
        gridView.setLayoutParams(params);
       }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code, so any child returning RESULT_OK with
		// a position extra moves the selected address.
		switch(resultCode){
		case RESULT_OK ://选中地址后返回情况
			//取出回传的选中的那个地址的在集合中的位置
			adressPosition = data.getIntExtra("position", 0);
			break;
		case RESULT_NEW_ADDRESS://添加新地址返回情况
			//设置选中新地址
			adressPosition = 0;
			break;
		default :
			break;
		}
	}
    
		/**
		 * Binds the cart goods to the product list, one row per GoodsInCar with its image, name,
		 * price and count.
		 */
		class GoodCarAdapter extends android.widget.BaseAdapter{
	        Context context;
	        LayoutInflater inflater;
	        List<GoodsInCar>  productList;
	        
	        /**
	         * Images are loaded asynchronously through the shared ImageLoader, with a stub image
	         * shown while loading and cached in memory and on disk.
	         */
	        protected ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options;

	        public GoodCarAdapter(Context context,List<GoodsInCar> productList) {
				 options = new DisplayImageOptions.Builder().
				 showStubImage(R.drawable.logoblack1).// 设置图片下载期间显示的图片  
				 showImageForEmptyUri(R.drawable.ic_empty).// 设置图片Uri为空或是错误的时候显示的图片  
				 showImageOnFail(R.drawable.del_btn).// 设置图片加载或解码过程中发生错误显示的图片      
				 cacheInMemory(true).// 设置下载的图片是否缓存在内存中  
				 cacheOnDisc(true).// 设置下载的图片是否缓存在SD卡中  
				 build();// 创建配置过得DisplayImageOption对象  
	        	
	            this.context=context;  
	            this.productList=productList;
	            this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	            
	        @Override
	        public int getCount() {
	            return productList.size();
	        }
	
	        @Override
	        public Object getItem(int position) {
	            // Returns the position itself, not the GoodsInCar.
	            return position;
	        }
	
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }
	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            if(convertView==null){
	                convertView=inflater.inflate(R.layout.produlistitem_orderconfirm, null);
	                holder=new ViewHolder();
	                holder.produIcon_img=(ImageView)convertView.findViewById(R.id.imgProduIcon);
	                holder.produName_text=(TextView)convertView.findViewById(R.id.produName_tv);
	                holder.produPrice_text=(TextView)convertView.findViewById(R.id.produPrice_tv);
	                holder.count_tv=(TextView)convertView.findViewById(R.id.count_tv);
	                convertView.setTag(holder);
	            }else{
	                holder=(ViewHolder)convertView.getTag();
	            }
	            // The size check skips the image when the list is empty; the text lines below read
	            // the item at position unconditionally.
	            if(productList.size()>0){
	            	imageLoader.displayImage(productList.get(position).getPic(), holder.produIcon_img,options);
	            }
	            Log.i("OrderConfirm",position+"   name==="+productList.get(position).getName().toString());
	            holder.produName_text.setText(productList.get(position).getName().toString());
	            holder.produPrice_text.setText(productList.get(position).getPrice().toString());
	            holder.count_tv.setText(productList.get(position).getCount().toString());
	            return convertView;
	        }
	    }
	    
	    
	    
	    
		  
		/**
		 * Binds delivery modes as radio buttons in a grid; because each button sits in its own
		 * row, the listener turns off the previous button itself so only one stays checked.
		 */
		class SendAdapter extends BaseAdapter{
	        Context context;
	        LayoutInflater inflater;
	        List<Delivery>  sendModeList;
	       
	        public SendAdapter(Context context,List<Delivery> sendModeList) {
	            this.context=context;  
	            this.sendModeList=sendModeList;
	            this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           
	        }
	            
	        @Override
	        public int getCount() {
	        	// A null list counts as zero items.
	        	return sendModeList!=null?sendModeList.size():0;
	        }
	
	        @Override
	        public Object getItem(int position) {
	        	return sendModeList.get(position);
	        }
	
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }
	
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            if(convertView==null){
	                convertView=inflater.inflate(R.layout.sendmodelistitem_orderconfirm, null);
	                holder=new ViewHolder();
	                holder.sendmode_radiobtn=(RadioButton)convertView.findViewById(R.id.sendmode_radio);
	                /*************设置默认选中**************/
	              
	                holder.sendmode_radiobtn.setId(position);
	                // The first row starts checked, but the comparison with sendModePosition below
	                // sets the final state, so this only lasts when sendModePosition is 0.
	                if(position==0){
	                	  holder.sendmode_radiobtn.setChecked(true); 
	                	  holder.sendmode_radiobtn.setSelected(true);
	                }
	                // The listener is attached after the default check, so that setChecked call
	                // does not run it; the later setChecked(true) for the stored position does,
	                // which restores the fee and total after a reload.
	                holder.sendmode_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	                	   
	                       @Override
	                       public void onCheckedChanged(
	                    		   CompoundButton buttonView, boolean isChecked) {
	                          if(isChecked){
	                        	  sendIsChoose=true;
	                              // The previous button is found by its id, which equals its old
	                              // position, and is unchecked so that only one stays checked.
	                              if(sendModePosition!=-1){
	                            	  RadioButton temp=(RadioButton)sendModeListView.findViewById(sendModePosition);
	                                   if(temp!=null){
	                                          temp.setChecked(false);
	                                   }
	                              }
	                             // The button id equals the row position, so it also serves as the
	                             // index into sendModeList.
	                             sendModePosition = buttonView.getId();
	                             Log.i("OrderConfirm","semdmoppppppppppp======:::>>"+sendModePosition);
	                             Freight_tv.setText("+  \u00a5"+sendModeList.get(buttonView.getId()).getDeliveryFee().toString());
	                             Double totalMoney=0.0;
	                             for(int i=0;i<productList.size();i++){
	                           		totalMoney=totalMoney+productList.get(i).getTotalMoney();
	                           	 }	       
	                             // Total is the sum of each product's totalMoney plus the fee; for
	                             // example, products of 30.0 and 20.5 with a 10.0 fee give 60.5,
	                             // shown as ¥60.5 and stored in total as "60.5".
	                             totalMoney=totalMoney+sendModeList.get(buttonView.getId()).getDeliveryFee();
	                             sum_tv.setText("\u00a5"+totalMoney);
	                             total=String.valueOf(totalMoney);
	                          }
	                        }
	                       
	                    });
	                Log.i("OrderConfirm","sendddddddddposiont="+position+"   sendModePosition==="+sendModePosition);
	                   // Restores the selection kept in sendModePosition, which persists across
	                   // reloads because loadData does not reset it.
	                   if(sendModePosition==position){
	                	   holder.sendmode_radiobtn.setChecked(true);
	                    }else{
	                       holder.sendmode_radiobtn.setChecked(false);
	                   } 
	                 
	                convertView.setTag(holder);
	            }else{
	                holder=(ViewHolder)convertView.getTag();
	                
	            }
	            // Runs for new and recycled rows alike, labelling each button with the mode name
	            // and its fee.
	            holder.sendmode_radiobtn.setText(sendModeList.get(position).getName()+"\uffe5"+ sendModeList.get(position).getDeliveryFee().toString());
	            return convertView;
	        }
	    }
	    
		
		/**
		 * Binds payment modes like SendAdapter, but with no default choice and no effect on the
		 * total.
		 */
		class PayAdapter extends BaseAdapter{
	        Context context;
	        LayoutInflater inflater;
	        List<Payment>  payModeList;
	       
	        public PayAdapter(Context context,List<Payment> payModeList) {
	            this.context=context;  
	            this.payModeList=payModeList;
	            this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           
	        }
	            
	        @Override
	        public int getCount() {
	        	 return payModeList!=null?payModeList.size():0;
	        }
	
	        @Override
	        public Object getItem(int position) {
	        	return payModeList.get(position);
	        }
	
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }
	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            if(convertView==null){
	                convertView=inflater.inflate(R.layout.paymodelistitem_orderconfirm, null);
	                holder=new ViewHolder();
	                holder.paydmode_radiobtn=(RadioButton)convertView.findViewById(R.id.paymode_radio);
	              
                // The id equals the position, so payModePosition can be used both to find this
                // button later and to index payModeList in submitOrder.
                holder.paydmode_radiobtn.setId(position);                	 
                		                  
	                holder.paydmode_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	                	   
	                       @Override
	                       public void onCheckedChanged(
	                    		   CompoundButton buttonView, boolean isChecked) {
	                          if(isChecked){
	                        	  payIsChoose=true;
	                              if(payModePosition!=-1){
	                            	  RadioButton temp=(RadioButton)payModeListView.findViewById(payModePosition);
	                                   if(temp!=null){
	                                          temp.setChecked(false);
	                                   }
	                              }
	                              payModePosition = buttonView.getId();
	                          }
	                        }
	                       
	                    });
	                
                   // A row matching payModePosition is checked again, which runs the listener and
                   // sets payIsChoose once more.
                   if(payModePosition==position){
                	   holder.paydmode_radiobtn.setChecked(true);
                    }else{
                       holder.paydmode_radiobtn.setChecked(false);
                   }           
	                 
	                convertView.setTag(holder);
	                
	            }else{
	                holder=(ViewHolder)convertView.getTag();
	            }
	            
	            holder.paydmode_radiobtn.setText(payModeList.get(position).getName());
	            return convertView;
	        }
	    }
		
		
		  /*
		   * 提取商品列表和送货地址数据
		   * 
		   */
	private class LoadDataAsyn extends AsyncTask<String, String, String>{

		/**
		 * Shows the progress dialog on the UI thread before the request starts; both onPostExecute
		 * and the failure paths cancel this same dialog field.
		 */
		@Override
		protected void onPreExecute() {
			 super.onPreExecute();
	         //加载显示提示框
			 dialog = new CustomProgressDialog(OrderConfirmationActivity.this,"",2);
		     dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Posts the user code and splits the reply into address, payment and delivery lists,
			// then fills productList from the cart: type 1 adds the last cart item only, type 2
			// adds each item whose choice flag is set. The local flag string here is separate from
			// the activity's boolean flag.
			String json = null;
			String flag="";
			String urlPath = getResources().getString(R.string.SubmitOrderURL);
			//提交用户编码与服务器
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// The user code goes as a form field named code to the same URL that submitOrder posts
			// to.
			data.add(new BasicNameValuePair("code", params[0]));
			try {
				json = HttpUtils.postRequest(urlPath,data);
				//取出返回的数据，（地址，付款，送货方式json）
			} catch (Exception e) {
				// The dialog is also cancelled on the UI side in onPostExecute, so cancelling it
				// here only closes it earlier.
				dialog.cancel();
			}
			if(json!=null){
				//解析数据
				try{
					// Each named array is pulled out of the reply as raw JSON text and then parsed
					// into its entity list, replacing the empty lists made by loadData.
					String adressJson = FastJsonTools.parseObjectArray("adressJson", json);
					String payJson = FastJsonTools.parseObjectArray("payJson", json);
					String deliJson = FastJsonTools.parseObjectArray("deliJson", json);
					addressList = FastJsonTools.parseAddress(adressJson);
					sendModeList = FastJsonTools.parseDelivery(deliJson);
					payModeList = FastJsonTools.parsePayment(payJson);
				}catch(NullPointerException e){
					//Toast只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(OrderConfirmationActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}
					});
					dialog.cancel();
				}
				//传递购物车数据集合
				if(type == 1){
					//取出刚传进来最后一个数据
					productList.add(Constance.user.getGoodsInCar().get(Constance.user.getGoodsInCar().size() - 1));
				}
				
				// Type 2 keeps only the cart items whose choice flag is set, in cart order.
				if(type == 2){
					for(int i = 0; i< Constance.user.getGoodsInCar().size();i++){
						if(Constance.user.getGoodsInCar().get(i).getIsChoice()){
							productList.add(Constance.user.getGoodsInCar().get(i));
						}
					}
				}
				
				// addressDefault is rebuilt so it holds at most one address, the one at
				// adressPosition.
				if(addressDefault!=null){
					addressDefault.clear();
				}
				if(addressList!=null&&addressList.size()>0){
				addressDefault.add(addressList.get(adressPosition));
				}
				// The UI update is requested whenever the server replied at all, even if parsing
				// failed above.
				flag="upDateUI";		
			}
			return flag;
		}
		 @Override
		protected void onPostExecute(String flag) {
			 super.onPostExecute(flag);
	         //关闭提示框
			 dialog.cancel();
		     // Before any delivery mode is chosen, the shown total and the submitted total are the
		     // goods alone, without a fee.
		     if(flag.equals("upDateUI")){
		    	 //设置适配器
		    	 setAdapter();
		    	 Double totalMoney=0.0;
		    	 for(int i=0;i<productList.size();i++){
		    		totalMoney=totalMoney+productList.get(i).getTotalMoney();
		    	 }
		         sum_tv.setText("\u00a5"+totalMoney);
		         tv_order_total.setText("\u00a5"+totalMoney);
		         total=String.valueOf(totalMoney);
		     }
		     if(flag.equals("")){
		    	 Toast.makeText(OrderConfirmationActivity.this, "订单列表加载失败", Toast.LENGTH_SHORT).show();
		     }
		     // With no addresses, the list is hidden and the hint shown; with some, the list is
		     // shown and the address requirement is met.
		     if(addressList==null||addressList.size()==0){//是否有地址，
		    	    addressListView.setVisibility(View.GONE);
					address_tips.setVisibility(View.VISIBLE);
				}
			if(addressList!=null&&addressList.size()>0){
					addressListView.setVisibility(View.VISIBLE);
					address_tips.setVisibility(View.GONE);
					adressIsChoose=true;
			   }
		}
		
		
	}
	
	//地址束缚类
	class AdressAdapter extends BaseAdapter{
        /**
         * Binds addresses as radio rows with edit and delete actions, using the same
         * one-checked-at-a-time scheme as SendAdapter, keyed on adressPosition.
         */
        Context context;
        LayoutInflater inflater;
        List<CustomerAddress> addressList;
       
        public AdressAdapter(Context context,List<CustomerAddress> aderessList) {
            this.context=context;  
            this.addressList=aderessList;
            this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
           
        }
            
        @Override
        public int getCount() {
        	return addressList==null?0:addressList.size();
        }

        @Override
        public Object getItem(int position) {
          return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                convertView=inflater.inflate(R.layout.addresslistitem_orderconfirm, null);
                holder=new ViewHolder();
                holder.address_radiobtn=(RadioButton)convertView.findViewById(R.id.address_radio);
              /*************设置默认选中的地址**************/
	              
                holder.address_radiobtn.setId(position);
                // As in SendAdapter, the comparison with adressPosition below sets the final
                // checked state.
                if(position==0){
                	holder.address_radiobtn.setChecked(true);
                	holder.address_radiobtn.setSelected(true);
                }
                		                  
	                // The row's button id equals its position, so adressPosition becomes the index
	                // of the checked address.
	                holder.address_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	                	   
	                       @Override
	                       public void onCheckedChanged(
	                    		   CompoundButton buttonView, boolean isChecked) {
	                          if(isChecked){
	                        	  adressIsChoose=true;
	                              // Unlike the other adapters, the previous button is looked up
	                              // whenever adressPosition is not -1, and adressPosition starts
	                              // at 0.
	                              if(adressPosition!=-1){
	                            	  RadioButton temp=(RadioButton)addressListView.findViewById(adressPosition);
	                                   if(temp!=null){
	                                          temp.setChecked(false);
	                                   }
	                              }
	                              adressPosition = buttonView.getId();
	                              Log.i("OrderConfirm","buttonView.getId()===="+adressPosition);
	                          }
	                        }
	                       
	                    });
	                Log.i("OrderConfirm","posi===="+position+"    adressPosition=="+adressPosition);
                   // Restores the stored selection on newly inflated rows; checking it runs the
                   // listener above.
                   if(adressPosition==position){
                	   holder.address_radiobtn.setChecked(true);
                    }else{
                       holder.address_radiobtn.setChecked(false);
                   } 
                  holder.edit_text=(TextView)convertView.findViewById(R.id.edit_tv);
                  holder.delete_text=(TextView)convertView.findViewById(R.id.delelte_tv);
                  
                  // A final copy of the position lets the click listeners below read the address
                  // for this row.
                  final int index=position;
	              //编辑当前选中的地址
                  holder.edit_text.setOnClickListener(new View.OnClickListener() {
      				@Override
      				public void onClick(View v) {
      					// Opens the editor with the address fields as extras; it is not started
      					// for a result, and onResume reloads the list when the user returns.
      					Intent intent =new Intent(OrderConfirmationActivity.this,AddressActivity.class);
      					intent.putExtra("name", addressList.get(index).getName());
      					intent.putExtra("mobile", addressList.get(index).getMobile());
      					intent.putExtra("street", addressList.get(index).getStreet());
      					intent.putExtra("id", addressList.get(index).getId());
      					intent.putExtra("zipCode", addressList.get(index).getZipCode());
      					intent.putExtra("phone", addressList.get(index).getPhone());
      					OrderConfirmationActivity.this.startActivity(intent);
      				}
      			});
                  //删除选中的地址
                  holder.delete_text.setOnClickListener(new View.OnClickListener() {
      				@Override
      				public void onClick(View v) {
      					//弹出确认框
      					final AlertDialog dialog = new AlertDialog.Builder(OrderConfirmationActivity.this).setTitle("确认")
      					.setMessage("是否要删除此地址？").setNegativeButton("取消", null)
      					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// The delete request runs off the UI thread and posts the
									// address id; its reply is compared with the strings "true"
									// and "false".
									new AsyncTask<String, String, String>() {

										@Override
										protected String doInBackground(String... params) {
											String result = "";
											String urlPath = getResources().getString(R.string.DeleteAddressURL);
											List<NameValuePair> data = new ArrayList<NameValuePair>();
											data.add(new BasicNameValuePair("id", params[0]));
											try {
												// Only an encoding error is caught here; result then
												// stays an empty string and neither branch below
												// runs.
												result = HttpUtils.postRequest(urlPath, data);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											return result;
										}

										@Override
										protected void onPostExecute(String result) {
											super.onPostExecute(result);
											// The raw server reply is shown first, then the
											// success or failure toast.
											Toast.makeText(OrderConfirmationActivity.this, result, Toast.LENGTH_SHORT).show();
											// A successful delete calls loadData, which refetches
											// every list and rebuilds the adapters.
											if(result.equals("true")){
												Toast.makeText(OrderConfirmationActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
												//更新地址列表
												loadData();
											}
											if(result.equals("false")){
												Toast.makeText(OrderConfirmationActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
											}
										}
										
									}.execute(addressList.get(index).getId());
                                            							
									}
								}).create();
      					dialog.show();
      				}
      			});
              
                convertView.setTag(holder);
               
                 
            }else{
                holder=(ViewHolder)convertView.getTag();
                
                
            }
         //拼接地址
            holder.address_radiobtn.setText(addressList.get(position).getName()+"-"+ addressList.get(position).getAddress()+"-"+addressList.get(position).getStreet()+"-"+addressList.get(position).getMobile());
            // The label joins the name, address, street and mobile with dashes and is set on every
            // call, recycled rows included.
            return convertView;
        }


 
    }

	/**
	 * One holder type serves all four adapters; each adapter fills only the fields for its own row
	 * layout.
	 */
	public static class ViewHolder{
		 
		    RadioButton address_radiobtn,sendmode_radiobtn,paydmode_radiobtn;
		    ImageView produIcon_img;
		    TextView produName_text;
		    TextView produPrice_text;
		    TextView count_tv;
		    TextView delete_text;
		    TextView edit_text;
		    
	}  
}
