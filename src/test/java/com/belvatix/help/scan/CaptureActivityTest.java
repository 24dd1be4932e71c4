/*
 * Tests CaptureActivity by feeding its camera preview callback synthetic frames with codes drawn
 * by ZXing writers. A QR code opens ScanProductActivity and a barcode opens BusiProductActivity,
 * each with the decoded text and the activity finishing. A blank frame decodes to nothing, and
 * scanning goes on. Without any camera the activity finishes during setup.
 */
package com.belvatix.help.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.pro.BusiProductActivity;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class CaptureActivityTest extends AppTestBase {

	/** A 640x480 NV21 preview frame (the camera's default size) with the code drawn in the middle. */
	private static byte[] frame(BitMatrix m) {
		// NV21 size: 640 × 480 luminance bytes followed by half as many chroma bytes, 460800 in
		// all. Everything starts at 0xff, and only the luminance plane is drawn on, with dark
		// modules 0 and light ones 0xff.
		byte[] data = new byte[640 * 480 * 3 / 2];
		Arrays.fill(data, (byte) 0xff);
		// Centring offsets; a 200 × 200 QR gives ox 220 and oy 140.
		int ox = (640 - m.getWidth()) / 2, oy = (480 - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				data[(oy + y) * 640 + ox + x] = m.get(x, y) ? 0 : (byte) 0xff;
		return data;
	}

	private CaptureActivity start(String type) {
		// Registers camera 0 so the activity has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		return Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra(BelvatixConstant.SCAN_TYPE, type)).setup().get();
	}

	private static Intent next(final CaptureActivity a) {
		final Intent[] next = new Intent[1];
		// Stores each polled intent in the array because a lambda cannot assign a local.
		// getNextStartedActivity removes the intent, so it must be kept on the poll that finds it.
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertTrue(a.isFinishing());
		return next[0];
	}

	@Test
	public void qrCodeOpensProductAndVibrates() throws Exception {
		BelvatixApp.scanSound = true;
		BelvatixApp.scanVibrator = true;
		CaptureActivity a = start(BelvatixConstant.QRCODE);
		// Reads the activity's private "camera" field to reach its preview callback.
		Camera camera = ReflectionHelpers.getField(a, "camera");
		shadowOf(camera).invokePreviewCallback(frame(new QRCodeWriter().encode("BVX-10-1001", BarcodeFormat.QR_CODE, 200, 200)));
		Intent next = next(a);
		assertEquals(ScanProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("BVX-10-1001", next.getStringExtra(BelvatixConstant.SCAN_RESULT_TEXT));
		assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void barcodeAfterBlankFrameOpensPrices() throws Exception {
		final CaptureActivity a = start(BelvatixConstant.BARCODE);
		Camera camera = ReflectionHelpers.getField(a, "camera");
		// An all-zero frame contains no code. Waiting for "decoding" to turn false delivers the
		// next frame only after this one's decode has ended.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		waitUntil(() -> !(Boolean) ReflectionHelpers.getField(a, "decoding"));
		// A 400 × 100 EAN-13 is drawn at offsets 120 and 190.
		shadowOf(camera).invokePreviewCallback(frame(new EAN13Writer().encode("6901000010010", BarcodeFormat.EAN_13, 400, 100)));
		Intent next = next(a);
		assertEquals(BusiProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6901000010010", next.getStringExtra(BelvatixConstant.SCAN_RESULT_TEXT));
		assertNotNull(next.getParcelableExtra(BelvatixConstant.SCAN_RESULT_BITMAP));
	}

	@Test
	public void noCameraFinishes() {
		// With no camera info registered, setup ends with the activity finishing.
		ShadowCamera.clearCameraInfo();
		assertTrue(Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get().isFinishing());
	}
}
