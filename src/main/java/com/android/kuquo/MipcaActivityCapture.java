/*
 * Opens the default camera in onResume and releases it in onPause, showing its preview on a
 * SurfaceView. Preview starts only once the camera is open and the surface exists. hasSurface
 * tracks the surface, since it may be created before or after onResume. Every preview frame is
 * decoded as a QR code, and the first success finishes the screen with its text.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧(NV21)交给zxing解码，解出后以RESULT_OK返回，extra "result"为二维码文本。
 * 没有相机（或打不开）时只显示界面。
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks, so onResume can start the preview at once when the surface is
	 * already there.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.textview_title)).setText(R.string.scan_text);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Camera.getNumberOfCameras() > 0) {
			try {
				camera = Camera.open();
				// Rotates only the on-screen preview; the frames handed to onPreviewFrame keep the
				// camera's own orientation.
				camera.setDisplayOrientation(90);
				camera.setPreviewCallback(this);
				if (hasSurface) {
					startPreview();
				}
			} catch (RuntimeException e) {
				// 相机被占用或没有权限
				camera = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives with a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解码一帧预览(NV21，尺寸取相机的预览尺寸)，解不出时等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames can still arrive after a successful decode has called finish; they are dropped
		// rather than producing a second result.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, with no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", result.getText());
			setResult(RESULT_OK, resultIntent);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有可识别的二维码
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
