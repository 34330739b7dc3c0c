/*
 * Checks for a newer app build. checkVersionInfo posts to the configured version URL on a
 * background thread, parses the JSON reply, and then compares its versionCode with the installed
 * one on the UI thread. A newer code opens a dialog whose update button hands the package URL to
 * ACTION_VIEW. The callback, if set, is called after the comparison in every case.
 */
package com.android.kuquo.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.kuquo.R;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.interfaces.CheckVersionCallBack;

/**
 * 版本管理：向version_url询问最新版本，与本应用的版本号比较，有新版本时用对话框提示更新。
 * version_url的回复：{"versionCode":2,"versionName":"1.1","description":"更新说明(HTML)","url":"安装包地址"}
 */
public class VersionManager {
	private Context context;
	private CheckVersionCallBack callBack;

	public VersionManager(Context context) {
		this.context = context;
	}

	/**
	 * 检查结束后把服务器的版本号交给callBack，检查失败时为-1
	 */
	public void setCheckVersionCallBack(CheckVersionCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 本应用的版本号
	 */
	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// With 0, any positive server code counts as newer.
			return 0;
		}
	}

	/**
	 * 本应用的版本名
	 */
	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 后台询问最新版本，比本应用新时弹出更新对话框
	 */
	public void checkVersionInfo() {
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				String json = HttpUtils.postRequest(params[0]);
				// A null reply and malformed JSON both end as a null result, which onPostExecute
				// turns into -1.
				if (json == null) {
					return null;
				}
				try {
					return JSON.parseObject(json);
				} catch (JSONException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject version) {
				// fastjson's getIntValue gives 0 when versionCode is absent. Neither -1 nor 0
				// exceeds an installed code of 0 or more, so a failed or empty reply shows no
				// dialog. Example: a server code of 3 against an installed 2 opens it.
				int vCode = version == null ? -1 : version.getIntValue("versionCode");
				if (vCode > getVersionCode()) {
					showVersionDialog(version);
				}
				if (callBack != null) {
					callBack.getCode(vCode);
				}
			}
		}.execute(context.getString(R.string.version_url));
	}

	/**
	 * 新版本对话框：显示版本名和更新说明，"更新"用浏览器打开安装包地址
	 */
	private void showVersionDialog(final JSONObject version) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_version);
		WebView web = (WebView) dialog.findViewById(R.id.web_version_message);
		// The text is loaded as HTML with a null base URL, so any markup in the description is
		// rendered.
		web.loadDataWithBaseURL(null, "发现新版本：" + version.getString("versionName") + "<br/>"
				+ version.getString("description"), "text/html", "utf-8", null);
		dialog.findViewById(R.id.btn_version_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("url"))));
			}
		});
		dialog.show();
	}
}
