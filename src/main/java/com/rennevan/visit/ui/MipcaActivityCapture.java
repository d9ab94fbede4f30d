/*
 * Opens the system image picker, decodes the chosen picture at reduced size, and runs ZXing's QR
 * reader on it, first with a hybrid binarizer and then with a global-histogram one. A decoded text
 * ends the activity through handleDecode; a missing picture or unreadable code shows a toast and
 * leaves the screen open for another try. Both the title button and the frame call pickImage, so
 * they behave identically.
 */
package com.rennevan.visit.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannevo.tt.R;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner. This device has no camera, so the code is read from a picture the user picks
 * (title button "相册" or a tap on the frame). The decoded text goes back to the caller with
 * RESULT_OK in extra "result".
 */
public class MipcaActivityCapture extends BaseActivity {

	/**
	 * Matched in onActivityResult, so results for any other request are ignored.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture, "扫一扫");

		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		};
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("相册");
		title_right_tv.setOnClickListener(pick);

		View frame = findViewById(R.id.viewfinder_view);
		GradientDrawable border = new GradientDrawable();
		// A 2dp outline drawn on the frame, which doubles as a tap target for the picker.
		border.setStroke(DensityUtil.dip2px(this, 2), 0xff00b4c9);
		frame.setBackgroundDrawable(border);
		frame.setOnClickListener(pick);
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			// Shown when no app on the device handles ACTION_PICK for images.
			ToastFactory.showToast(this, "没有可用的相册");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns without a toast when the user cancels or the picker returns no uri.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap = loadBitmap(data.getData());
		// A picture that fails to load skips decoding and gets the same toast as a picture with no
		// code.
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			ToastFactory.showToast(this, "未识别到二维码");
			return;
		}
		handleDecode(text);
	}

	private void handleDecode(String text) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", text);
		// The result is set before finish so the caller receives RESULT_OK and the text.
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/** The picture at uri, scaled down by powers of two to at most about MAX_SIDE pixels a side. */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample until the longer side fits within 2 * MAX_SIDE: a 5000 px side
			// gives 5000 > 2048, then 2500 > 2048, then 1250, so sample is 4 and the side decodes
			// to about 1250.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE * 2) {
				sample *= 2;
			}
			// New options so inJustDecodeBounds is off; the stream is opened again because the
			// first one was read and closed.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// An unopenable uri or an exception while decoding yields null, which onActivityResult
			// treats as no code.
			return null;
		}
	}

	/** The text of the QR code in bitmap, or null when none is found. */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel; the sampling in loadBitmap keeps each side to at most about 2 *
		// MAX_SIDE, which bounds this array.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for a more thorough search; the charset hint tells ZXing how to
		// read byte-mode content.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (Exception e) {
			// Second attempt on the same luminance source with a different thresholding; an
			// exception from both attempts, including no code found, returns null.
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
			} catch (Exception e2) {
				return null;
			}
		}
	}
}
