package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

/** The scanning library's other name for the QR encoder: see QRCodeEncoder. */
public class QrCodeEncoder {
	public static Bitmap createQrCode(String content, int size, int border) throws WriterException {
		return QRCodeEncoder.createBitmap(content, size, border);
	}
}
