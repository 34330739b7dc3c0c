/*
 * Runs the sign-in screen: a username and password login plus three social-platform logins, both
 * kinds ending in the same member-ID lookup. A password login turns a Customer into JSON and posts
 * it through LoginAsync. A social login goes through OAuth verify, a platform profile fetch and
 * ThirdPartyLogin, which posts through ThirdPartyLoginAsync. On success both mark the shared
 * Constance.user as logged in with a code and call startSaveUserId, whose LoadDataAsyn stores the
 * member ID, sets result code 1 and closes the screen. The fields customer, msg, dialog, urlPath,
 * loginResult and map are shared by these steps and overwritten on each run.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Customer;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 登录界面
 * 
 */

public class LoginActivity extends Activity implements View.OnClickListener {

	Button register_btn = null, login_btn = null, login_backhome = null;
	CheckBox RemenberPwd_checkbox = null;
	EditText login_username = null, login_password = null;
	SharedPreferences sp;
	/**
	 * Set by login() or ThirdPartyLogin before a task starts; LoginAsync reads its code back after
	 * a successful reply.
	 */
	Customer customer;
	/**
	 * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and the later
	 * callbacks cancel whichever one it holds at that moment.
	 */
	CustomProgressDialog dialog;
	/**
	 * Trimmed field values kept from login() so that LoginAsync can save them when
	 * remember-password is checked.
	 */
	private String userNameValue, passwordValue;
	/**
	 * msg holds the JSON body last built for a login post; loginResult is the raw server reply,
	 * shared by both login tasks.
	 */
	String urlPath = null, loginResult = null, msg = "";
	/**
	 * Social service that runs OAuth and the profile fetch, and whose config holds the SSO
	 * handlers that onActivityResult forwards to.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	/**
	 * Platform of the last social button pressed, 1, 2 or 3, and 0 before any; ThirdPartyLogin
	 * chooses its profile keys by this field.
	 */
	private int type = 0;
	/**
	 * Parsed member-info reply from LoadDataAsyn; it is set to null when parsing fails.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin_activity);
		ExitManager.getInstance().addActivity(this);
		// 初始化View
		findViewById();
		// 设置点击事件
		setOnClickListener();
		// 得到一个sharedPreferences文件
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 取得sharedPreferences中的checkbox的值
		boolean ischeck = sp.getBoolean("ISCHECK", false);
		// With remember-password left on, both fields are refilled from the stored values; a key
		// that is absent gives an empty field.
		if (ischeck) {
			// 设置checkbox为选中状态
			RemenberPwd_checkbox.setChecked(true);
			// 将用户名密码从sp中取出并填充
			login_username.setText(sp.getString("USER_NAME", ""));
			login_password.setText(sp.getString("PASSWORD", ""));
		}

		// Registered after the restore above, so the setChecked(true) there triggers neither a
		// toast nor a write.
		RemenberPwd_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 当checkbox点中不点去和点选事件触发时，把该状态持久化存储到sp中
						if (RemenberPwd_checkbox.isChecked()) {
							Toast.makeText(LoginActivity.this, "记住密码已选中", 1000)
									.show();
							// Only the flag is written here; LoginAsync saves the credentials
							// after a successful login, so unchecking leaves any saved name and
							// password in place.
							sp.edit().putBoolean("ISCHECK", true).commit();
						} else {
							Toast.makeText(LoginActivity.this, "记住密码没有选中", 1000)
									.show();
							sp.edit().putBoolean("ISCHECK", false).commit();
						}
					}
				});

	}

	/**
	 * 初始化View
	 */
	private void findViewById() {
		register_btn = (Button) findViewById(R.id.login_register_btn);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_backhome = (Button) findViewById(R.id.login_backhome);
		RemenberPwd_checkbox = (CheckBox) findViewById(R.id.RemenberPwd_checkbox);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		// Runs after both edit fields are looked up, because setEditIcon uses them.
		setEditIcon();

		Button btn_weibo = (Button) findViewById(R.id.btn_login_weibo);
		Button btn_weixin = (Button) findViewById(R.id.btn_login_weixin);
		Button btn_qq = (Button) findViewById(R.id.btn_login_qq);
		btn_weibo.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		// 添加SinaSsoHandler授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加腾讯QQ授权
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,
				appId, appKey);
		qqSsoHandler.addToSocialSDK();
		// 添加微信授权
		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
	}

	/**
	 * 设置输入框图标
	 */
	private void setEditIcon() {
		// 绑定小图标
		Drawable nameDrawable = getResources().getDrawable(
				R.drawable.iconfont_zhanghao);
		// 这一步必须要做,否则不会显示.
		nameDrawable.setBounds(0, 0, 40, 40);
		login_username.setCompoundDrawables(nameDrawable, null, null, null);

		Drawable pwdDrawable = getResources().getDrawable(
				R.drawable.iconfont_pwd);
		pwdDrawable.setBounds(0, 0, 40, 40);
		login_password.setCompoundDrawables(pwdDrawable, null, null, null);
	}

	/**
	 * 设置事件监听器
	 */
	private void setOnClickListener() {
		register_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		login_backhome.setOnClickListener(this);
	}

	/**
	 * 实现onClickListener接口重写的Onclick方法
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each social button sets the field type and the loginType argument to the same number;
		// ThirdPartyLogin branches on the field, while the argument is what gets stored on the
		// Customer.
		switch (v.getId()) {
		case R.id.login_backhome:
			finish();
			break;
		case R.id.login_register_btn:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			this.login();
			break;
		case R.id.btn_login_weibo: // 第三方登陆新浪微博按钮
			SHARE_MEDIA s1 = SHARE_MEDIA.SINA;
			type = 1;
			login(s1, 1);
			break;
		case R.id.btn_login_weixin: // 第三方登陆微信按钮
			SHARE_MEDIA s2 = SHARE_MEDIA.WEIXIN;
			type = 2;
			login(s2, 2);
			break;
		case R.id.btn_login_qq: // 第三方登陆QQ按钮
			SHARE_MEDIA s3 = SHARE_MEDIA.QQ;
			type = 3;
			login(s3, 3);
			break;
		}
	}

	/**
	 * Starts OAuth for the platform. Only onComplete with a non-empty uid goes on to getUserInfo;
	 * errors and cancels are only logged, and the screen stays as it was.
	 */
	private void login(SHARE_MEDIA platform, final int loginType) {
		mController.doOauthVerify(LoginActivity.this, platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						Log.e("kuquo", "start--->");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Log.e("kuquo", "onError--->");
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value.getString("uid");
						if (!TextUtils.isEmpty(uid)) {
							getUserInfo(platform, loginType, uid);
							Log.e("kuquo", "onComplete--->");
							Log.e("kuquo", "onComplete-uid-->" + uid);
						} else {
							Toast.makeText(LoginActivity.this, "授权失败...",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Log.e("kuquo", "onCancel--->");

					}
				});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param platform
	 *            平台
	 * @param loginType
	 *            登录类型
	 * @param uid
	 *            用户ID
	 */
	private void getUserInfo(SHARE_MEDIA platform,
			final int loginType, final String uid) {
		// Fetches the platform profile. A status other than 200 shows a failure toast, but the
		// flow still goes on to ThirdPartyLogin whenever info is non-null; only a null info stops
		// it.
		mController.getPlatformInfo(LoginActivity.this, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
						Log.e("kuquo", "getStart--->");
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						Log.e("kuquo", "info--->" + info);
						if (status == 200) {
							Log.e("kuquo", "##########" + info.toString());
						} else {
							Toast.makeText(LoginActivity.this, "获取用户信息失败",
									Toast.LENGTH_SHORT).show();
						}
						if (info != null) {
							ThirdPartyLogin(info, loginType, uid);
						}
					}
				});
	}

	/**
	 * 第三方登陆
	 * 
	 * @param info
	 * @param loginType
	 * @param uid
	 */
	private void ThirdPartyLogin(Map<String, Object> info,
			int loginType, String uid) {
		// Builds a Customer from the profile, taking nickname and headimgurl for type 2, or
		// screen_name and profile_image_url for types 1 and 3, with the nickname also used as its
		// code.
		String nick = null, imageUrl = null;
		// A missing profile key makes toString throw, and the catch shows a toast with the whole
		// info map; no post is made in that case.
		try {
			if (type == 2) {
				nick = info.get("nickname").toString();
				imageUrl = info.get("headimgurl").toString();
				customer = new Customer();
				customer.setUid(uid);
				customer.setLoginType(loginType);
				customer.setNick(nick);
				customer.setCode(nick);
				customer.setIamgeUrl(imageUrl);
				msg = FastJsonTools.createJsonString(customer);
			} else if (type == 1 || type == 3) {
				nick = info.get("screen_name").toString();
				imageUrl = info.get("profile_image_url").toString();
				customer = new Customer();
				customer.setUid(uid);
				customer.setLoginType(loginType);
				customer.setNick(nick);
				customer.setCode(nick);
				customer.setIamgeUrl(imageUrl);
				msg = FastJsonTools.createJsonString(customer);
			}
			Toast.makeText(LoginActivity.this, "授权成功！正在为你跳转,请稍后...",
					Toast.LENGTH_SHORT).show();
			ThirdPartyLoginAsync thirdPartyLoginAsync = new ThirdPartyLoginAsync();
			thirdPartyLoginAsync.execute(msg);
		} catch (Exception e) {
			Toast.makeText(LoginActivity.this,
					"非常不好意思出问题了呢，这个是报错信息->" + info, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检查是否填写了信息后开启登录线程
	 */
	private void login() {
		// The emptiness check looks at the untrimmed text, so a field holding only spaces passes
		// it and is sent as an empty string.
		if (IsCheckNull()) {
			userNameValue = login_username.getText().toString().trim();
			passwordValue = login_password.getText().toString().trim();
			customer = new Customer();
			customer.setCode(userNameValue);
			customer.setPwd(passwordValue);
			msg = FastJsonTools.createJsonString(customer);
			LoginAsync loginAsync = new LoginAsync();
			loginAsync.execute(msg);
		}
	}

	/**
	 * 得到会员ID
	 */
	private void startSaveUserId() {
		// Reads the code that one of the login tasks has just stored on Constance.user and posts
		// it to the member-info URL.
		String code = Constance.user.getCode();
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(code);
	}

	/**
	 * 异步得到会员ID 在登陆成功的情况下使用异步加载会员ID 传递参数为会员代码通过会员代码得到会员ID。
	 * 
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String> {

		/**
		 * The caller has already cancelled its own login dialog before this task starts, so only
		 * this dialog is showing.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(LoginActivity.this, "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonString = null;
			String urlPath = getResources().getString(R.string.CustomerInfoURL);
			// 将参数放入List数组中并准备作post请求
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("code", params[0]));
			try {
				// On a network error jsonString stays null, so an empty string is returned and
				// onPostExecute only cancels the dialog; the screen stays open.
				jsonString = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(LoginActivity.this, "服务器繁忙", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			String updata = "";
			if (jsonString != null) {
				try {
					// A JSON object parses to a map; a reply that is not an object makes the cast
					// throw ClassCastException, a RuntimeException caught below.
					map = (Map<String, Object>) JSON.parse(jsonString);
					Log.i("json", map.toString());
				} catch (RuntimeException e) {
					map = null;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LoginActivity.this, "解析失败",
									Toast.LENGTH_SHORT).show();
						}
					});
					dialog.cancel();
				}

				if (map != null) {
					updata = "upDateUI";
				}
			}
			// Returns "upDateUI" only after a successful parse, and an empty string otherwise.
			return updata;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			if (result.equals("upDateUI")) {
				Constance.user.setId(map.get("id").toString());
				Log.e("kuquo", "获取会员ID成功");
				// Result code 1 is what MoreActivity checks in onActivityResult before it opens
				// the screen that was asked for.
				setResult(1);
				finish();
			}
			if (result.equals("")) {
			}
		}

	}

	/**
	 * 异步登录
	 */
	private class LoginAsync extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(LoginActivity.this, "正在登录...", 1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// 通过服务器读字符串的方法POST上传数据进行登陆操作并返回值
			urlPath = getResources().getString(R.string.LoginURL);
			try {
				loginResult = HttpUtils.postRequest(urlPath, params[0]);
			} catch (Exception e) {
				loginResult = null;
				dialog.cancel();
			}
			return loginResult;
		}

		/**
		 * The server replies with a plain string: "true" or "false". Any other reply, or null
		 * after a failed request, falls through to the busy toast below.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.equals("true")) {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
							.show();
					dialog.cancel();
					// Login state and code are set before the ID lookup, because startSaveUserId
					// reads the code back from Constance.user.
					Constance.user.setLoginstate(1);
					Constance.user.setCode(customer.getCode());
					// Credentials are saved only on success, and only if the box is checked at
					// that moment.
					if (RemenberPwd_checkbox.isChecked()) {
						// 获取编辑器
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("USER_NAME", userNameValue);
						editor.putString("PASSWORD", passwordValue);
						editor.commit();
					}
					startSaveUserId();
				}
				if (result.equals("false")) {
					Toast.makeText(getApplicationContext(),
							"登录失败，请检查用户名、密码输入是否正确！", Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
			}
			// no reply, or one that is neither true nor false
			if (!"true".equals(result) && !"false".equals(result)) {
				Toast.makeText(LoginActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		}

	}

	/**
	 * 第三方登陆异步线程
	 * 
	 */
	private class ThirdPartyLoginAsync extends
			AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(LoginActivity.this, "正在登录...", 1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			urlPath = getResources().getString(R.string.ThreePartyLoginURL);
			// 通过POST上传数据登录
			try {
				loginResult = HttpUtils.postRequest(urlPath, params[0]);
			} catch (Exception e) {
				dialog.cancel();
			}
			return loginResult;
		}

		/**
		 * Any reply other than null or "false" counts as success and is itself stored as the
		 * member code, which the ID lookup then posts.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				dialog.cancel();
				if (result.equals("false")) {
					Toast.makeText(LoginActivity.this, "登录失败，请重新登录",
							Toast.LENGTH_SHORT).show();
				} else {
					Constance.user.setLoginstate(1);
					Constance.user.setCode(result);
					startSaveUserId();
				}
			} else {
				dialog.cancel();
				Toast.makeText(LoginActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 判断文本框是否为空，其中有一个没有填写的话提示错误。
	 * 
	 * @return
	 */
	private boolean IsCheckNull() {
		// True only when both fields are filled; when both are empty only the username message
		// shows, because the else-if chain stops at its first match.
		boolean flag = false;
		if (!login_username.getText().toString().isEmpty()
				&& !login_password.getText().toString().isEmpty()) {
			flag = true;
		} else if (login_username.getText().toString().isEmpty()) {
			Toast.makeText(this, "用户名不能为空！", 1000).show();
		} else if (login_password.getText().toString().isEmpty()) {
			Toast.makeText(this, "密码不能为空！", 1000).show();
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Handlers are looked up by request code; a result whose code has no handler is passed to
		// no handler.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
