/*
 * Runs a full-screen portrait camera that stamps each shot with the time, the date with weekday
 * and a nickname. It saves the composed view as a JPEG whose path is returned in the result intent
 * under "picPath". onResume opens the camera. setStartPreview is reached from onResume,
 * surfaceCreated, a camera switch or cancel; it attaches the surface and calls initCamera, which
 * picks preview and picture sizes to fit the on-screen frame and starts the preview. A shutter tap
 * hands the JPEG to mPictureCallback, which crops it using the sizes, bar heights and frame height
 * that initCamera stored in fields, so initCamera must have run for the current camera before any
 * capture. The camera is released on pause, destroy and surface loss.
 */
package org.lanvavo.college.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingHandlerThread;
import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

/**
 * Implements SurfaceHolder.Callback so the preview starts once the holder's surface exists and the
 * camera is freed when the surface goes away.
 */
public class CustomActivity extends BaseActivity implements SurfaceHolder.Callback {

	SurfaceView suface;
	TextView canclebtn, okbtn;
	TextView finishbtn;
	ImageView takephoto;
	Camera camera;
	private SurfaceHolder mHolder;
	View takephotolayout, showoiclayout;
	FrameLayout shootfralayout;
	FrameLayout shootlayout;
	ImageView shootimage;
	/**
	 * Formatted once in onCreate and reused for both the live stamp and the stamp shown over a
	 * captured photo.
	 */
	String time_hour, time_year, mWay;
	View top_layout, bottom_layout;
	TextView qd_name, qd_time, qd_year, qd_name2, qd_time2, qd_year2;
	ImageView flashPic, changeCamera;
	TextView flashstatus;
	/**
	 * Pixel heights of the top and bottom bars, measured in initCamera with 35dp and 80dp
	 * fallbacks; they become the crop offsets for back and front shots.
	 */
	int top_height, bottom_height;
	/**
	 * Diagnostic text, rebuilt by each initCamera and appended to by the crop code.
	 */
	String logs = "", nickname;
	/**
	 * Height of takephotolayout from the last initCamera; crops divide by it to turn screen pixels
	 * into picture pixels.
	 */
	int pheight;
	File file;
	String model;
	int cameraPosition = 0;// 0代表后置摄像头，1代表前置摄像头
	int flashMode = 0;// 0代表为自动模式，1代表为打开，2代表为关闭
	Camera.Parameters parameters;

	/**
	 * Decodes the back-camera JPEG with subsampling and cuts the band of its long (width) side
	 * that lay under the on-screen frame. The band starts at top_height and spans img_want_h, both
	 * screen pixels scaled to picture pixels. It then rotates the band by angle and recycles the
	 * full decode.
	 */
	public Bitmap getbitmp(String pathString, float angle) throws IOException {
		Bitmap bitmapTmp = null;
		// Zero means the frame was not yet measured when initCamera ran, so it is measured here.
		if (img_want_h == 0) {
			img_want_w = shootfralayout.getWidth();
			img_want_h = shootfralayout.getHeight();
		}
		Options options = new Options();
		// Sample size from picture/preview width, e.g. 3264/1280 = 2.55 gives (int)3.05 = 3,
		// 1920/1280 = 1.5 gives 2, and 1400/1280 = 1.09 keeps 1.
		int inSampleSize = 1;

		if (PicWidth > PreviewWidth) {
			float s = (float) PicWidth / PreviewWidth;
			if (s > 2) {
				inSampleSize = (int) (s + 0.5f);
			} else if (s > 1.2f) {
				inSampleSize = 2;
			}
		}

		logs += " getbitmp PicWidth =" + PicWidth + ", PreviewWidth="
				+ PreviewWidth + ", inSampleSize=" + inSampleSize + "\n";
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		InputStream istr = new FileInputStream(pathString);
		bitmapTmp = BitmapFactory.decodeStream(istr, null, options);
		if (bitmapTmp == null) {
			return null;
		}
		istr.close();
		Matrix m = new Matrix();
		m.postRotate(angle);

		// With inJustDecodeBounds false these hold the decoded, already subsampled dimensions.
		int real_h = options.outHeight;
		int real_w = options.outWidth;

		int dh = top_height, h = img_want_h;
		// PicWidth / inSampleSize is integer division before the float cast, e.g. 3264 / 3 = 1088,
		// and 1088 / pheight 1088 = 1 means no rescale; with pheight 1600, s = 0.68 and a 105 px
		// bar becomes 71.
		float s = PicWidth / inSampleSize * 1.0f / pheight;

		// 由于预览图大小跟图片大小不一致，故需叠加比例重新计算，一些机型可能因过大而取值为负
		if (s != 1) {
			dh = (int) (dh * s);
			h = (int) (h * s);
		}

		// 原图为横向，裁剪沿宽方向进行
		if (dh + h > real_w) {
			// If the band still runs past the decoded width, it is scaled again by real_w /
			// pheight, on top of s.
			float s2 = real_w * 1f / pheight;
			dh = (int) (dh * s2);
			h = (int) (h * s2);
		}
		if (h <= 0) {
			// A non-positive band height passes the accumulated log to
			// DingHandlerThread.write_file_camera; the code still continues.
			DingHandlerThread.write_file_camera(logs);
		}
		// Rejects a band that still does not fit rather than passing it to createBitmap.
		if (dh + h > real_w) {
			throw new IllegalArgumentException("dh =" + dh + ", h= " + h
					+ ",real_h=" + real_w);
		}
		// Crops x from dh with width h over the full height, then applies the rotation; false
		// turns off filtering.
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmapTmp, dh, 0, h, real_h, m, false);
		bitmapTmp.recycle();
		return rotaBitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_custom);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Lays the content out under the navigation bar and hides that bar in immersive mode.
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		params.systemUiVisibility = flags;
		window.setAttributes(params);
		window.getDecorView().setSystemUiVisibility(flags);
		// Time and date are captured only here, so both stamps show when the screen opened, not
		// when the shot was taken.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat format_hour = new SimpleDateFormat("HH:mm");
		time_year = format.format(date);
		time_hour = format_hour.format(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, e.g. Wednesday gives 4, which maps
		// to "三" and shows as 星期三.
		mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}

		suface = (SurfaceView) findViewById(R.id.surface);
		mHolder = suface.getHolder();
		// Registers this activity so surfaceCreated can start the preview once the surface exists.
		mHolder.addCallback(this);
		suface.setFocusable(true);

		shootfralayout = (FrameLayout) findViewById(R.id.shootfralayout);
		takephoto = (ImageView) findViewById(R.id.takephoto);
		finishbtn = (TextView) findViewById(R.id.finishb);
		okbtn = (TextView) findViewById(R.id.okb);
		canclebtn = (TextView) findViewById(R.id.canclebtn);
		takephotolayout = findViewById(R.id.takephotolayout);
		showoiclayout = findViewById(R.id.showoiclayout);
		shootlayout = (FrameLayout) findViewById(R.id.shootlayout);
		shootimage = (ImageView) findViewById(R.id.shootimage);
		top_layout = findViewById(R.id.top_layout);
		bottom_layout = findViewById(R.id.bottom_layout);
		flashPic = (ImageView) findViewById(R.id.flashpic);
		flashstatus = (TextView) findViewById(R.id.flashstatus);
		changeCamera = (ImageView) findViewById(R.id.changeCamera);

		qd_time = (TextView) findViewById(R.id.qd_time);
		qd_year = (TextView) findViewById(R.id.qd_year);
		qd_name = (TextView) findViewById(R.id.qd_name);
		qd_time2 = (TextView) findViewById(R.id.qd_time2);
		qd_year2 = (TextView) findViewById(R.id.qd_year2);
		qd_name2 = (TextView) findViewById(R.id.qd_name2);
		qd_time.setText(time_hour);
		qd_year.setText(time_year + "星期" + mWay);
		// nickname is filled by getExras from the "nickName" extra.
		qd_name.setText(nickname);
		changeCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
				int cameraCount = 0;
				cameraCount = Camera.getNumberOfCameras();
				// Uses the first camera whose facing is opposite the current one; with no such
				// camera, nothing changes.
				for (int i = 0; i < cameraCount; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraPosition == 1) {
						// 如果当前是前置，则调到后置
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							camera.stopPreview();// 关闭预览并释放资源
							camera.release();
							camera = null;
							camera = Camera.open(i);
							cameraPosition = 0;// 切摄像头时讲标识为0
							// setStartPreview reruns initCamera, so preview and picture sizes are
							// chosen again for the new camera.
							setStartPreview(camera, mHolder);
							break;
						}
					} else {
						// 如果当前是后置，则调到前置
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							camera.stopPreview();// 关闭预览并释放资源
							camera.release();
							camera = null;
							camera = Camera.open(i);
							cameraPosition = 1;// 切摄像头时讲标识为1
							setStartPreview(camera, mHolder);
							break;
						}
					}

				}
			}
		});
		/**
		 * 闪光灯控制
		 */
		flashPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parameters are fetched fresh on each tap so the chosen sizes and focus mode are
				// kept.
				parameters = camera.getParameters();
				// Cycles 0 auto, 1 on, 2 off; starting from 0 the first tap turns the flash on and
				// the fourth wraps back to auto.
				flashMode++;
				if (flashMode == 3)
					flashMode = 0;
				if (flashMode == 0) {// 自动
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					flashstatus.setText("自动");
				} else if (flashMode == 1) {// 打开
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					flashstatus.setText("打开");
				}
				if (flashMode == 2) {// 关闭
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashstatus.setText("关闭");
				}
				// A rejected mode is only printed, while the label already shows the new mode.
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		finishbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Renders shootlayout as currently drawn (captured photo plus overlays) and saves
				// it as JPEG at quality 80 in the temp directory.
				Bitmap bmp = getScreenPhoto(shootlayout);
				file = new File(FileUtil.getTempFileDir(mContext) + getPhotoFileName());
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80,
							fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				// The caller receives the saved file's absolute path under "picPath".
				intent.putExtra("picPath", file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		canclebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Android stops the preview after takePicture, so cancel restarts it through
				 // setStartPreview and swaps back to the shooting layout.
				 setStartPreview(camera, mHolder);
                showoiclayout.setVisibility(View.GONE);
                takephotolayout.setVisibility(View.VISIBLE);
                takephoto.setVisibility(View.VISIBLE);
			}
		});
		takephoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the shutter so it cannot be tapped again until cancel shows it.
				takephoto.setVisibility(View.INVISIBLE);
				camera.takePicture(null, null, mPictureCallback);
			}
		});
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is a literal, giving names such as IMG_<date>_<time>.jpg at one-second
		// resolution, so two saves in the same second share a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Builds the view's drawing cache and copies its full area into a new bitmap before the cache
	 * is destroyed.
	 */
	public Bitmap getScreenPhoto(FrameLayout view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(); // 启用DrawingCache并创建位图
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0,
				view.getWidth(), view.getHeight());
		view.destroyDrawingCache(); // 销毁
		return bitmap;
	}

	/**
	 * Receives the captured JPEG bytes, stores them in a fixed temp file, then shows a cropped,
	 * rotated version in shootimage, mirrored for the front camera.
	 */
	private PictureCallback mPictureCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data,
				android.hardware.Camera cam) {

			// Every shot reuses one temp path, so any earlier file is deleted before it is
			// recreated.
			String file_tmp = getTempFile_time(mContext);
			File f_tmp = new File(file_tmp);
			if (null != f_tmp && f_tmp.exists()) {
				f_tmp.delete();
			}

			File picture_file = new File(file_tmp);
			if (!picture_file.exists()) {
				try {
					picture_file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Switches to the review layout before decoding, so it stays visible even if decoding
			// fails.
			showoiclayout.setVisibility(View.VISIBLE);
			takephotolayout.setVisibility(View.GONE);

			FileOutputStream out;
			try {
				out = new FileOutputStream(picture_file);
				out.write(data);
				out.close();
				// 0 is the back camera; its crop is done by getbitmp with a 90 degree turn.
				if (cameraPosition == 0) {
					// 后置
					Bitmap bitmap = getbitmp(file_tmp, 90f);
					shootimage.setImageBitmap(bitmap);
				} else {
					// 前置
					Options options = new Options();
					// Repeats getbitmp's sample size rule.
					int inSampleSize = 1;

					if (PicWidth > PreviewWidth) {
						float s = (float) PicWidth / PreviewWidth;
						if (s > 2) {
							inSampleSize = (int) (s + 0.5f);
						} else if (s > 1.2f) {
							inSampleSize = 2;
						}
					}
					options.inSampleSize = inSampleSize;
					options.inJustDecodeBounds = false;
					InputStream istr = new FileInputStream(
							picture_file.getAbsolutePath());

					Bitmap bitmap = BitmapFactory.decodeStream(istr, null,
							options);
					if (bitmap == null) {
						// Returns early when decoding fails, leaving the review layout with no new
						// image and the second stamp unset.
						return;
					}
					istr.close();
					int real_h = options.outHeight;
					int real_w = options.outWidth;
					logs += " getbitmp PicWidth =" + PicWidth
							+ ", PreviewWidth=" + PreviewWidth
							+ ", inSampleSize=" + inSampleSize + ",real_w="
							+ real_w + ",real_h=" + real_h + ",bottom_height="
							+ bottom_height + ",img_want_h=" + img_want_h
							+ "\n";
					Matrix m = new Matrix();
					// Mirrors horizontally, then rotates 90 degrees.
					m.setScale(-1, 1);
					m.postRotate(90f);
					// Divides in float, so PicWidth 1000 with inSampleSize 3 gives 333.33 where
					// getbitmp's integer division gives 333.
					float s = PicWidth / (inSampleSize * 1.0f) / (pheight);
					// 由于预览图大小跟图片大小不一致，故需叠加比例重新计算，一些机型可能因过大而取值为负
					int last_h, last_heigh;
					// The band here starts at the scaled bottom-bar height, where the back-camera
					// path uses the top-bar height.
					last_h = bottom_height;
					last_heigh = img_want_h;
					if (s != 1) {
						last_h = (int) (last_h * s);
						last_heigh = (int) (last_heigh * s);
					}

					if ((last_h + last_heigh) > real_w) {
						float s2 = real_w * 1f / pheight;
						last_h = (int) (last_h * s2);
						last_heigh = (int) (last_heigh * s2);
					}
					if ((last_h + last_heigh) > real_w) {
						throw new IllegalArgumentException("dw =" + last_h
								+ ", w= " + last_heigh + ",real_w=" + real_w);
					}
					// Crops the band across the full height and applies the mirror and rotation in
					// one step.
					Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, last_h, 0,
							last_heigh, real_h, m, false);
					shootimage.setImageBitmap(rotaBitmap);
					bitmap.recycle();

				}
				// Fills the stamp shown over the captured photo with the values computed in
				// onCreate.
				qd_time2.setText(time_hour);
				qd_year2.setText(time_year + "星期" + mWay);
				qd_name2.setText(nickname);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Chosen camera sizes, in the camera's landscape orientation; initCamera resets them, and 0
	 * means no size was found.
	 */
	private int PreviewWidth = 0, PreviewHeight = 0, PicWidth = 0,
			PicHeight = 0;
	boolean isEqual = false;
	float margin = 10f;
	int index = 0;

	/**
	 * Pixel size of shootfralayout; 0 until it has been laid out.
	 */
	private int img_want_w, img_want_h;

	/**
	 * The camera is opened here. The preview starts here when the surface is still valid,
	 * otherwise from surfaceCreated, and that needs both a camera and a holder.
	 */
	protected void onResume() {
		super.onResume();
		// Opens a camera only when none is held; onPause and surfaceDestroyed null the field, so
		// returning to the screen reopens it.
		if (camera == null) {
			camera = getCamera();
			// Camera.open() opens the first back-facing camera, so the position goes back to 0.
			cameraPosition = 0;
			if (mHolder != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
				setStartPreview(camera, mHolder);
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// Releasing on pause frees the camera while the screen is not in front.
		releaseCamera();
	}

	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	/**
	 * Stores the opened camera in the field and also returns it; any failure leaves null, and
	 * setStartPreview then shows a toast and finishes.
	 */
	private Camera getCamera() {
		try {
			camera = Camera.open();
			Camera.Parameters model = camera.getParameters();
			camera.setParameters(model);
		} catch (Exception e) {
			camera = null;
			e.printStackTrace();
		}
		return camera;
	}

	/**
	 * Chooses preview and picture sizes matching the portrait shooting area, resizes the surface
	 * when no preview ratio fits, applies focus and format, and starts the preview.
	 */
	private void initCamera() {
		{// 重置数据
			// Clears sizes left from an earlier camera so every fallback below starts from zero.
			PicWidth = 0;
			PicHeight = 0;
			PreviewWidth = 0;
			PreviewHeight = 0;
		}
		// Camera sizes are landscape, so a size's width is compared with this layout's height and
		// its height with its width.
		int pwidth = takephotolayout.getWidth();
		pheight = takephotolayout.getHeight();
		if (img_want_w == 0) {
			img_want_w = shootfralayout.getWidth();
			img_want_h = shootfralayout.getHeight();
		}

		if (img_want_w == 0 || img_want_h == 0) {

			// If the frame is still unmeasured, it is read again after 200 ms; this call continues
			// with zeros.
			shootfralayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					img_want_w = shootfralayout.getWidth();
					img_want_h = shootfralayout.getHeight();
				}
			}, 200);

		}

		logs = "----initCamera  pwidth =" + pwidth + ", pheight =" + pheight
				+ ",img_want_w=" + img_want_w + ", img_want_h=" + img_want_h
				+ " -- previewsize :";

		// The bars are measured only while either height is unknown.
		if (top_height == 0 || bottom_height == 0) {
			top_height = top_layout.getHeight();
			bottom_height = bottom_layout.getHeight();
		}

		if (top_height == 0)
			top_height = BaseUtil.dip2px(mContext, 35);
		if (bottom_height == 0)
			bottom_height = BaseUtil.dip2px(mContext, 80);
		Camera.Parameters params = this.camera.getParameters();

		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		for (Camera.Size pre : sizes) {

			logs += " pre.width =" + pre.width + ", pre.height=" + pre.height;

		}
		logs += "--- picsize :";

		for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator
				.hasNext();) {
			Camera.Size size = iterator.next();
			// An exact match to the shooting area wins.
			if (pheight == size.width && pwidth == size.height) {
				PreviewWidth = size.width;
				PreviewHeight = size.height;
				break;
			}
		}

		// Portrait width/height of the area, e.g. 1080x1920 gives 0.5625, which matches a
		// 1920x1080 size exactly.
		float shootW = ((float) pwidth) / pheight;
		if (PreviewWidth == 0) {

			for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator
					.hasNext();) {
				Camera.Size size = iterator.next();

				float t = abs(size.height / (float) size.width,
						shootW);

				// 在选择拍摄大小时，应该选择最接近等于UI大小的比例
				if (t < 0.02) {// 误差小于2%的尺寸中选择最大的
					if (size.width > PreviewWidth) {
						PreviewWidth = size.width;
						PreviewHeight = size.height;
					}
				}
			}
		}
		boolean isOverflow = false;
		// 精度太低未取到值，换种方法取值
		if (PreviewWidth == 0) {
			// Marks that the preview ratio differs from the frame, so the surface is resized
			// below.
			isOverflow = true;
			float offset = 1.0f;
			// Skips sizes under half the area on either side; offset starts at 1.0, so a ratio
			// difference of 1 or more is never picked here.
			int halfmaxpwidth = pheight / 2;
			int halfmaxpheight = pwidth / 2;

			for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator
					.hasNext();) {
				Camera.Size size = iterator.next();
				if (size.width < halfmaxpwidth
						|| size.height < halfmaxpheight) {
					continue;
				}
				float t = abs(size.height / (float) size.width,
						shootW);
				if (t < offset) {
					offset = t;
					PreviewWidth = size.width;
					PreviewHeight = size.height;
				} else if (t == offset) {
					// 数值相同时取大数
					if (size.width > PreviewWidth) {
						PreviewWidth = size.width;
						PreviewHeight = size.height;
					}
				}

			}
		}
		// 仍未取到值时取最大尺寸
		if (PreviewWidth == 0) {

			// Last resort takes the widest supported size.
			for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator
					.hasNext();) {
				Camera.Size size = iterator.next();
				if (PreviewWidth == 0) {
					PreviewWidth = size.width;
					PreviewHeight = size.height;
				} else if (size.width > PreviewWidth) {
					PreviewWidth = size.width;
					PreviewHeight = size.height;
				}
			}

		}
		// Example: frame 1080x1440, preview 1920x1080 gives realwidth 1440, 240 extra per side,
		// rat 1; the surface gets height 1920 and its top margin drops by 240 px so the middle
		// band sits under the frame.
		if (isOverflow) {
			// 预览尺寸比例与UI不一致，调整预览控件的大小和位置
			float realwidth = img_want_h * 1f / img_want_w * PreviewHeight;// h/w=h1/w1
			float diff_width_half = (PreviewWidth - realwidth) / 2;// 收窄镜头(如有),相对预览尺寸
			float rat = img_want_w * 1f / PreviewHeight;// UI宽缩放至预览高的比例
			int margiTop = BaseUtil.dip2px(mappContext, 35) - (int) (diff_width_half * rat);

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) suface
					.getLayoutParams();

			layoutParams.topMargin = margiTop;
			layoutParams.width = img_want_w;
			layoutParams.height = (int) (PreviewWidth * rat);
			layoutParams.gravity = Gravity.TOP;
			suface.setLayoutParams(layoutParams);

		}

		// 拍摄比例/////////////////////////////////////////////////////////////////
		shootW = PreviewHeight * 1.f / PreviewWidth;
		// The picture ratio is now matched to the chosen preview, not to the UI.
		boolean f = false;
		List<Camera.Size> pics = params.getSupportedPictureSizes();

		for (Iterator<Camera.Size> iterator = pics.iterator(); iterator
				.hasNext();) {
			Camera.Size size = iterator.next();
			logs += " pic.width =" + size.width + ", pic.height="
					+ size.height;
		}

		// 相等时选择相等，否则做以下匹配
		for (Iterator<Camera.Size> iterator = pics.iterator(); iterator
				.hasNext();) {
			Camera.Size size = iterator.next();
			// First choice is a picture size equal to the shooting area.
			if (pheight == size.width && pwidth == size.height) {
				f = true;
				PicWidth = size.width;
				PicHeight = size.height;
				break;
			}
		}
		// 与预览尺寸相同
		if (!f) {
			for (Iterator<Camera.Size> iterator = pics.iterator(); iterator
					.hasNext();) {
				Camera.Size size = iterator.next();
				// Next choice is a picture size equal to the preview size.
				boolean isB = PreviewWidth == size.width
						&& PreviewHeight == size.height;
				if (isB) {
					f = true;
					PicWidth = size.width;
					PicHeight = size.height;
					break;
				}
			}
		}

		// Minimum acceptable picture, e.g. pheight 1920 with preview 1280x720 gives 1280x720;
		// pheight 1600 with preview 1920x1080 gives 1600 by pwidth.
		int minPW = pheight > PreviewWidth ? PreviewWidth : pheight;
		int minPH = pheight > PreviewWidth ? PreviewHeight : pwidth;
		if (!f) {
			for (Iterator<Camera.Size> iterator = pics.iterator(); iterator
					.hasNext();) {
				Camera.Size size = iterator.next();
				float t = abs(size.height / (float) size.width,
						shootW);
				if (size.width < minPW || size.height < minPH)
					continue;
				// Within 0.02 of the preview ratio and at least the minimum, the smallest width is
				// kept.
				if (t < 0.02) {
					if (PicWidth == 0) {
						PicWidth = size.width;
						PicHeight = size.height;
					} else if (size.width < PicWidth) {
						PicWidth = size.width;
						PicHeight = size.height;
					}
				}
			}
		}

		// 误差2%内未取到值时放宽至3%
		if (PicWidth == 0) {
			// Same search widened to 0.03.
			for (Iterator<Camera.Size> iterator = pics.iterator(); iterator
					.hasNext();) {
				Camera.Size size = iterator.next();
				float t = abs(size.height / (float) size.width,
						shootW);
				if (size.width < minPW || size.height < minPH)
					continue;
				if (t < 0.03) {
					if (PicWidth == 0) {
						PicWidth = size.width;
						PicHeight = size.height;
					} else if (size.width < PicWidth) {
						PicWidth = size.width;
						PicHeight = size.height;
					}
				}
			}
		}

		logs += "set PreviewWidth =" + PreviewWidth + ", PreviewHeight="
				+ PreviewHeight + ",PicWidth=" + PicWidth + ",PicHeight="
				+ PicHeight;
		// Sizes are applied only when a preview size was found.
		if (PreviewWidth > 0) {
			params.setPreviewSize(PreviewWidth, PreviewHeight);
			params.setPictureSize(PicWidth, PicHeight);
		}
		// 自动聚焦模式
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.size() > 0) {
			boolean supportContinuousPicture = false;
			for (Iterator<String> i = focusModes.iterator(); i.hasNext();) {
				String mode = i.next();
				// "continuous-picture" is the value of FOCUS_MODE_CONTINUOUS_PICTURE.
				if (mode.equals("continuous-picture")) {
					supportContinuousPicture = true;
					break;
				}
			}
			if (supportContinuousPicture) {

				params.setFocusMode("continuous-picture");
				logs += " focusmode = FOCUS_MODE_CONTINUOUS_PICTURE";
			}
		}
		// 设置图片格式
		params.setPictureFormat(ImageFormat.JPEG);
		setCameraParamenters(params, sizes, pics);
		// 开启预览
		camera.startPreview();
		// 旋转90, portrait
		camera.setDisplayOrientation(90);
		// 取消自动对焦
		camera.cancelAutoFocus();

	}

	/**
	 * Absolute difference of two floats, used for ratio distances.
	 */
	private float abs(float d1, float d2) {

		return d1 > d2 ? d1 - d2 : d2 - d1;
	}

	/**
	 * Applies the parameters; if the camera rejects them, it retries with the last entry of each
	 * size list and records the error in logs. A second failure is not caught here.
	 */
	private void setCameraParamenters(Camera.Parameters parameters,
			List<Size> sizes, List<Size> pics) {

		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {

			// Which sizes come last depends on the order the camera reports.
			PreviewWidth = sizes.get(sizes.size() - 1).width;
			PreviewHeight = sizes.get(sizes.size() - 1).height;
			PicWidth = pics.get(pics.size() - 1).width;
			PicHeight = pics.get(pics.size() - 1).height;
			parameters.setPreviewSize(PreviewWidth, PreviewHeight);
			parameters.setPictureSize(PicWidth, PicHeight);// 设定照片大小
			camera.setParameters(parameters);
			logs += ", Exception e = " + e;
		}
	}

	/**
	 * 开始预览
	 */
	private void setStartPreview(Camera camera, SurfaceHolder mHolder) {
		try {
			// A missing camera or holder shows a toast and closes the screen.
			if (camera == null) {
				ToastUtils.showLongToastRes(mContext, R.string.disable_camera);
				finish();
			} else if (mHolder == null) {
				ToastUtils.showLongToastRes(mContext, R.string.disable_camera);
				finish();
			} else {
				// The display is attached before initCamera, which starts the preview; an
				// IOException here skips initCamera.
				camera.setPreviewDisplay(mHolder);
				initCamera();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放
	 */
	private void releaseCamera() {
		// The null check lets onPause, onDestroy and surfaceDestroyed all call this in any order.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts the preview with the stored camera and holder once the surface exists.
		setStartPreview(camera, mHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (null == camera) {
			return;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 释放
		releaseCamera();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void getExras() {
		// A missing extra leaves nickname null, which the stamps show as empty text.
		nickname = mIntent.getStringExtra("nickName");

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	/**
	 * Ensures the temp directory exists and returns a fixed file name inside it, so each capture
	 * overwrites the last.
	 */
	private String getTempFile_time(Context context) {
		String path = FileUtil.getTempFileDir(context);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
			Log.d(TAG, "Created directory");
		}
		return path + "temp" + ".jpeg";
	}
}
