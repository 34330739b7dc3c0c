/*
 * Lets the signed-in user send a text message as feedback. onCreate copies the user's code from
 * Constance.user, and the submit button checks that the trimmed text is not empty before
 * submitData starts an AsyncTask. The task posts code and message as form pairs and shows a
 * progress dialog meanwhile. Only the reply text true counts as success and closes the screen; any
 * other reply, or an exception, shows the failure toast.
 */
package com.android.kuquo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.kuquo.common.Constance;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈
 */
@SuppressWarnings("deprecation")
public class FeedbackActivity extends Activity implements View.OnClickListener{
	
	Button feedback_save_btn = null;//提交按钮
	Button feedback_backhome = null;//返回按钮
	EditText feedback_edit = null;//输入文本信息
	String code = null;//用户编码
	CustomProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		//获取用户信息
		code = Constance.user.getCode();
		findViewById();
	}
	private void findViewById() {
		feedback_edit = (EditText)findViewById(R.id.feedback_edit);
		feedback_save_btn = (Button)findViewById(R.id.feedback_save_btn);
		feedback_backhome = (Button)findViewById(R.id.feedback_backhome);
		feedback_save_btn.setOnClickListener(this);
		feedback_backhome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_backhome:
			finish();
			break;
		case R.id.feedback_save_btn:
			// Whitespace-only text counts as empty, so e.g. three spaces are rejected without a
			// request.
			if(feedback_edit.getText().toString().trim().isEmpty()){
				Toast.makeText(getApplicationContext(), "内容不能为空！", 1000).show();
				return;
			}else{
				submitData();
			}
			break;
		}
	}

	private void submitData() {
		// The trimmed text is what gets sent, matching the empty check in onClick.
		final String data =feedback_edit.getText().toString().trim();
		new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				// Starts empty; a failed request returns "" or null, and the failure toast shows.
				String result = "";
				try {
				// 提交数据信息，包括往服务器中提交参数code,message
				String urlPath = getResources().getString(R.string.FeedbackURL);
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				// params holds the execute arguments in order: code first, then the message.
				data.add(new BasicNameValuePair("code", params[0]));
				data.add(new BasicNameValuePair("message", params[1]));
				// 返回一次请求的结果
				result = HttpUtils.postRequest(urlPath, data);
				} catch (Exception e) {
					
				}
			
				return result;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Kept in a field so onPostExecute can close the same dialog.
				dialog = new CustomProgressDialog(FeedbackActivity.this, "提交中，请稍后...",
						1);
				dialog.show();
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				//隐藏进度条对话框
				dialog.cancel();
				if ("true".equals(result)) {
					Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					// The screen closes only on "true"; otherwise the text stays so the user
					// can resubmit.
					finish();
				} else {
					Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(code,data);
	
	}
}
