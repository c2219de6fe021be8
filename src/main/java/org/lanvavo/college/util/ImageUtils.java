/*
 * Decodes, downsamples, rotates, rounds and tiles bitmaps, and writes resized copies to JPEG
 * files. The decode paths share one sequence. First a bounds-only pass fills outWidth and
 * outHeight. Then calculateInSampleSize turns those into a sample factor and a second pass decodes
 * at that factor. Finally readPictureDegree and rotaingImageView undo the EXIF rotation. When
 * writing fails, the file-returning methods give back the input path instead of a new one.
 */
package org.lanvavo.college.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 
 * Image 工具类
 * 
 */
public class ImageUtils {

	/** 图片允许的最大宽度 */
	public static final int SCALE_IMAGE_WIDTH = 640;

	/** 图片允许的最大高度 */
	public static final int SCALE_IMAGE_HEIGHT = 960;

	/**
	 * @Description 获取带有圆角的位图
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The default corner radius is 6 pixels.
		return getRoundedCornerBitmap(bitmap, 6);
	}

	/**
	 * @Description 获取带有圆角的位图
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// 输出图片的大小、底色。
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// 定义绘制图片的画笔
		Paint paint = new Paint();

		// 定义绘制区域矩形
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		// Clears the output to fully transparent, so the area outside the rounded rectangle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// The mask colour never shows; only its alpha matters for the SRC_IN draw that follows.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// Under SRC_IN the next draw keeps source pixels only where the rounded mask has alpha, so
		// the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * @Description:获取视频第一帧缩略图
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		Bitmap bitmap = null;
		// kind picks the platform thumbnail size class. The frame is then cropped and scaled to
		// exactly width by height, and OPTIONS_RECYCLE_INPUT frees the intermediate frame.
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * 从指定路径取出位图
	 */
	public static Bitmap decodeScaleImage(String imagePath, int reqWidth,
			int reqHeight) {
		// 获取图片参数
		BitmapFactory.Options options = getBitmapOptions(imagePath);

		// The options hold only bounds at this point; the factor derived from them makes the real
		// decode load fewer pixels.
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// This must be reset, or decodeFile would again return only bounds and no pixels.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 处理图片旋转
		int readPictureDegree = readPictureDegree(imagePath);
		// Rotation by a non-zero angle produces a new bitmap, so the unrotated one is recycled and
		// replaced.
		if (bitmap != null && readPictureDegree != 0) {
			Bitmap rotaingImageView = rotaingImageView(readPictureDegree,
					bitmap);
			bitmap.recycle();
			bitmap = rotaingImageView;
		}
		return bitmap;
	}

	/**
	 * 从资源中按要求尺寸解码位图
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            资源
	 * @param reqWidth
	 *            宽
	 * @param reqHeight
	 *            高
	 * @return Bitmap
	 */
	public static Bitmap decodeScaleImage(Context context, int resId,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId,
				options);
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image already
	 * fits. For example, 3000x4000 against 1080x1920 gives round(2.08) = 2 for height and
	 * round(2.78) = 3 for width, so the result is 2. A ratio below 1.5 rounds to 1, which means no
	 * downsampling.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// 原始图片宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 取较小的宽高缩放比作为 inSampleSize
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * 创建临时文件
	 */
	public static String getThumbnailImage(String imagePath, int reqWidth) {
		// A square bound of reqWidth by reqWidth is used to choose the sample size.
		Bitmap bitmap = decodeScaleImage(imagePath, reqWidth, reqWidth);
		// 创建临时文件
		String path = "";
		try {
			// The file goes into the default temporary directory at JPEG quality 60.
			File scaleFile = File.createTempFile("image", ".jpg");
			FileOutputStream out = new FileOutputStream(scaleFile); // 以写数据的方式打开目标文件
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.close();

			path = scaleFile.getAbsolutePath();

		} catch (Exception e) {
			// Any failure, including compress on a null bitmap from a failed decode, falls back to
			// the original path.
			e.printStackTrace();
			path = imagePath;
		}
		return path;
	}

	/**
	 * 获取合适阔高的图片，已经做旋转处理，需要对原图片处理后
	 */
	public static String getScaledImage(Context context, String imagePath) {
		String newUrl = imagePath;

		File file = new File(imagePath);
		if (file.exists()) {
			// Missing files, and files of 100 KB or less, come back unchanged as the same path.
			long fileSize = file.length();

			// 图片超过100K进行转换
			if (fileSize > 100 * 1024) {
				BitmapFactory.Options bounds = getBitmapOptions(imagePath);
				int height = bounds.outHeight;
				int width = bounds.outWidth;
				int sampleSize = 0;
				// Tall strips (over 2000 px high and more than three times as high as wide) are
				// sampled by file size rather than pixel size. A 1 MB strip gives round(1048576 /
				// 204800) = 5. height / width is integer division, so a 7000x2000 image gives 3
				// and does not count as a strip.
				if (height / width > 3 && height > 2000) {
					// 文件小于200K，直接从原路径读取，不做处理
					// 这里可能导致一次性加载的图片比较大，导致OOM
					if (fileSize <= 200 * 1024)
						return imagePath;

					// 按文件大小计算缩放比例
					sampleSize = Math.round(fileSize / (200.0F * 1024));
				}
				// Zero means the strip branch set nothing, so the usual 1080x1920 bound decides
				// the factor.
				if (sampleSize == 0) {
					sampleSize = calculateInSampleSize(bounds, 1080, 1920);
				}
				bounds.inSampleSize = sampleSize;
				bounds.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bounds);
				// 处理能不能旋转
				int readPictureDegree = readPictureDegree(imagePath);
				// When a rotation happens, the rotated copy is saved and the decoded bitmap is
				// recycled first.
				if (bitmap != null && readPictureDegree != 0) {
					Bitmap rotaingImageView = rotaingImageView(
							readPictureDegree, bitmap);
					bitmap.recycle();
					newUrl = saveScaledImage(context, rotaingImageView,
							imagePath);
				} else {
					newUrl = saveScaledImage(context, bitmap, imagePath);
				}
			}
		}
		return newUrl;
	}

	/**
	 * 保存处理过的图片
	 */
	public static String saveScaledImage(Context context, Bitmap bitmap,
			String imagePath) {
		String path = "";
		try {
			// Each call gets a new unique name in the app files directory at quality 100. Repeated
			// calls therefore leave earlier copies in place.
			File scaleFile = File.createTempFile("image", ".jpg",
					context.getFilesDir());
			FileOutputStream out = new FileOutputStream(scaleFile); // 以写数据的方式打开目标文件

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			path = scaleFile.getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();
			path = imagePath;
		}
		return path;
	}

	/**
	 * 获取合适阔高的图片
	 */
	public static String getScaledImage(Context context, String imagePath,
			int numPosition) {
		File file = new File(imagePath);
		if (file.exists()) {
			long fileSize = file.length();

			// 图片超过100K进行转换
			if (fileSize > 100 * 1024) {
				// The decode is bounded by 640x960.
				Bitmap bitmap = decodeScaleImage(imagePath, SCALE_IMAGE_WIDTH,
						SCALE_IMAGE_HEIGHT);
				try {
					// The name depends only on numPosition, so a later call with the same position
					// overwrites the earlier copy in the external cache directory.
					File tfile = new File(context.getExternalCacheDir(),
							"eaemobTemp" + numPosition + ".jpg");

					FileOutputStream out = new FileOutputStream(tfile); // 以写数据的方式打开目标文件
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
					out.close();

					return tfile.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					return imagePath;
				}
			}
		}

		return imagePath;
	}

	/**
	 * 将多张图片拼成宫格图（最多 4 张为 2x2，否则 3x3）
	 */
	public static Bitmap mergeImages(int width, int height,
			List<Bitmap> bitmaps) {

		Bitmap mergeImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mergeImage);
		canvas.drawColor(Color.LTGRAY);

		int counts = 2;
		// Up to 4 images fill a 2x2 grid and more fill a 3x3 grid, so at most 9 are drawn.
		if (bitmaps.size() <= 4) {
			counts = 2;
		} else {
			counts = 3;
		}

		// Cells are square and sized from the width alone. The 4 px taken off leaves a 2 px
		// margin, and cells sit 1 px apart. For example, width 200 with 2 columns gives 98 px
		// cells at x = 2 and x = 101. height only sizes the canvas.
		int scaled_width = (width - 4) / counts;
		int scaled_height = scaled_width;

		int index = 0;
		for (int i = 0; i < counts; i++) {
			for (int j = 0; j < counts; j++) {
				// 缩放到格子大小
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(
						bitmaps.get(index), scaled_width, scaled_height, true);

				Bitmap roundedCornerBitmap = ImageUtils
						.getRoundedCornerBitmap(scaledBitmap, 2);

				scaledBitmap.recycle();

				canvas.drawBitmap(roundedCornerBitmap, j * scaled_width + j + 2,
						i * scaled_height + i + 2, null);
				roundedCornerBitmap.recycle();
				index++;
				// Drawing stops once every bitmap is placed, so the remaining cells stay light
				// gray.
				if (index == bitmaps.size()) {
					return mergeImage;
				}
			}
		}
		return mergeImage;
	}

	/**
	 * 读取图片文件旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags map to an angle. Mirrored orientations and a
			// missing tag give 0, and an unreadable file is logged and also gives 0.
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

	/**
	 * 旋转变换
	 * 
	 * @param angle
	 *            被旋转角度
	 * @param bitmap
	 *            图片对象
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// For a 90 or 270 degree turn, the bitmap built with this matrix has its width and height
		// swapped.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * The returned options still have inJustDecodeBounds set, so callers must clear it before a
	 * real decode, as decodeScaleImage and getScaledImage do.
	 */
	public static BitmapFactory.Options getBitmapOptions(String imagePath) {
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bounds);
		return bounds;
	}
}
