// Stand-in for the SweetAlert dialog library: a plain Dialog with only the members the app calls.
package cn.pedant.SweetAlert.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.kuquo.R;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;

	private int mAlertType;
	private String mTitleText, mContentText, mCancelText, mConfirmText;
	private boolean mShowCancel;
	private OnSweetClickListener mCancelClickListener, mConfirmClickListener;
	private TextView mTitleTextView, mContentTextView;
	private Button mCancelButton, mConfirmButton;
	private View mErrorFrame, mSuccessFrame, mWarningFrame;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.alert_dialog);
		mAlertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mErrorFrame = findViewById(R.id.error_frame);
		mSuccessFrame = findViewById(R.id.success_frame);
		mWarningFrame = findViewById(R.id.warning_frame);
		mCancelButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		update();
	}

	// 视图在 show() 时才建立，之前的设置先存下，建好后一起写上
	private void update() {
		if (mTitleTextView == null) {
			return;
		}
		mTitleTextView.setText(mTitleText);
		mContentTextView.setText(mContentText);
		mCancelButton.setText(mCancelText);
		mConfirmButton.setText(mConfirmText);
		mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
		mErrorFrame.setVisibility(mAlertType == ERROR_TYPE ? View.VISIBLE : View.GONE);
		mSuccessFrame.setVisibility(mAlertType == SUCCESS_TYPE ? View.VISIBLE : View.GONE);
		mWarningFrame.setVisibility(mAlertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		update();
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		update();
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		update();
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		update();
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		update();
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public void changeAlertType(int alertType) {
		mAlertType = alertType;
		update();
	}

	// 按钮没有监听器时直接关闭对话框
	@Override
	public void onClick(View v) {
		OnSweetClickListener listener = v == mCancelButton ? mCancelClickListener : mConfirmClickListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			// Closes at once, whereas the library's dialog plays its dismiss animation when a
			// button has no listener.
			dismiss();
		}
	}
}
