/*
 * Main screen: a tab host with home, category, cart and more tabs, switched by four radio buttons
 * whose checked state selects the tab with the matching tag. On create it registers with
 * ExitManager, starts a version check and registers a receiver for the carListChange broadcast
 * that the cart adapter sends, then builds the views and tabs. The cart badge shows the sum of
 * item counts across the shared cart, recomputed on resume and on each broadcast. A news tip
 * follows a flag in SharedPreferences, and a back key release asks for confirmation before
 * ExitManager's exit is called.
 */
package com.android.kuquo;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.android.kuquo.common.Constance;
import com.android.kuquo.common.VersionManager;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.util.ExitManager;

import java.util.List;

public class eShopActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	
	private RadioButton main_tab_home,main_tab_catagory,main_tab_car,main_tab_more;
	TabHost tabHost;
	List<GoodsInCar> carList = null;
	/**
	 * Registered in onCreate for the carListChange action and unregistered in onDestroy.
	 */
	Receiver receiver = null;
	private TextView num;
	private ImageView newsTips;
	private VersionManager mVersionManager;
	private String model = "0";
	SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		ExitManager.getInstance().addActivity(this);
		checkVersion();
		receiver = new Receiver();
		// Receives the carListChange broadcasts sent by CarListviewAdapter after each cart change;
		// onReceive calls refresh.
		registerReceiver(receiver, new IntentFilter("carListChange"));
		initView();
		
	}
	private void checkVersion(){
		mVersionManager = new VersionManager(this);
		mVersionManager.checkVersionInfo();
	}

	private void initView(){
		main_tab_home = (RadioButton)findViewById(R.id.main_tab_home);
		main_tab_catagory = (RadioButton)findViewById(R.id.main_tab_catagory);
		main_tab_car = (RadioButton)findViewById(R.id.main_tab_car);
		main_tab_more = (RadioButton)findViewById(R.id.main_tab_more);
		main_tab_home.setOnCheckedChangeListener(this);
		main_tab_catagory.setOnCheckedChangeListener(this);
		main_tab_car.setOnCheckedChangeListener(this);
		main_tab_more.setOnCheckedChangeListener(this);
		num = (TextView) findViewById(R.id.tv_car_num);
		newsTips = (ImageView)findViewById(R.id.iv_tips);
		// carList keeps the list object the shared user holds now; onResume sums over this field,
		// while refresh reloads it first.
		carList=Constance.user.getGoodsInCar();
		// The ISNEWS flag in the newsMessage preferences decides in onResume whether the news tip
		// shows.
		preferences = getSharedPreferences("newsMessage", MODE_PRIVATE);
		initTab();
	}
	@Override
	protected void onResume() {
		// Badge example: cart lines with counts 2 and 3 show 5, and an empty cart hides the badge.
		int size = Constance.user.getGoodsInCar().size();
		if(size >0)
		{
			num.setVisibility(View.VISIBLE);
			int count=0;
			for (int i = 0; i < carList.size(); i++) {
				count += carList.get(i).getCount();
			}
			num.setText(String.valueOf(count));
		}
		else
			num.setVisibility(View.GONE);
		if(preferences.getBoolean("ISNEWS", false))
			newsTips.setVisibility(View.VISIBLE);
		else
			newsTips.setVisibility(View.GONE);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null)
		unregisterReceiver(receiver);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also calls here with false and is ignored, so only a check switches tabs.
		if(isChecked){		
			switch (buttonView.getId()){
			case R.id.main_tab_home:
				// Each tag here must match one added in initTab.
				tabHost.setCurrentTabByTag("home");
				break;
			case R.id.main_tab_catagory:
				tabHost.setCurrentTabByTag("catagory");
				break;
			case R.id.main_tab_car:
				tabHost.setCurrentTabByTag("car");
				break;
			case R.id.main_tab_more:
				tabHost.setCurrentTabByTag("more");
				break;
			
			default:
				break;
			}
		}
	}
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),
                getResources().getDrawable(resIcon)).setContent(content);
    }
	public void initTab(){
		model = Constance.sharedPreferences.getString("model", "0");
		tabHost = getTabHost();
		// model "0", the default when nothing is stored, gives HomeActivity; any other value, such
		// as "1", gives HomeActivity2.
		if(model!="0"&&!model.equals("0"))
			tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(eShopActivity.this, HomeActivity2.class)));
		else	
			tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(eShopActivity.this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("catagory").setIndicator("catagory").setContent(new Intent(eShopActivity.this, CategoryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("car").setIndicator("car").setContent(new Intent(eShopActivity.this, CarActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more").setContent(new Intent(eShopActivity.this, MoreActivity.class)));
	}
	private void refresh() {
		carList=Constance.user.getGoodsInCar();
		// Same sum as onResume, but carList is reloaded first so a list the user object replaced
		// is picked up.
		if(carList.size()!=0){
			int count = 0;
			for (int i = 0; i < carList.size(); i++) {
				count += carList.get(i).getCount();
			}
			num.setText(String.valueOf(count));
			num.setVisibility(View.VISIBLE);
		}else
			num.setVisibility(View.GONE);

	}
	public class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down is consumed here; its release opens the exit confirmation. Every other
		// event goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			// back key going down is consumed here
			return true;
		} else {
			// Reached on a back release with no repeats; after the dialog is shown, the event
			// still goes on to super.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0  ) {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定退出贝品惠?")
                .setContentText("小的求求大爷留下我吧!我会好好伺候你的")
                .setCancelText("手下留请")
                .setConfirmText("去意已决")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                            // Cancel only closes the dialog and the activity stays.
                            sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog is closed before ExitManager's exit is called.
                        sDialog.cancel();
                        ExitManager.getInstance().exit();
                    }
                })
                .show();
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
