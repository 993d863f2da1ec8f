package com.obbebex.android.hermione.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Applies a 3x3 kernel per channel: value = sum / Factor + Offset, clamped to 0..255. Example: all
 * ones with Factor 9 and Offset 0 gives a box blur.
 */
public class ConvolutionMatrix {
	// various image effects can be achieved by applying
	// convolution filters
	// by adjusting the values in the Matrix, effects can be created
	// define a size for the filter
	public static final int SIZE = 3;

	// store the convolution kernel locally
	public double[][] Matrix;
	public double Factor = 1;
	public double Offset = 1;

	/**
	 * size must be at least 3, because every method indexes the kernel up to SIZE.
	 */
	public ConvolutionMatrix(int size) {
		Matrix = new double[size][size];
	}

	public void setAll(double value) {
		for (int x = 0; x < SIZE; ++x) {
			for (int y = 0; y < SIZE; ++y) {
				Matrix[x][y] = value;
			}
		}
	}

	// take a copy of the provided Matrix and apply it to this instances Matrix
	public void applyConfig(double[][] config) {
		for (int x = 0; x < SIZE; ++x) {
			for (int y = 0; y < SIZE; ++y) {
				Matrix[x][y] = config[x][y];
			}
		}
	}

	/**
	 * The one-pixel border of the result keeps createBitmap's initial contents, and images
	 * narrower or shorter than 3 get no computed pixels. Alpha is taken from the centre pixel
	 * unchanged.
	 */
	public static Bitmap computeConvolution3x3(Bitmap src,
			ConvolutionMatrix matrix) {
		int A, R, G, B;
		int sumR, sumG, sumB;
		int[][] pixels = new int[SIZE][SIZE];

		Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());

		for (int y = 0; y < src.getHeight() - 2; ++y) {
			for (int x = 0; x < src.getWidth() - 2; ++x) {

				// get pixel matrix
				for (int i = 0; i < SIZE; ++i) {
					for (int j = 0; j < SIZE; ++j) {
						// pixels and Matrix are indexed [column][row], so Matrix[i][j] weights the
						// pixel at x + i, y + j.
						pixels[i][j] = src.getPixel(x + i, y + j);
					}
				}

				// get alpha of center pixel
				A = Color.alpha(pixels[1][1]);

				// init color sum
				sumR = sumG = sumB = 0;

				// get sum of RGB on matrix
				for (int i = 0; i < SIZE; ++i) {
					for (int j = 0; j < SIZE; ++j) {
						// Compound assignment to an int truncates after every term, so fractional
						// products are dropped one at a time.
						sumR += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
						sumG += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
						sumB += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
					}
				}

				// get final Red
				R = (int) (sumR / matrix.Factor + matrix.Offset);
				if (R < 0) {
					R = 0;
				} else if (R > 255) {
					R = 255;
				}

				// get final Green
				G = (int) (sumG / matrix.Factor + matrix.Offset);
				if (G < 0) {
					G = 0;
				} else if (G > 255) {
					G = 255;
				}

				// get final Blue
				B = (int) (sumB / matrix.Factor + matrix.Offset);
				if (B < 0) {
					B = 0;
				} else if (B > 255) {
					B = 255;
				}

				// apply new pixel
				bmOut.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
			}
		}

		// return final image
		return bmOut;
	}
}
