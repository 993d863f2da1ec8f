/*
 * Runs anisotropic diffusion smoothing on a 512 by 512 float image held in a local array. Each
 * pass measures the image's range and spread, then repeats gradient estimation, structure-tensor
 * analysis and tensor-weighted updates nb_iter times. The static parameters set the step size, the
 * edge threshold and how strongly smoothing is damped across versus along edges. The scount field
 * gives the number of passes, and each update is clamped to the minimum and maximum the pass
 * started with.
 */
package com.obbebex.android.hermione.utils;

import java.util.Date;

public class CopyOfAnisotropic_Diffusion_2D {

	/** Version */
	final static String ADTDVersion = "0.3";
	final static String ADTDDate = "2006/02/02";

	/** Parameters */
	static double dt = 20.0D;
	/**
	 * edgeheight times the standard deviation over 256, squared, gives K, the eigenvalue scale at
	 * which smoothing weakens.
	 */
	static float edgeheight = 5.0F;
	static boolean add_labels = false;
	static int nb_iter = 20;
	static int nb_smoothings = 1;
	static int save = 20;
	/**
	 * Exponents that damp smoothing along (a1) and across (a2) the edge direction; an a1 of
	 * exactly 0.5 takes a square-root shortcut.
	 */
	static float a1 = 0.5F;
	static float a2 = 0.9F;
	/**
	 * Number of outer passes in runTD; each pass recomputes the statistics and clamp bounds.
	 */
	int scount;
	int font_size =18;

	public void runTD() {		
		Date current = new Date();

		int e;
		int f;
		int width = 512;
		int height = 512;
		double tmp = 0.0D;
		float[][][] grad = new float[2][width][height];
		float[][][] sspquare_tensors = new float[width][height][3];
		float[][][] eigenvectors = new float[height][width][3];
		float[][] junk = new float[width][height];
		float[][] image = new float[width][height];
		float[][] junkimage = new float[width][height];

		float tmpf = 0.0F;

		// Weights for diagonal and axial neighbours in the gradient stencil. Since 4*cex1 + 2*cex2
		// = 1, an image equal to its row index f gives grad[0] = 1 and grad[1] = 0 at interior
		// pixels.
		float cex1 = (float) (0.25D * (2.0D - Math.sqrt(2.0D)));
		float cex2 = (float) (0.5D * (Math.sqrt(2.0D) - 1.0D));
		for (int s = 0; s < this.scount; s++) {

			float maxi = image[0][0];
			float mini = image[0][0];

			double avg = 0.0D;
			double var = 0.0D;

			f = height;
			while (f-- > 0) {
				e = width;
				while (e-- > 0) {
					tmpf = image[f][e];
					if (tmpf > maxi) {
						maxi = tmpf;
					}
					if (tmpf < mini) {
						mini = tmpf;
					}
					avg += tmpf;
				}
			}
			avg /= height * width;

			f = height;
			while (f-- > 0) {
				e = width;
				while (e-- > 0) {
					tmp = image[f][e];
					tmp -= avg;
					var += tmp * tmp;
				}
			}
			// From here on, var holds the standard deviation, not the variance.
			var = Math.sqrt(var / (height * width));

			// Example: a standard deviation of 64 gives a = 1.5 and, with edgeheight 5, K = 1.25
			// squared = 1.5625.
			double a = 6.0D * var / 256.0D;
			double K = edgeheight * var / 256.0D;

			K *= K;

			for (int i = 0; i < nb_iter; i++)
			{
				int nf;
				int pf;
				int ne;

				int pe;

				f = height;
				while (f-- > 0) {

					// Clamping neighbour indices at the borders repeats the edge pixels, so the
					// stencil never leaves the array.
					nf = f - 1;
					if (nf < 0) {
						nf = 0;
					}
					pf = f + 1;
					if (pf == height) {
						pf--;
					}

					e = width;

					while (e-- > 0) {
						ne = e - 1;
						if (ne < 0) {
							ne = 0;
						}
						pe = e + 1;

						if (pe == width) {
							pe--;
						}

						float pp = image[nf][ne];
						float pc = image[nf][e];
						float pn = image[nf][pe];
						float cp = image[f][ne];

						float cn = image[f][pe];

						float np = image[pf][ne];
						float nc = image[pf][e];
						float nn = image[pf][pe];

						grad[0][f][e] = (nn - pp) * cex1 - (pn - np) * cex1
								- pc * cex2 + nc * cex2;

						grad[1][f][e] = (nn - pp) * cex1 + (pn - np) * cex1
								- cp * cex2 + cn * cex2;
					}
				}

				f = height;

				while (f-- > 0) {
					e = width;
					while (e-- > 0) {
						// Entries 0, 1 and 2 hold fu², fu·fv and fv², the symmetric 2x2 structure
						// tensor; they are reset so each iteration starts from zero.
						sspquare_tensors[f][e][0] = 0.0F;
						sspquare_tensors[f][e][1] = 0.0F;
						sspquare_tensors[f][e][2] = 0.0F;
						float fu = grad[0][f][e];
						float fv = grad[1][f][e];
						sspquare_tensors[f][e][0] += (fu * fu);

						sspquare_tensors[f][e][1] += (fu * fv);

						sspquare_tensors[f][e][2] += (fv * fv);
					}
				}

				f = height;
				while (f-- > 0) {
					e = width;
					while (e-- > 0) {
						double tr = (double) sspquare_tensors[f][e][0]
								+ sspquare_tensors[f][e][2];

						double det = (double) sspquare_tensors[f][e][2]
								* sspquare_tensors[f][e][0]
								- (double) sspquare_tensors[f][e][1]
								* sspquare_tensors[f][e][1];

						// Gets the two eigenvalues from the trace and determinant.
						double eig_short = (tr - Math
								.sqrt(tr * tr - 4.0D * det)) * 0.5D;

						double eig_long = (tr + Math
								.sqrt(tr * tr - 4.0D * det)) * 0.5D;

						// Recomputing the smaller root as det divided by the larger one avoids
						// subtracting two nearly equal numbers; the sign of the trace picks which
						// root stays direct.
						if (tr > 0.0D) {
							if (eig_long != 0.0D)
								eig_short = det / eig_long;
						} else if (eig_short != 0.0D) {
							eig_long = det / eig_short;
						}
						float anisocoef1 = (float) (eig_long / K);
						float anisocoef2 = (float) (eig_short / K);

						float theta1 = 0.0F;
						float theta2 = 0.0F;
						double ux;
						double uy;

						// Example: if the scaled eigenvalues sum to 3, the argument 4 gives theta1
						// = 0.5 and theta2 ≈ 0.287, so smoothing along v stays stronger than
						// across it.
						if (a1 == 0.5D) {
							theta1 = (float) (1.0D / Math
									.sqrt(1.0F + anisocoef1 + anisocoef2));
						} else
							theta1 = (float) Math.pow(1.0F + anisocoef1
									+ anisocoef2, -a1);
						theta2 = (float) Math.pow(1.0F + anisocoef1
								+ anisocoef2, -a2);

						// direction of the eigenvector of the smaller eigenvalue
						if (Math.abs(sspquare_tensors[f][e][1]) > Math
								.abs(sspquare_tensors[f][e][0] - eig_short)) {
							uy = (eig_short - sspquare_tensors[f][e][0]) / sspquare_tensors[f][e][1];
							ux = 1.0D;
						} else {
							if (sspquare_tensors[f][e][0] - eig_short != 0.0D) {
								ux = -sspquare_tensors[f][e][1] / (sspquare_tensors[f][e][0] - eig_short);
								uy = 1.0D;
							} else {
								ux = 1.0D;
								uy = 0.0D;
							}
						}
						// v is the unit vector of the smaller eigenvalue. The stored tensor is
						// theta1·vvᵀ + theta2·v⊥v⊥ᵀ: entry 0 is the f-f part, 1 the cross part and
						// 2 the e-e part.
						double norm = Math.sqrt(ux * ux + uy * uy);
						float vx = (float) (ux / norm);
						float vy = (float) (uy / norm);
						float vx2 = vx * vx;
						float vy2 = vy * vy;
						eigenvectors[f][e][0] = theta1 * vx2 + theta2 * vy2;
						eigenvectors[f][e][1] = (theta1 - theta2) * (vx * vy);

						eigenvectors[f][e][2] = theta1 * vy2 + theta2 * vx2;
					}
				}

				int smoothing = 0;

				while (smoothing < nb_smoothings) {

					f = height;
					while (f-- > 0) {

						nf = f - 1;
						if (nf < 0) {
							nf = 0;
						}
						pf = f + 1;
						if (pf == height) {
							pf--;
						}

						e = width;

						while (e-- > 0) {
							ne = e - 1;
							if (ne < 0) {
								ne = 0;
							}
							pe = e + 1;

							if (pe == width) {
								pe--;
							}

							float pp = image[nf][ne];
							float pc = image[nf][e];
							float pn = image[nf][pe];
							float cp = image[f][ne];
							float cc = image[f][e];
							float cn = image[f][pe];
							float np = image[pf][ne];
							float nc = image[pf][e];
							float nn = image[pf][pe];
							float cc2 = cc * 2.0F;

							// Combines second differences along f and e with a mixed difference.
							// The 0.5 joins the quarter of the central cross difference with the
							// two equal off-diagonal tensor entries.
							float update = eigenvectors[f][e][0] * (nc + pc - cc2)

							+ eigenvectors[f][e][1] * ((pp + nn - pn - np) * 0.5F)

							+ eigenvectors[f][e][2] * (cn + cp - cc2);

							junk[f][e] = update;
						}
					}
					double step;

					// The adaptive step makes the largest |update| move by dt*a. With dt 20,
					// maxabs 4 and a 1.5, step is 7.5 and the largest change is 30. An all-zero
					// update gives step 0.
					if (dt > 0.0D) {

						float mintmp = junk[0][0];
						float maxtmp = junk[0][0];
						f = height;
						while (f-- > 0) {
							e = width;
							while (e-- > 0) {
								if (junk[f][e] > maxtmp) {
									maxtmp = junk[f][e];
								}
								if (junk[f][e] < mintmp) {
									mintmp = junk[f][e];
								}
							}
						}

						float maxabs = Math.max(Math.abs(maxtmp), Math
								.abs(mintmp));
						step = maxabs > 0.0F ? dt / maxabs * a : 0.0D;
					} else {
						step = -dt;
					}
					// Applied only after all of junk is filled, so every pixel in one smoothing
					// step reads the same previous image.
					f = height;
					while (f-- > 0) {
						e = width;
						while (e-- > 0) {
							image[f][e] = (float) (image[f][e] + junk[f][e]
									* step);
							// Clamping to the pass's starting range keeps smoothing from creating
							// values outside it.
							if (image[f][e] < mini) {
								image[f][e] = mini;
							}

							if (image[f][e] > maxi) {
								image[f][e] = maxi;
							}
						}
					}
					smoothing++;
				}
			}
		}
		return;
	}
}
