/*
 * Form screen for adding a new receiving address or editing an existing one. The province, city
 * and district lists cascade from each other and are filled from local SQLite tables whose names
 * are stored as gbk bytes. The province list is loaded the first time it is touched; picking a
 * province reloads cities and districts, and picking a city reloads districts. On save the fields
 * are checked, packed into a JSON map and posted to the add or edit URL, chosen by whether the
 * starting intent carried extras. A reply containing "true" finishes the screen with result code 2
 * or 3.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.kuquo.adapter.AddressChoseAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.AddressCode;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增或编辑收货地址
 */
public class AddressActivity extends Activity implements View.OnClickListener {
	// 省市区
	private Spinner spinnerProvince = null, spinnerCity = null,
			spinnerDistrict = null;
	/**
	 * Replaced by a fresh manager on every spinner load and closed at the end of that load, so it
	 * holds no open database between loads.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;

	// 获取控件
	private EditText receiverName_edit = null,
			receiverPhoneNum_edit = null,
			receiverstreet_edit = null,
			receiverPhone_edit = null,
			receiverZipCode_edit = null;

	private RadioGroup isDefault_rgroup = null;// 是否默认地址
	private RadioButton rButtonYes = null,rButtonNo = null;// 是或否
	
	private Button save_address_btn = null,address_backhome=null;//保存地址按钮

	// 数据
	private String province = null;// 省
	private String city = null;// 市
	private String district = null;// 区
	/**
	 * "0" means the Yes button is checked and "1" means No. It starts as "1" until the radio group
	 * reports a change.
	 */
	private String isDefault = "1";// 是否默认

	/**
	 * Address id from the starting intent, stays null when adding, and is sent as-is in the "id"
	 * field.
	 */
	private String id = null;
	private String code = null;

	// 输入标志 0添加 1编辑
	private int activityFlag = 0;

	// 0是添加 1是编辑
	final int ADD = 0, EDIT = 1;
	// 加载进度条
	CustomProgressDialog dialog = null;

	/**
	 * Read from the intent's "editType" extra, separately from activityFlag. It only picks the
	 * result code set after a successful save.
	 */
	private int editType = 0;// 编辑类型 0是添加 1是修改
	/**
	 * List index of the edited address, passed back with result 3 unless the address was made
	 * default.
	 */
	private int position = 0;//地址位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
        
		// User code of the logged-in user, sent as the "code" field of every save request.
		code = Constance.user.getCode();

		findViewById();
	}

	private void findViewById() {
		spinnerProvince = (Spinner) findViewById(R.id.province_spin);
		spinnerCity = (Spinner) findViewById(R.id.city_spin);
		spinnerDistrict = (Spinner) findViewById(R.id.district_spin);

		spinnerProvince.setPrompt("省份");
		spinnerCity.setPrompt("城市");
		spinnerDistrict.setPrompt("地区");
		// 设置Spinner控件的监听器
		spinnerProvince.setOnTouchListener(new SpinnerXMLSelectedListener());

		/**
		 * 收货人 编辑 手机 收货地址 邮编
		 */
		receiverName_edit = (EditText) findViewById(R.id.receiverName_edit);
		receiverPhoneNum_edit = (EditText) findViewById(R.id.receiverPhoneNum_edit);
		receiverstreet_edit = (EditText) findViewById(R.id.receiverstreet_edit);
		receiverPhone_edit = (EditText) findViewById(R.id.receiverPhone_edit);
		receiverZipCode_edit = (EditText) findViewById(R.id.receiverZipCode_edit);
		//button
		save_address_btn = (Button)findViewById(R.id.save_address_btn);
		address_backhome = (Button)findViewById(R.id.address_backhome);
		// 设置输入栏
		setEditIcon();
		address_backhome.setOnClickListener(this);
		save_address_btn.setOnClickListener(this);
		// 设置radio
		isDefault_rgroup = (RadioGroup) findViewById(R.id.isDefault_rgroup);
		rButtonYes = (RadioButton)findViewById(R.id.rButtonYes);
		rButtonNo = (RadioButton)findViewById(R.id.rButtonNo);
		// 设置监听
		isDefault_rgroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rButtonYes.getId()) {
							isDefault = "0";
						} else if (checkedId == rButtonNo.getId()) {
							isDefault = "1";
						}
					}
				});

		// 判断新增还是编辑
		Intent intent = getIntent();

		// Any extras at all switch the screen to edit mode, which also changes the URL used in
		// LoadDataAsyn.
		if (intent.getExtras() != null) {
			activityFlag = 1;
			id = intent.getStringExtra("id");

			// 显示数据
			receiverName_edit.setText(intent.getStringExtra("name"));
			receiverPhoneNum_edit.setText(intent.getStringExtra("mobile"));
			receiverstreet_edit.setText(intent.getStringExtra("street"));
			receiverPhone_edit.setText(intent.getStringExtra("phone"));
			receiverZipCode_edit.setText(intent.getStringExtra("zipCode"));
			
			editType = intent.getIntExtra("editType",0);
			position = intent.getIntExtra("position", 0);
		} else {
			activityFlag = 0;
		}
	}

	// 设置输入栏的ICON
	private void setEditIcon() {
		Drawable drawable_name = getResources().getDrawable(
				R.drawable.iconfont_zhanghao);
		drawable_name.setBounds(0, 0, 40, 40);
		receiverName_edit
				.setCompoundDrawables(drawable_name, null, null, null);

		Drawable drawable_num = getResources().getDrawable(R.drawable.sj);
		drawable_num.setBounds(0, 0, 40, 40);
		receiverPhoneNum_edit.setCompoundDrawables(drawable_num, null, null,
				null);
	}

	/**
	 * Runs on every touch of the province spinner, so each touch re-queries the table and sets a
	 * new adapter. Setting the adapter can fire onItemSelected again, which reloads the city and
	 * district lists for the selected province.
	 */
	private void initSpinnerProvince() {// 省份的初始化

		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<AddressCode> list = new ArrayList<AddressCode>();
		try {

			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			// The do-while reads a row before checking isAfterLast. On an empty table the first
			// getString throws, the empty catch swallows it, and the spinner gets an empty
			// adapter.
			cursor.moveToFirst();

			do {
				String code = cursor.getString(cursor.getColumnIndex("code"));

				// 名称以gbk编码存储
				byte[] info_ = cursor.getBlob(2);
				String name = new String(info_, "gbk");

				AddressCode c = new AddressCode();
				c.setPcode(code);
				c.setName(name);
				list.add(c);
				cursor.moveToNext();

			} while (!cursor.isAfterLast());
			cursor.close();

		} catch (Exception e) {
		}

		dbm.closeDatabase();
		db.close();
		// 设置适配器
		AddressChoseAdapter adapter = new AddressChoseAdapter(this, list);
		spinnerProvince.setAdapter(adapter);

		spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				// 返回数组中选择的项
				province = ((AddressCode) adapterView
						.getItemAtPosition(position)).getName();

				String _code = ((AddressCode) adapterView
						.getItemAtPosition(position)).getPcode();

				// The province code is passed to both loaders. The district list is first queried
				// with the province code and is reloaded with a city code once a city is selected.
				initSpinnerCity(_code);
				initSpinnerDistrict(_code);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	protected void initSpinnerCity(String pcode) {
		// the city list's selection sets it again; a province without cities keeps none
		city = null;

		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<AddressCode> list = new ArrayList<AddressCode>();
		try {

			// Cities are matched to their province by pcode; "code" is the city's own key, later
			// used as the pcode for districts.
			String sql = "select * from city where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();

			do {
				String code = cursor.getString(cursor.getColumnIndex("code"));

				byte[] name_ = cursor.getBlob(2);
				String name = new String(name_, "gbk");
				AddressCode c = new AddressCode();
				c.setPcode(code);
				c.setName(name);
				list.add(c);
				cursor.moveToNext();

			} while (!cursor.isAfterLast());
			cursor.close();

		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();

		// 设置适配器
		AddressChoseAdapter adapter = new AddressChoseAdapter(this, list);
		spinnerCity.setAdapter(adapter);

		// A new listener is set on each reload; selecting a city records its name and refills the
		// district spinner with that city's code.
		spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				// 返回数组中选择的项
				city = ((AddressCode) adapterView.getItemAtPosition(position))
						.getName();
				String _code = ((AddressCode) adapterView
						.getItemAtPosition(position)).getPcode();
				initSpinnerDistrict(_code);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	protected void initSpinnerDistrict(String pcode) {
		// the district list's selection sets it again; a list without districts keeps none
		district = null;

		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<AddressCode> list = new ArrayList<AddressCode>();
		try {

			String sql = "select * from district where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();

			do {
				String code = cursor.getString(cursor.getColumnIndex("code"));

				byte[] info_ = cursor.getBlob(2);
				String name = new String(info_, "gbk");
				AddressCode c = new AddressCode();
				c.setPcode(code);
				c.setName(name);
				list.add(c);
				cursor.moveToNext();

			} while (!cursor.isAfterLast());
			cursor.close();

		} catch (Exception e) {
		}

		dbm.closeDatabase();
		db.close();

		// 设置适配器
		AddressChoseAdapter adapter = new AddressChoseAdapter(this, list);

		spinnerDistrict.setAdapter(adapter);

		// Only the district name is kept; the code read on the next lines is discarded.
		spinnerDistrict
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {

						// 返回数组中选择的项
						district = ((AddressCode) adapterView
								.getItemAtPosition(position)).getName();
						((AddressCode) adapterView
								.getItemAtPosition(position)).getPcode();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Returning false from onTouch lets the spinner still handle the touch and open its dropdown
	 * after the list is reloaded.
	 */
	private class SpinnerXMLSelectedListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 当手指点击时调用此方法
			initSpinnerProvince();
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_backhome://后退
			this.finish();
			break;
		case R.id.save_address_btn:

			// The receiver name and mobile are trimmed here for validation, but upData re-reads
			// the untrimmed text.
			String name = receiverName_edit.getText().toString().trim();
			String mobile = receiverPhoneNum_edit.getText().toString().trim();
			// A null province becomes "" so checkIsEmpty can trim it and reject it as empty; a
			// null city or district is saved as an empty part.
			if(province==null){
				province = "";
			}
			if(city==null){
				city = "";
			}
			if(district==null){
				district = "";
			}
			// 判断收货人，省份和手机号是否为空
			if (checkIsEmpty(name, mobile, province)) {
				upData();
			}
			
			break;
		}
	}

	// 验证是否为空
	private boolean checkIsEmpty(String name, String mobile, String province) {
		// Checks run in order and only the first failure is shown. true is returned only when the
		// name, mobile and province are non-empty and the mobile matches the pattern.
		boolean flag = false;
		if (name.isEmpty()) {
			Toast.makeText(getApplicationContext(), "收货人不能为空！",
					1000).show();
		} else if (mobile.isEmpty()) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空！",
					1000).show();
		} else if (province.trim().isEmpty()) {
			Toast.makeText(getApplicationContext(), "省份不能为空！",
					1000).show();
		} else if (!mobile
				.matches("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
			// The pattern needs 11 digits that start with 13x, 15x other than 154, 180 or 185–189.
			// For example, 13812345678 passes and 14712345678 fails.
			Toast.makeText(getApplicationContext(), "手机格式不正确！",
					1000).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds the JSON body. The address is province, city and district joined by "-" after
	 * trimming, so a province with no city or district gives "P--".
	 */
	private void upData() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("code", code);
		map.put("id", id);
		//收货人姓名
		map.put("name", receiverName_edit.getText().toString());
		//收货人手机
		map.put("mobile", receiverPhoneNum_edit.getText().toString());
		//收货人地址
		map.put("address", province.trim()+"-"+city.trim()+"-"+district.trim());
		//详细街道
		map.put("street", receiverstreet_edit.getText().toString());
		//邮政编码
		map.put("zipCode", receiverZipCode_edit.getText().toString());
		//收货人电话
		map.put("phone", receiverPhone_edit.getText().toString());
		//是否默认
		map.put("isDefault", isDefault);
		
		String data = FastJsonTools.createJsonString(map);
		
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(data);
	}

	// 保存地址
	private class LoadDataAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(AddressActivity.this,
					"保存中...", 1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// answer stays null if the post throws; onPostExecute then shows nothing and the
			// screen stays open.
			String answer = null;
			String urlPath = "";
			// 编辑地址
			if (activityFlag == 1) {
				// activityFlag is 0 or 1, so exactly one of these two branches sets the URL.
				urlPath = getResources().getString(R.string.EditAddressURL);
			}
			// 添加地址
			if (activityFlag == 0) {
				urlPath = getResources().getString(R.string.AddAddressURL);
			}
			try {
				answer = HttpUtils.postRequest(urlPath, params[0]);
			} catch (Exception e) {
				dialog.cancel();
			}
			return answer;
		}

		// 返回数据到UI
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();// 取消

			if (result != null) {
				// The reply is matched by substring, not parsed. A reply containing both words
				// would both finish the screen and show the failure toast.
				if (result.indexOf("true") != -1) {
					
					Log.e("kuquo","editType-->"+editType);
					
					Toast.makeText(AddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

					// 重新加载收货地址列表
					if (editType == 0) {
						// Result code 2 marks an added address, while 3 marks an edit and carries
						// the list position to refresh.
						setResult(2);
					} else {
						Intent intent = new Intent();
						// An address just made default is reported at position 0; otherwise the
						// original index from the intent is returned.
						if(isDefault == "0" || isDefault.equals("0")){
							intent.putExtra("position", 0);
						}else{
							intent.putExtra("position", position);
						}
						setResult(3, intent);
					}
					AddressActivity.this.finish();
				}
				if (result.indexOf("false") != -1) {
					Toast.makeText(AddressActivity.this, "保存失败，请重新保存",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
