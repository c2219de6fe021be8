/*
 * Runs a QR scan screen. Once the preview surface exists, initCamera opens the camera driver and
 * creates a CaptureActivityHandler, whose results come back through handleDecode; onPause stops
 * the handler and closes the camera. The title bar's right button opens a picture picker instead,
 * and prasePhoto decodes the chosen picture with a ZXing QRCodeReader. While scanPhoto is set, no
 * camera handler is created until the no-result dialog is dismissed. handleDecode beeps and
 * vibrates, then shows a confirm dialog for matching site links or hands the text to
 * QrCodeResultActivity; dlg holds whichever dialog was shown last.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.photopicker.activity.PictureSelActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.util.PermissionPageUtils;

import xtom.frame.http.HttpRequest;

/**
 * Opens the camera to scan QR codes and draws a viewfinder to help the user
 * place the code. A QR code can also be read from a photo picked from the album.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Null while camera decoding is stopped: onPause clears it, and initCamera leaves it unset
	 * during an album scan; initCamera, restartcap and doWhenScanPhotoDone create it.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, so onResume either opens the camera at once or
	 * waits for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Passed to every new CaptureActivityHandler; onResume and the album path reset it and
	 * characterSet to null.
	 */
	private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Turned off in onResume when the ringer is silent or on vibrate.
	 */
	private boolean playBeep;
	/**
	 * Player volume for both channels, a tenth of full scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private ImageButton leftbtn;
	private Button rightbtn;
	private TextView title;

	private TextView myqrcode;
	private LinearLayout txtlay;

	private AlertDialog dlg;
	
	/**
	 * Set while an album picture is being decoded; while true, initCamera only restarts the
	 * preview and builds no handler.
	 */
	private boolean scanPhoto = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captrueqrcode);

		// Must run before onResume or surfaceCreated reach CameraManager.get().
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		leftbtn = (ImageButton) findViewById(R.id.button_title_left);
		rightbtn = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the picker for a single picture; the answer returns to onActivityResult under
		// request code 300.
		rightbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mappContext,PictureSelActivity.class);
				intent.putExtra("maxselnum",1);
				startActivityForResult(intent,300);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			}
		});
		

		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setTextAppearance(this, android.R.style.TextAppearance);

		rightbtn.setTextColor(getResources().getColor(R.color.gray66));
		rightbtn.setTextSize(15);
		rightbtn.setText(R.string.from_alume);

		title.setText(R.string.cap_qrcode2);
		title.setTextColor(getResources().getColor(R.color.gray33));
		title.setTextSize(17);

		myqrcode = (TextView) findViewById(R.id.myqrcode);
		txtlay = (LinearLayout) findViewById(R.id.txtlay);

		// Opens the user's own QR code screen without closing the scanner.
		myqrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyErweimaActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that survived the pause is used at once; otherwise surfaceCreated opens the
		// camera when the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Only the beep depends on the ringer mode; vibration stays on in every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	/**
	 * Puts the text layout 5 dp below the framing rectangle's bottom; with density 3 and a frame
	 * bottom at 900 px the top margin becomes 915 px.
	 */
	private void settxtlaypostion() {
		float density = getResources().getDisplayMetrics().density;
		int bottom = CameraManager.get().getFramingRect().bottom + (int) (5
				* density);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtlay
				.getLayoutParams();
		lp.setMargins(0, bottom, 0, 0);
		txtlay.setLayoutParams(lp);
		txtlay.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped before the camera driver closes, and nulling it lets
		// initCamera build a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		dlg = null;
		// Shuts down the inactivity timer made in onCreate.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Handle scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Each result resets the inactivity timer before the beep and vibration.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString = result.getText();
		String webpath0=getSysInitInfo().getsys_website_url();
		String webpath1=webpath0+"?usercode=";
		String webpath2=webpath0+"?group_code=";
		String webpath3=webpath0+"?code=";

		boolean isnoweb = (resultString.startsWith(webpath3) && !resultString.startsWith(webpath1) && !resultString.startsWith(webpath2) && resultString.startsWith("http://"))? false : true;
		if (isnoweb) {
			Intent intent = new Intent(mappContext,QrCodeResultActivity.class);
			intent.putExtra("qrcodestr",resultString);
			startActivity(intent);
			finish();

		} else if (resultString.startsWith("http://")) {
			webdialog(resultString);
		}
		// The activity stays open while the web dialog is shown, so the user can confirm or cancel.

	}
	/**
	 * Text of the last decoded result, written by handleDecode.
	 */
	String resultString;
	/**
	 * when scan web url ,it will create dialog , user can choose to cancel or not to open the url
	 * @param webpath
     */
	protected void webdialog(final String webpath) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my3);
		final TextView title = (TextView) window.findViewById(R.id.title);
		TextView txtmsg = (TextView) window.findViewById(R.id.msg);
		title.setText("是否打开链接");
		txtmsg.setText(webpath);
		TextView canceltxt = (TextView) window.findViewById(R.id.cancel);
		canceltxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling keeps the scanner open and restarts camera decoding.
				dlg.dismiss();
				restartcap();
			}
		});

		TextView oktxt = (TextView) window.findViewById(R.id.ok);
		oktxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming passes the link to whichever app handles ACTION_VIEW and closes the
				// scanner.
				dlg.dismiss();
				Uri uri = Uri.parse(webpath);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Builds a new decode handler with the current format and charset settings; used when the link
	 * dialog is cancelled.
	 */
	private void restartcap() {
		handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
	}

	/**
	 * Any IOException or RuntimeException from openDriver shows the permission dialog and returns
	 * without a handler, so nothing is scanned until a later open succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			showCameraPermissionDialog();
			return;
		} catch (RuntimeException e) {
			showCameraPermissionDialog();
			return;
		}
		// During an album scan only the preview restarts; a handler is built only when none exists
		// and no album scan is running.
		if (scanPhoto) {
			CameraManager.get().startPreview();
		}
		if (handler == null && !scanPhoto) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * Shows a dialog that tells the user to grant the camera permission and can jump to the
	 * permission settings page.
	 */
	private void showCameraPermissionDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		window.setGravity(Gravity.CENTER);
		TextView txtmsg = (TextView) window.findViewById(R.id.msg);
		txtmsg.setText("请在“设置-应用-盯盯-权限”中开启相机权限，以正常使用拍照、扫一扫等功能。");
		TextView canceltxt = (TextView) window.findViewById(R.id.cancel);
		canceltxt.setText("取消");
		canceltxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView oktxt = (TextView) window.findViewById(R.id.ok);
		oktxt.setText("去设置");
		oktxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before PermissionPageUtils opens the permission page.
				dlg.dismiss();
				PermissionPageUtils.getInstance(CaptureActivity.this)
						.jumpPermissionPage();
			}
		});

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps initCamera to one call per surface, since onResume may already have used
		// an existing surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated again.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Redraws the viewfinder and moves the hint text back under the framing rectangle.
	 */
	public void drawViewfinder() {
		viewfinderView.refresh();
		settxtlaypostion();
	}

	/**
	 * Prepares the beep player once: nothing happens if the beep is off or a player exists. If the
	 * raw resource fails to load, the player is dropped and playBeepSoundAndVibrate stays silent.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds after each play so the same prepared player can beep on the next result.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected boolean onKeyBack() {
		// Back closes the scanner; returning true marks the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult bsResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult bsResult) {

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 300 is handled; a cancelled pick leaves scanPhoto false and camera
		// scanning continues.
		switch (requestCode) {
			case 300: // 从相册选择照片
				if (resultCode == RESULT_OK) {
					showProgressDialogNew("正在处理...", R.anim.progress_sub);
					// Set before the 1.5 s delay, so a resume during the wait starts no camera
					// handler.
					scanPhoto = true;
					final boolean sendOrigin = data.getBooleanExtra("sendOrigin",false);
					final ArrayList<Uri> list = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
					// 延迟后处理所选图片
					title.postDelayed(new Runnable() {
						@Override
						public void run() {
							cancelProgressDialog();
							// The handler built after the photo scan gets null settings, as in
							// onResume.
							decodeFormats = null;
							characterSet = null;
							dealImages(list, sendOrigin);
						}
					},1500);

				}
				break;
		}

	}
	
	/**
	 * Clears scanPhoto and restarts camera decoding if no handler exists; runs when the no-result
	 * dialog is dismissed.
	 */
	private void doWhenScanPhotoDone(){
		scanPhoto = false;
		if (handler == null && !scanPhoto) {
			handler = new CaptureActivityHandler(this, decodeFormats,	characterSet);
		}
	}

	/**
	 * Returns on a null or empty list, otherwise decodes each picture in turn; file URIs give
	 * their path directly, others are looked up in the first row of the media store's DATA column.
	 */
	private void dealImages(List<Uri> list, boolean sendOrigin) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (Uri uri : list) {
			if (uri.getScheme().startsWith("file")) {
				prasePhoto(uri.getPath());
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				int indexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String string = cursor.getString(indexOrThrow);
				prasePhoto(string);
			}

		}

	}

	/**
	 * Decodes the picture, scaled down by powers of two until its longer side fits the screen,
	 * with UTF-8 as the character hint. The pixel array holds width times height ints of the
	 * scaled picture. If the file cannot be decoded or decoding finds nothing, the "no result"
	 * dialog is shown; otherwise the result goes through the same path as a camera scan.
	 */
	private void prasePhoto(String picturePath) {
			com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
			Hashtable<DecodeHintType, Object> hints;
			// 解码的参数
			hints = new Hashtable<>(2);
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 不为此Bitmap分配内存空间,但是可以得到一些解码边界信息即图片大小
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, options);
			options.inJustDecodeBounds = false;// 现在可以为Bitmap分配空间了
			int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			int sample = 1;
			// The sample doubles until the longer side divided by it fits the larger screen side;
			// a 4000x3000 picture with a 1920-pixel side gives 4000, 2000, then 1000, so sample is
			// 4 and the bitmap is about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
			if (bitmap == null) {
				showTransparentDialog();
				return;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);// 像素信息保存到pixels中
			// 像素bitmap转luminance
			RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = null;
			try {
				// Each ZXing decode failure is only logged, leaving result null.
				result = reader.decode(binaryBitmap, hints);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
			if (result == null) {
				showTransparentDialog();
			}else {
				// No bitmap is passed, and handleDecode does not read it.
				handleDecode(result, null);
			}
		}
	
	/**
	 * Also shown when the file cannot be decoded. Dismissing it by any means, including a tap
	 * outside or back, runs doWhenScanPhotoDone so camera scanning resumes.
	 */
	private void showTransparentDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_qr_no_result);
		window.setGravity(Gravity.CENTER);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				doWhenScanPhotoDone();
			}
		});
	}
	
}
