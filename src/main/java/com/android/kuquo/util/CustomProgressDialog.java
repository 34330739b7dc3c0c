/*
 * A centred modal Dialog that shows a loading layout picked by an integer, together with an
 * optional message, and dismisses itself as soon as its window loses focus.
 */
package com.android.kuquo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.android.kuquo.R;

public class CustomProgressDialog extends Dialog {

	/**
	 * 自定义进度等待对话
	 * 
	 * @param context
	 *            上下文环境
	 * @param strMessage
	 *            提示信息
	 * @param resId
	 *            布局类型（1或2）
	 */
	public CustomProgressDialog(Context context, String strMessage,
			int resId) {
		this(context, R.style.CustomProgressDialog, strMessage,  resId);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param theme
	 *            皮肤
	 * @param strMessage
	 *            显示信息
	 * @param resId
	 *            布局类型（1或2）
	 */
	public CustomProgressDialog(Context context, int theme, String strMessage,
			int resId) {
		super(context, theme);
		// Only 1 and 2 pick a layout; any other value sets no content view, so the message lookup
		// below finds nothing.
		if(resId==1){
			setContentView(R.layout.customprogressdialog);
		}
		if(resId==2){
			setContentView(R.layout.progressdialog);
		}
		getWindow().getAttributes().gravity = Gravity.CENTER;

		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

		// A layout without id_tv_loadingmsg gives null here, and the message is then skipped.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			// Losing window focus, for example when another window comes to the front, closes the
			// dialog at once.
			dismiss();
		}
	}
	
	
	CustomProgressDialog progressDialog = null;

	
	
}
