/*
 * Lets a user change their account password and switch the shop's display model. The confirm
 * button reads the four input fields and validates them. It then builds a Customer holding the
 * user name, old password and new password and passes its JSON to LoginAsync, which posts it to
 * the login URL. Only a "true" reply starts AysncRegister, which posts the same customer field to
 * the register URL. The progress dialog opened by LoginAsync stays up until AysncRegister finishes
 * or the login step fails. The two model buttons store "1" or "0" under "model", restart
 * eShopActivity and close this screen.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Customer;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

/**
 * 个人账户 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	EditText user_name = null;
	EditText old_Password = null;
	EditText new_Password = null;
	EditText reNew_Password = null;
	Button yes_btn = null;
	/**
	 * Built by fixUserPassword and read again on the background thread of AysncRegister, so it
	 * must be set before LoginAsync starts.
	 */
	Customer customer;
	
	String userNameValue ="";
	String oldPasswordValue ="";
	String newPasswordValue ="";
	String reNewPasswordValue ="";
	/**
	 * Created by LoginAsync and cancelled by whichever task ends the flow, so both tasks share
	 * this one instance.
	 */
	CustomProgressDialog dialog;
	String urlPath = null;
	String loginResult = null;
	String msg = "";
	
	String code = null;
	SharedPreferences sp;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//读入SharedPreferences
		findviewByIds();
		setClickListeners();
	}
	private void setClickListeners() {
		yes_btn.setOnClickListener(this);
	}
	private void findviewByIds() {
		user_name = (EditText)findViewById(R.id.login_username);
		old_Password = (EditText)findViewById(R.id.oldPassword);
		new_Password = (EditText)findViewById(R.id.newPassword);
		reNew_Password = (EditText)findViewById(R.id.reNewpassword);
		yes_btn = (Button)findViewById(R.id.yesBtn);
		
		Button account_backhome = (Button)findViewById(R.id.account_backhome);  //setting_layout.xml中
		account_backhome.setOnClickListener(this);
		
		Button btn_model = (Button)findViewById(R.id.btn_model);
		btn_model.setOnClickListener(this);
		
		Button btn_model_2 = (Button)findViewById(R.id.btn_model_2);
		btn_model_2.setOnClickListener(this);
		
		setEditIcon();
	}
	@SuppressWarnings("deprecation")
	private void setEditIcon() {
		//给EidtText设置icon
		Drawable icon1 = getResources().getDrawable(R.drawable.iconfont_zhanghao);
		// setCompoundDrawables draws a drawable only within its bounds, so each icon gets an
		// explicit 40x40 box first.
		icon1.setBounds(0, 0, 40, 40);
		user_name.setCompoundDrawables(icon1, null, null, null);  //设置左图标

		Drawable icon2 = getResources().getDrawable(R.drawable.iconfont_pwd);
		icon2.setBounds(0, 0, 40, 40);
		old_Password.setCompoundDrawables(icon2, null, null, null);
		
		// The same icon2 instance, with its bounds already set, is reused for all three password
		// fields.
		new_Password.setCompoundDrawables(icon2, null, null, null);
		
		reNew_Password.setCompoundDrawables(icon2, null, null, null);
		
	}
	/**
	 * 单击监听
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.account_backhome:
			finish();
			break;
		case R.id.yesBtn:
			fixUserPassword();
			break;
		case R.id.btn_model:
			// The value is committed before eShopActivity is started, so the new activity starts
			// after the setting is saved.
			Constance.sharedPreferences.putString("model", "1");
			Constance.sharedPreferences.commit();
			Toast.makeText(this, "切换时尚Model成功",Toast.LENGTH_SHORT).show();
			Intent intent_model = new Intent(SettingActivity.this,eShopActivity.class);
			startActivity(intent_model);
			finish();
			break;
		case R.id.btn_model_2:
			Constance.sharedPreferences.putString("model", "0");
			Constance.sharedPreferences.commit();
			Toast.makeText(this, "切换经典Model成功",Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent(SettingActivity.this,eShopActivity.class);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}
	private void fixUserPassword() {
		userNameValue = user_name.getText().toString().trim();
		oldPasswordValue = old_Password.getText().toString().trim();
		newPasswordValue = new_Password.getText().toString().trim();
		reNewPasswordValue = reNew_Password.getText().toString().trim();
		// checkIsRight reads the value fields just assigned above, not its arguments, so these
		// four assignments must come first.
		boolean flag = checkIsRight(oldPasswordValue,newPasswordValue,reNewPasswordValue);
		if(flag)
		{
			customer= new Customer();
			customer.setCode(userNameValue);
			customer.setPwd(oldPasswordValue);
			customer.setNewPwd(newPasswordValue);
			msg=FastJsonTools.createJsonString(customer);
			/*
			 * 提交注册时,先判断旧密码是否正确,正确时再进行密码替换修改
			 * 步骤:使用旧密码登录服务器再进行修改,本质归结于修改密码
			 * */
			LoginAsync loginasyn = new LoginAsync();
			// The JSON carries code, pwd and newPwd; the login step checks the old password before
			// anything is changed.
			loginasyn.execute(new String[]{msg});
		}
	
	}
	/*
	 * 验证用户输入的新密码是否一致
	 * */
	private boolean checkIsRight(String oldP, String newp, String reP) {
		// Checks run in order and only the first failing rule is reported. Example: old "a", new
		// "b", confirm "c" shows the mismatch toast, empties the confirm field and returns false.
		boolean flag = false;
		if(oldPasswordValue.isEmpty())
		{
			Toast.makeText(getApplicationContext(),"旧密码不能为空！",1000).show();
		}
		else if(newPasswordValue.isEmpty())
		{
			Toast.makeText(getApplicationContext(),"新密码不能为空！",1000).show();
		}
		else if(reNewPasswordValue.isEmpty())
		{
			Toast.makeText(getApplicationContext(),"确认密码不能为空！",1000).show();
		}
		else if(!newPasswordValue.equals(reNewPasswordValue))
		{
			Toast.makeText(getApplicationContext(),"两次输入的密码不一致！",1000).show();
			reNew_Password.setText("");
		}
		else
		{
			flag = true;
		}
		
		return flag;
	}
	/**
	 * 旧密码验证通过后提交新密码
	 */
	private class AysncRegister extends AsyncTask<String,String,String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			// Ignores params, since execute() is called with none, and serializes the shared
			// customer field instead.
			String json = FastJsonTools.createJsonString(customer);
			String path = getResources().getString(R.string.RegisterURL);
			String registerResult = HttpUtils.postRequest(path,json);
			/*
			 * 修改密码与注册共用一个接口
			 * **/
			return registerResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog that LoginAsync opened; on "true" all four inputs are cleared.
			dialog.cancel();
			if(result != null)
			{
				if(result.equals("true"))
				{
					Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					//清空输入框
					user_name.setText("");
					old_Password.setText("");
					new_Password.setText("");
					reNew_Password.setText("");
				}
				if(result.equals("false"))
				{
					Toast.makeText(SettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(SettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();//null
			}
		}
		
	}
	private class LoginAsync extends AsyncTask<String,String,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the field rather than locally so that AysncRegister can cancel it after
			// the second request.
			dialog = new CustomProgressDialog(SettingActivity.this, "正在修改...", 1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			urlPath = getResources().getString(R.string.LoginURL);
			try {
				
				loginResult = HttpUtils.postRequest(urlPath, params[0]);
			} catch (Exception e) {
				dialog.cancel();
			}
			// loginResult is a field, so this returns whatever it holds after the post attempt.
			return loginResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null)
			{
				// On "true" the dialog stays open and AysncRegister takes over. On "false" the
				// dialog is closed with a check-your-input message.
				if(result.equals("true"))
				{
					AysncRegister aysncRegister = new AysncRegister();
					aysncRegister.execute();
					
				}
				if(result.equals("false"))
				{
					Toast.makeText(getApplicationContext(), "修改失败，请检查用户名、密码输入是否正确！",Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
			}
			// no reply, or one that is neither true nor false
			if(!"true".equals(result) && !"false".equals(result))
			{
				Toast.makeText(SettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		}	
	}
}
