/*
 * Lets the user write a topic of up to 400 characters, attach up to four pictures and send them to
 * the server with the current city. Tapping a picture slot records its index in flag_idx and opens
 * a popup that starts either the camera or an album pick. onActivityResult decodes, rotates and
 * previews the result, then uploads it at once, and the server's path for it is stored in the
 * image_path field of the slot named by flag_idx. Publishing sends the text, uid, city and all
 * four paths in one request whose reply arrives on handler. The city label is set in init or later
 * by locationHandler while a timer runs.
 */
package com.belvatix.help.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;
import com.belvatix.help.custom.SelectPicPopupWindow;
import com.belvatix.help.util.CommonUtil;
import com.belvatix.help.util.ImageUtil;
import com.belvatix.help.util.ImageUtil.UploadImageCallback;
import com.belvatix.help.util.SharedPreferencesUtil;
import com.belvatix.help.util.TimerUtil;
import com.belvatix.help.util.BelvatixApp;
import com.belvatix.help.util.BelvatixConstant;
import com.belvatix.help.util.BelvatixUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PublishTopicActivity extends BaseActivity {
	private EditText et_content;
	private Button btn_cancel, btn_publish;
	private ImageView iv_add_pic1, iv_add_pic2, iv_add_pic3, iv_add_pic4;
	private ImageView iv_close1, iv_close2, iv_close3, iv_close4;
	/**
	 * Index i in closeArr and addPicArr is slot i, the same number flag_idx holds, so
	 * addPicArr[flag_idx] is the preview of the slot being filled.
	 */
	private ImageView[] closeArr = new ImageView[4];
	private ImageView[] addPicArr = new ImageView[4];
	private TextView tv_addr;
	/**
	 * A slot path is null until an upload succeeds and becomes an empty string when the slot's
	 * close button is tapped; the publish request sends whichever value it holds.
	 */
	private String uid, image_path_1, image_path_2, image_path_3, image_path_4;
	private SelectPicPopupWindow selectPicPopupWindow;
	/**
	 * Set by the four add-picture listeners and read later, when the picked image returns and when
	 * its upload answers, to pick the slot to update.
	 */
	private int flag_idx = 0;
	private final String PHOTO_FILE_NAME = "bs100_temp.jpg";
	/**
	 * Request codes passed to startActivityForResult: PZ marks a camera capture and XC an album
	 * pick, and onActivityResult switches on them.
	 */
	public final int PZ = 1;
	public final int XC = 2;
	/**
	 * Keeps waiting while the city is empty. The timer is cancelled once a non-empty city has been
	 * shown, or when the screen is destroyed.
	 */
	private Handler locationHandler = new Handler() {
		public void handleMessage(Message msg) {
			String city = BelvatixApp.myLocation.getCity();
			if (city == null || city.equals("")) {
				return;
			} else {
				tv_addr.setText(city);
				TimerUtil.cancel();
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.publish_topic);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.str_publish_topic));
		// 将当前Activity加入到Activity栈
		BelvatixApp.contextList.add(this);

		et_content = (EditText) findViewById(R.id.et_content);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		iv_add_pic1 = (ImageView) findViewById(R.id.iv_add_pic1);
		iv_add_pic2 = (ImageView) findViewById(R.id.iv_add_pic2);
		iv_add_pic3 = (ImageView) findViewById(R.id.iv_add_pic3);
		iv_add_pic4 = (ImageView) findViewById(R.id.iv_add_pic4);
		addPicArr[0] = iv_add_pic1;
		addPicArr[1] = iv_add_pic2;
		addPicArr[2] = iv_add_pic3;
		addPicArr[3] = iv_add_pic4;

		iv_close1 = (ImageView) findViewById(R.id.iv_close1);
		iv_close2 = (ImageView) findViewById(R.id.iv_close2);
		iv_close3 = (ImageView) findViewById(R.id.iv_close3);
		iv_close4 = (ImageView) findViewById(R.id.iv_close4);
		closeArr[0] = iv_close1;
		closeArr[1] = iv_close2;
		closeArr[2] = iv_close3;
		closeArr[3] = iv_close4;
		tv_addr = (TextView) findViewById(R.id.tv_addr);

		// The stored value under the key "U_i_d" is sent as uid with every publish request.
		uid = SharedPreferencesUtil.getFromSharedPreferences(context,
				"U_i_d");
		
		String city = BelvatixApp.myLocation.getCity();
		if (city == null || city.equals("")) {
			tv_addr.setText("正在获取位置...");
			// TimerUtil is handed locationHandler with 1000, and the label keeps its waiting text
			// until a city turns up.
			TimerUtil.execTimerTask(locationHandler, 1000);
		} else {
			tv_addr.setText(city);
		}
	}

	@Override
	protected void setAdapter() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops locationHandler from touching tv_addr after the screen is gone,
		// when no city ever arrived.
		TimerUtil.cancel();
	}

	@Override
	protected void setListener() {
		iv_add_pic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_idx = 0;
				showSelPupopWindow();
			}
		});
		iv_add_pic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_idx = 1;
				showSelPupopWindow();
			}
		});
		iv_add_pic3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_idx = 2;
				showSelPupopWindow();
			}
		});
		iv_add_pic4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_idx = 3;
				showSelPupopWindow();
			}
		});

		iv_close1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the path drops this picture from the next publish request, and the
				// add_pic background shows the slot as empty again.
				image_path_1 = "";
				iv_close1.setVisibility(View.GONE);
				iv_add_pic1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.add_pic));
			}
		});
		
		iv_close2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				image_path_2 = "";
				iv_close2.setVisibility(View.GONE);
				iv_add_pic2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.add_pic));
			}
		});
		
		iv_close3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				image_path_3 = "";
				iv_close3.setVisibility(View.GONE);
				iv_add_pic3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.add_pic));
			}
		});
		
		iv_close4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				image_path_4 = "";
				iv_close4.setVisibility(View.GONE);
				iv_add_pic4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.add_pic));
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before both checks, so whitespace alone counts as empty; 400
				// characters pass and 401 are rejected.
				String content = et_content.getText().toString().trim();
				if (content.equals("")) {
					BelvatixUtil.toastShortShow(context, "请输入发表内容");
					return;
				}
				if (content.length() > 400) {
					BelvatixUtil.toastShortShow(context, "输入内容不能超过400字");
					return;
				}
				String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
						+ "/client/publish_topic.htm";
				Map<String, Object> requestArgs = new HashMap<String, Object>();
				requestArgs.put("uid", uid);
				requestArgs.put("content", content);
				requestArgs.put("imagePath1", image_path_1);
				requestArgs.put("imagePath2", image_path_2);
				requestArgs.put("imagePath3", image_path_3);
				requestArgs.put("imagePath4", image_path_4);
				requestArgs.put("city", BelvatixApp.myLocation.getCity());

				getDataFromServer(url, requestArgs, handler);
				// The button stays disabled until handler gets the reply, so a second tap cannot
				// send the topic twice.
				btn_publish.setEnabled(false);
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Any reply whose err is not NET_FAILED, including one with no err key, is taken as
			// success and leads to the topic list.
			btn_publish.setEnabled(true);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (map.containsKey("err") && (Integer) map.get("err") == BelvatixConstant.NET_FAILED) {
				BelvatixUtil.toastShortShow(context, "网络连接失败");
			} else {
				BelvatixUtil.toastShortShow(context, "发表成功");
				// 跳到话题列表页
				Intent inte = new Intent(PublishTopicActivity.this,
						TopicListActivity.class);
				startActivity(inte);
				finish();
			}

		}
	};

	public void doSelAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, XC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不为成功或没有数据时直接返回
		if (resultCode != RESULT_OK || data == null)
			return;

		Bitmap bitmapPhoto = null;
		File mCurrentPhotoFile = null;
		Uri uri;
		switch (requestCode) {
		case XC:
			uri = data.getData();
			// The album file is uploaded as it is on disk; only the preview bitmap is downsampled
			// and rotated.
			String imagePath = CommonUtil.getPath(context, uri);
			bitmapPhoto = handlerRotaing(imagePath);
			if (bitmapPhoto == null) {
				break;
			}
			mCurrentPhotoFile = new File(imagePath);
			break;
		case PZ:
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				BelvatixUtil.toastShortShow(context, "未找到存储卡，无法存储照片！");
				return;
			}
			uri = data.getData();
			// With no data URI, the camera returns only a small bitmap in the "data" extra; it is
			// written to the fixed temp file as JPEG at quality 100 so that a file can be
			// uploaded. If there are no extras, the bitmap stays null and the failure toast is
			// shown.
			if (uri == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmapPhoto = (Bitmap) bundle.get("data");
					mCurrentPhotoFile = getTempFile();
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(mCurrentPhotoFile));
						bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100,
								bos);
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
						BelvatixUtil.toastShortShow(context, "照片保存失败");
						return;
					}
				}
			} else {
				String imagePath_camera = CommonUtil.getPath(context, uri);
				bitmapPhoto = handlerRotaing(imagePath_camera);
				if (bitmapPhoto == null) {
					break;
				}
				mCurrentPhotoFile = new File(imagePath_camera);
				// The camera file is overwritten with the halved, upright bitmap, so the uploaded
				// file matches the preview.
				saveBitmapFile(bitmapPhoto, mCurrentPhotoFile);
			}
			break;
		}

		// Nothing is shown or uploaded when no bitmap was obtained, including an unknown
		// requestCode; the user is told the picture could not be read.
		if (bitmapPhoto != null) {
			addPicArr[flag_idx].setBackgroundDrawable(new BitmapDrawable(
					bitmapPhoto));
			showProgressDialog("上传中...");
			String url = BelvatixConstant.SERVER_HOST_PORT_PROJECT_2
					+ "/client/upload_img.htm";
			ImageUtil.uploadImage(mCurrentPhotoFile, url, false,
					new UploadImageCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void uploadImageCallback(Object object) {
							closeProgressDialog();
							Map<String, Object> map = (Map<String, Object>) object;
							// err starts at 0 when the reply has no err key, and only NET_FAILED
							// counts as a failed upload.
							int err = 0;
							if (map.containsKey("err")) {
								err = (Integer) map.get("err");
							}
							if (err == BelvatixConstant.NET_FAILED) {
								BelvatixUtil.toastLongShow(context,
										"上传失败，请检查网络连接");
							} else {
								// On success the server's image_path is stored for the slot and
								// its close button is shown, so the picture can be removed later.
								switch (flag_idx) {
								case 0:
									image_path_1 = map
											.get("image_path")
											.toString();
									iv_close1.setVisibility(View.VISIBLE);
									break;
								case 1:
									image_path_2 = map
											.get("image_path")
											.toString();
									iv_close2.setVisibility(View.VISIBLE);
									break;
								case 2:
									image_path_3 = map
											.get("image_path")
											.toString();
									iv_close3.setVisibility(View.VISIBLE);
									break;
								case 3:
									image_path_4 = map
											.get("image_path")
											.toString();
									iv_close4.setVisibility(View.VISIBLE);
									break;
								}
							}

						}
					});
		} else {
			BelvatixUtil.toastShortShow(context, "图片读取失败");
		}

	}

	private Bitmap handlerRotaing(String imagePath) {
		// A content address with no file path, or a file that cannot be decoded, gives null.
		if (imagePath == null) {
			return null;
		}
		// The EXIF angle is read from the file before decoding, because the decoded bitmap carries
		// no orientation.
		int degree = readPictureDegree(imagePath);
		Options opts = new Options();
		// inSampleSize 2 halves each side, so a 4000x3000 photo decodes to 2000x1500, a quarter of
		// the pixels.
		opts.inSampleSize = 2;
		Bitmap cbitmap = BitmapFactory.decodeFile(imagePath, opts);
		if (cbitmap == null) {
			return null;
		}

		return rotaingImageView(degree, cbitmap);
	}

	/**
	 * 压缩图片
	 */
	public Bitmap compressImage(File file) {
		Bitmap bitmapPhoto = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			bitmapPhoto = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file, false));
			bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmapPhoto;
	}

	private File getTempFile() {
		// The file name is fixed, so each camera thumbnail replaces the previous one; mkdirs
		// creates DCIM/Camera when it is missing.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera/", PHOTO_FILE_NAME);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Write errors are only printed, so the caller goes on to upload whatever the file holds.
	 */
	public void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示选择图片弹框
	 */
	private void showSelPupopWindow() {
		// 实例化SelectPicPopupWindow
		selectPicPopupWindow = new SelectPicPopupWindow(
				PublishTopicActivity.this, itemsOnClick);
		// 显示窗口
		selectPicPopupWindow.showAtLocation(
				(View) PublishTopicActivity.this.findViewById(R.id.ll_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed before either action, so it is not left open while the camera
			// or album is on screen.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// No output file is passed with the capture intent, so the camera may return
					// only a thumbnail through the "data" extra, the case handled in
					// onActivityResult.
					startActivityForResult(intent, PZ);
				} else {
					BelvatixUtil.toastShortShow(context, "未找到存储卡");
				}
				break;
			case R.id.btn_pick_photo:
				doSelAlbum();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @param bitmap
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// An angle of 0 leaves the matrix as identity; with 90 a 2000x1500 bitmap comes out
		// 1500x2000, since createBitmap applies the matrix with filtering on.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/*
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path 图片绝对路径
	 * 
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags map to an angle; normal, mirrored or missing
			// orientation and any read error give 0, so the picture is not rotated.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
