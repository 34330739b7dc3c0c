/*
 * Collects a new account's name, password entered twice, email and mobile number, and registers it
 * with the server once the agreement box is ticked. onClick calls register, which trims the fields
 * into the value fields and validates them in checkIsEmpty. Only when validation passes does
 * register fill the shared customer and start AysncRegister. The task posts customer as JSON to
 * the register URL and maps the reply string to a toast. On "true" it marks Constance.user as
 * logged in with the new code, finishes the activity last added to ExitManager and replaces this
 * screen with AccountActivity.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Customer;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;

public class RegisterActivity extends Activity implements View.OnClickListener {

	EditText register_username = null;// 用户名
	EditText register_pwd = null;// 密码
	EditText register_pwd1 = null;// 确认密码
	EditText register_email = null;// 邮箱
	EditText register_phononumber = null;// 电话号码
	Button register_btn = null;// 注册
	Button register_backhome = null;// 返回
	private CheckBox agree;

	String userNameValue = null;
	String userPwdValue = null;
	String userPwdValue1 = null;
	String userEmailValue = null;
	String userPhononumberValue = null;

	/**
	 * Built in register before the task starts; the task reads it in the background and again
	 * after success for the user code.
	 */
	Customer customer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregister_activity);
		findViewById();
		
		// 设置控件点击事件
		setOnClickListener();
	}

	private void findViewById() {
		register_username = (EditText) findViewById(R.id.register_username);
		register_pwd = (EditText) findViewById(R.id.register_pwd);
		register_pwd1 = (EditText) findViewById(R.id.register_pwd1);
		register_email = (EditText) findViewById(R.id.register_email);
		register_phononumber = (EditText) findViewById(R.id.register_phononumber);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_backhome = (Button) findViewById(R.id.register_backhome);
		agree = (CheckBox) findViewById(R.id.agree_checkbox);
		setEditIcon();
	}
	
	/** 修改Edit左边的图标 */
	private void setEditIcon(){
		// setCompoundDrawables draws with each drawable's own bounds, so every icon is given 40 by
		// 40 first; the two password fields share one drawable.
		Drawable username_icon = getResources().getDrawable(R.drawable.iconfont_zhanghao); 
		username_icon.setBounds(0, 0, 40, 40);
		register_username.setCompoundDrawables(username_icon, null, null, null);//设置左图标
		
		Drawable pwd_icon = getResources().getDrawable(R.drawable.iconfont_pwd); 
		pwd_icon.setBounds(0, 0, 40, 40);
		register_pwd.setCompoundDrawables(pwd_icon, null, null, null);//设置左图标
		register_pwd1.setCompoundDrawables(pwd_icon, null, null, null);
		
		Drawable email_icon = getResources().getDrawable(R.drawable.email); 
		email_icon.setBounds(0, 0, 40, 40);
		register_email.setCompoundDrawables(email_icon, null, null, null);
		
		Drawable phonenum_icon = getResources().getDrawable(R.drawable.dh); 
		phonenum_icon.setBounds(0, 0, 40, 40);
		register_phononumber.setCompoundDrawables(phonenum_icon, null, null, null);
	}
	
	/** 设置控件点击事件 */
	private void setOnClickListener(){
		register_btn.setOnClickListener(this);
		register_backhome.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_backhome:
			//销毁当前Activity
			this.finish();
			break;
		case R.id.register_btn:
			//勾选商城协议时才发送注册信息
			if(agree.isChecked()){
				register();
			}
			else{
				Toast.makeText(RegisterActivity.this, "请勾选商城协议", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/** 处理注册事件 */
	private void register() {
		// 获取控件值
		userNameValue = register_username.getText().toString().trim();
		userPwdValue = register_pwd.getText().toString().trim();
		userPwdValue1 = register_pwd1.getText().toString().trim();
		userEmailValue = register_email.getText().toString().trim();
		userPhononumberValue = register_phononumber.getText().toString().trim();
		// 1、检查用户输入是否为空及格式是否正确
		if (checkIsEmpty(userNameValue, userPwdValue, userPwdValue1,
				userEmailValue, userPhononumberValue)) {
			customer = new Customer();
			customer.setCode(userNameValue);
			customer.setPwd(userPwdValue);
			customer.setEmail(userEmailValue);
			customer.setMobile(userPhononumberValue);
			// 2、使用AsyncTask发送注册数据
			AysncRegister aysncRegister = new AysncRegister();
			aysncRegister.execute();
		}
	}
	/** 检查用户输入是否为空 */
	private boolean checkIsEmpty(String userNameValue, String userPwdValue,
			String userPwdValue1, String userEmailValue,
			String userPhononumberValue) {
		// Checks run in a fixed order and stop at the first failure, whose toast is the only one
		// shown: name, password, email and mobile empty, then email format, password match, then
		// mobile format.
		boolean flag = false;
		if (userNameValue.isEmpty())
			Toast.makeText(getApplicationContext(), "用户名不能为空！", 1000).show();
		else {
			if (userPwdValue.isEmpty())
				Toast.makeText(getApplicationContext(), "密码不能为空！", 1000).show();
			else {
				if (userEmailValue.isEmpty()) {
					Toast.makeText(getApplicationContext(), "邮箱不能为空！", 1000).show();
				} else {
					if (userPhononumberValue.isEmpty()) {
						Toast.makeText(getApplicationContext(), "手机号码不能为空！", 1000)
								.show();
					} else {
						if (!userEmailValue
								.matches("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$")) {
							Toast.makeText(getApplicationContext(),
									"邮箱格式不正确！", 1000).show();
						} else {
							// The confirmation is never checked for emptiness on its own; an empty
							// one differs from the non-empty password and fails here, and only
							// that field is cleared.
							if (!userPwdValue.equals(userPwdValue1)) {
								Toast.makeText(getApplicationContext(),
										"两次输入的密码不一致！", 1000).show();
								register_pwd1.setText("");
							} else {
								// Requires eleven digits beginning 13, 15 or 18, with a limited
								// third digit; e.g. 13812345678 passes, while 15412345678 and
								// 12345678901 fail.
								if (!userPhononumberValue
										.matches("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
									Toast.makeText(getApplicationContext(),
											"手机格式不正确！",
											1000).show();
								} else
									flag = true;
							}
						}
					}
				}
			}
		}
		return flag;
	}
	
	/** 异步网络连接 */
	private class AysncRegister extends AsyncTask<String, String, String> {
		CustomProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(RegisterActivity.this, "正在进行注册，请稍等", 1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and reads customer, which register sets before calling
			// execute.
			String JsonStr = FastJsonTools.createJsonString(customer);
			String urlPath = getResources().getString(R.string.RegisterURL);
			return HttpUtils.postRequest(urlPath, JsonStr);
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			// 接收到服务器返回结果时
			if (result != null) {
				// 服务器返回true（说明注册成功） false（说明注册失败）
				if (result.equals("true")) {
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					Constance.user.setLoginstate(1);
					Constance.user.setCode(customer.getCode());

					// Finishes whichever activity was added last to ExitManager's list, then opens
					// AccountActivity and closes this screen; an empty list would make get throw.
					ExitManager.getInstance().getActivityList().get(
							ExitManager.getInstance().getActivityList().size() - 1).finish();
					
					Intent intent = new Intent(RegisterActivity.this,
							AccountActivity.class);
					startActivity(intent);
					RegisterActivity.this.finish();
				}
				if (result.equals("false")) {
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
				if (result.equals("isExists")) {
					Toast.makeText(RegisterActivity.this, "用户账号已被抢先注册，请重新输入！", Toast.LENGTH_SHORT).show();
				}
				if (result.equals("isExistsEmail")) {
					Toast.makeText(RegisterActivity.this, "邮箱号码已被抢先注册，请重新输入！", Toast.LENGTH_SHORT).show();
				}
			}
			// 未接收到返回结果时
			else {
				// A null result, meaning no reply was received, is reported as a failed
				// registration.
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
