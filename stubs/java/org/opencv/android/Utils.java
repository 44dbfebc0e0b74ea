/*
 * Stand-in for org.opencv.android.Utils of OpenCV's Android build, whose converters are natives
 * that only the Android libraries hold. It converts between a Bitmap and a Mat in Java, with the
 * same contract: bitmapToMat gives a CV_8UC4 Mat of the bitmap's size in RGBA order, and
 * matToBitmap takes a CV_8UC1, CV_8UC3 or CV_8UC4 Mat of the bitmap's size.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		byte[] data = new byte[pixels.length * 4];

		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			data[i * 4] = (byte) (color >> 16);
			data[i * 4 + 1] = (byte) (color >> 8);
			data[i * 4 + 2] = (byte) color;
			data[i * 4 + 3] = (byte) (color >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, data);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int channels = mat.channels();

		if (mat.dims() != 2 || mat.rows() != height || mat.cols() != width || mat.depth() != CvType.CV_8U
				|| (channels != 1 && channels != 3 && channels != 4)) {
			throw new CvException("matToBitmap: Mat " + mat + " does not fit a " + width + "x" + height + " bitmap");
		}

		byte[] data = new byte[width * height * channels];
		int[] pixels = new int[width * height];

		mat.get(0, 0, data);
		for (int i = 0; i < pixels.length; i++) {
			int p = i * channels;
			int r = data[p] & 0xff;
			int g = channels == 1 ? r : data[p + 1] & 0xff;
			int b = channels == 1 ? r : data[p + 2] & 0xff;
			int a = channels == 4 ? data[p + 3] & 0xff : 0xff;
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
