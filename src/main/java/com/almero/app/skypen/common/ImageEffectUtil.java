package com.almero.app.skypen.common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Image effects of the editor's effect popup, done on the bitmap's pixels. The effect numbers are
 * the positions in the popup's grid.
 */
public class ImageEffectUtil {

	private static final int EFFECT_GRAY			= 0;
	private static final int EFFECT_SEPIA		= 1;
	private static final int EFFECT_NEGATIVE		= 2;
	private static final int EFFECT_POSTERIZE	= 3;
	private static final int EFFECT_BLUR			= 4;
	private static final int EFFECT_SHARPEN		= 5;
	private static final int EFFECT_EMBOSS		= 6;
	private static final int EFFECT_SKETCH		= 7;
	private static final int EFFECT_MOSAIC		= 8;

	private static final int[] BLUR_KERNEL		= { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
	private static final int[] SHARPEN_KERNEL	= { 0, -1, 0, -1, 5, -1, 0, -1, 0 };
	private static final int[] EMBOSS_KERNEL	= { -2, -1, 0, -1, 0, 1, 0, 1, 2 };
	private static final int[] EDGE_KERNEL		= { -1, -1, -1, -1, 8, -1, -1, -1, -1 };

	/**
	 * Returns a new ARGB_8888 bitmap with the effect applied. The source is left as it is, and its
	 * alpha is kept.
	 */
	public static Bitmap getImageEffect(Bitmap src, int effect) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		switch (effect) {
		case EFFECT_GRAY:
		case EFFECT_SEPIA:
		case EFFECT_NEGATIVE:
		case EFFECT_POSTERIZE:
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = colorEffect(pixels[i], effect);
			}
			break;
		case EFFECT_BLUR:
			pixels = convolve(pixels, w, h, BLUR_KERNEL, 16, 0);
			break;
		case EFFECT_SHARPEN:
			pixels = convolve(pixels, w, h, SHARPEN_KERNEL, 1, 0);
			break;
		case EFFECT_EMBOSS:
			pixels = convolve(pixels, w, h, EMBOSS_KERNEL, 1, 128);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = colorEffect(pixels[i], EFFECT_GRAY);
			}
			break;
		case EFFECT_SKETCH:
			// Dark strokes on white: the gray image's edges, inverted.
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = colorEffect(pixels[i], EFFECT_GRAY);
			}
			pixels = convolve(pixels, w, h, EDGE_KERNEL, 1, 0);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = colorEffect(pixels[i], EFFECT_NEGATIVE);
			}
			break;
		case EFFECT_MOSAIC:
			mosaic(pixels, w, h, Math.max(2, Math.max(w, h) / 24));
			break;
		}

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static int colorEffect(int color, int effect) {
		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		switch (effect) {
		case EFFECT_GRAY:
			r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
			break;
		case EFFECT_SEPIA:
			int sr = (r * 393 + g * 769 + b * 189) / 1000;
			int sg = (r * 349 + g * 686 + b * 168) / 1000;
			int sb = (r * 272 + g * 534 + b * 131) / 1000;
			r = Math.min(255, sr);
			g = Math.min(255, sg);
			b = Math.min(255, sb);
			break;
		case EFFECT_NEGATIVE:
			r = 255 - r;
			g = 255 - g;
			b = 255 - b;
			break;
		case EFFECT_POSTERIZE:
			// Four levels a channel.
			r = (r / 64) * 85;
			g = (g / 64) * 85;
			b = (b / 64) * 85;
			break;
		}
		return Color.argb(a, r, g, b);
	}

	/**
	 * 3x3 convolution of each colour channel. Edge pixels use their nearest neighbours inside the
	 * image; alpha is kept.
	 */
	private static int[] convolve(int[] src, int w, int h, int[] kernel, int div, int offset) {
		int[] dst = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					int sx = Math.min(w - 1, Math.max(0, x + k % 3 - 1));
					int sy = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
					int c = src[sy * w + sx];
					r += Color.red(c) * kernel[k];
					g += Color.green(c) * kernel[k];
					b += Color.blue(c) * kernel[k];
				}
				dst[y * w + x] = Color.argb(Color.alpha(src[y * w + x]), clamp(r / div + offset),
						clamp(g / div + offset), clamp(b / div + offset));
			}
		}
		return dst;
	}

	/**
	 * Fills each block of size x size pixels with the colour of its top left pixel.
	 */
	private static void mosaic(int[] pixels, int w, int h, int size) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = pixels[(y - y % size) * w + (x - x % size)];
			}
		}
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
