package com.raldero.ucha.decode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raldero.ucha.camera.RGBLuminanceSource;
import com.raldero.ucha.listener.OnDecodeSuccess;

public class PictureDecoder {

	/**
	 * Returns true only when a result was decoded and handed to onDecodeSuccess. If the luminance
	 * source cannot be built, it returns false without calling it.
	 */
	public static boolean decode(Bitmap lastImage, OnDecodeSuccess onDecodeSuccess) {
		RGBLuminanceSource source;

		try {
			source = new RGBLuminanceSource(lastImage);
		} catch (Exception e) {
			return false;
		}
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

		MultiFormatReader multiFormatReader = new MultiFormatReader();

		// A NotFoundException only means no barcode was found in the
		// picture, so it is swallowed and reported as a failed decode.
		try {
			Result rawResult = multiFormatReader.decode(bitmap);
			if (rawResult != null) {
				onDecodeSuccess.handleDecode(rawResult);
				return true;
			}
		} catch (NotFoundException re) {
			// continue
		} finally {
			// Runs on the success path and the not-found path alike.
			multiFormatReader.reset();
		}

		return false;

	}

}
