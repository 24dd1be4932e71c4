/*
 * Scans a barcode or QR code from the camera preview. The camera is opened in onResume and
 * released in onPause, and the preview starts once the surface exists, tracked in the shared
 * hasSurface flag. Each frame comes through a one-shot callback and is posted to a background
 * looper for ZXing; the outcome returns to resultHandler on the main thread, which either asks for
 * another frame or plays the cue and opens the result screen. The decoding flag keeps at most one
 * frame in flight.
 */
package com.belvatix.help.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.pro.BusiProductActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描：相机预览帧交给后台线程用ZXing解码，结果回到主线程
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean isBarcode;
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/** 一帧正在解码时不再取帧 */
	private boolean decoding = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.scan_code);
	}

	@Override
	protected void init() {
		BelvatixApp.contextList.add(this);
		// The scan type in the intent fixes both the title and the set of formats ZXing will try.
		isBarcode = BelvatixConstant.BARCODE.equals(intent.getStringExtra(BelvatixConstant.SCAN_TYPE));
		setTopTitle(isBarcode ? "条码扫描" : "二维码扫描");

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Barcodes are limited to retail product formats and any other scan to QR only, so fewer
		// readers run per frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, isBarcode
				? EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
						BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED)
				: EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);

		// Decoding runs on its own looper so the UI thread never waits on a frame; onDestroy quits
		// it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
	}

	@Override
	protected void setAdapter() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when the camera is busy or not permitted; that
			// case and a device with no camera both close the screen.
			camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			BelvatixUtil.toastShortShow(this, "未检测到可用的摄像头");
			finish();
			return;
		}
		// Only the on-screen preview is turned for portrait; callback frames stay in sensor
		// orientation, which is why decode also tries a rotated copy.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		decoding = false;
		// Arms delivery of exactly one frame; resultHandler re-arms it after each failed decode.
		camera.setOneShotPreviewCallback(this);
		// After a pause the surface may still exist and surfaceCreated will not fire again, so the
		// preview has to start here.
		if (BelvatixConstant.hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			BelvatixUtil.toastShortShow(this, "摄像头启动失败");
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		BelvatixConstant.hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		BelvatixConstant.hasSurface = false;
	}

	/**
	 * 预览帧（NV21，前面为亮度数据）交给解码线程
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame that arrives while another is decoding, or after onPause cleared the camera, is
		// dropped.
		if (decoding || this.camera == null) {
			return;
		}
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame size rides in arg1 and arg2 and the bytes in obj, read back by the decode
		// handler.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/**
	 * 解码线程：先按原方向解码，失败后旋转90度（竖屏持机）再试
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = decode(source);
		if (result == null) {
			// Only the luminance plane, the first width*height bytes, is turned 90 degrees
			// clockwise: pixel (x,y) lands at row x, column height-1-y, so with width 4 and height
			// 2 pixel (3,1) goes to index 3*2+2-1-1 = 6; width and height then swap.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
			result = decode(source);
		}
		if (result == null) {
			resultHandler.sendEmptyMessage(R.id.decode_failed);
			return;
		}
		Message msg = resultHandler.obtainMessage(R.id.decode_succeeded, result.getText());
		if (isBarcode) {
			// 小图：亮度缩略图再缩小一半
			int[] pixels = source.renderThumbnail();
			int w = source.getThumbnailWidth(), h = source.getThumbnailHeight();
			Bitmap thumb = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
			msg.getData().putParcelable(BelvatixConstant.SCAN_RESULT_BITMAP, Bitmap.createScaledBitmap(thumb, w / 2, h / 2, false));
		}
		msg.sendToTarget();
	}

	private Result decode(PlanarYUVLuminanceSource source) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reader is reset after every attempt, found or not, before the next frame.
			reader.reset();
		}
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message landing after onPause is ignored, as there is no camera left to re-arm.
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_failed) {
				decoding = false;
				// Clearing decoding and re-arming the one-shot callback lets the next frame
				// through.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj, (Bitmap) msg.getData().getParcelable(BelvatixConstant.SCAN_RESULT_BITMAP));
			}
		}
	};

	/**
	 * 扫描成功：提示音、震动，条码去比价，二维码去产品信息
	 */
	private void handleDecode(String text, Bitmap bitmap) {
		if (BelvatixApp.scanSound) {
			// create returns null when the sound cannot be prepared; each player releases itself
			// once it finishes.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
		if (BelvatixApp.scanVibrator) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
		}
		Intent inte;
		if (isBarcode) {
			inte = new Intent(this, BusiProductActivity.class);
			inte.putExtra(BelvatixConstant.SCAN_RESULT_BITMAP, bitmap);
		} else {
			inte = new Intent(this, ScanProductActivity.class);
		}
		inte.putExtra(BelvatixConstant.SCAN_RESULT_TEXT, text);
		startActivity(inte);
		// Finishing keeps Back from returning to the scanner, and onPause then releases the
		// camera.
		finish();
	}
}
