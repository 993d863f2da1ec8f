/*
 * Keeps large lookup arrays and 256-bin histogram state together so the whole set can be
 * serialized as one object; destroy drops only the three large arrays and keeps the histograms and
 * scalar fields.
 */
package com.obbebex.jnimodule;

import java.io.Serializable;

public class Tables implements Serializable{
	private static final long serialVersionUID = 391723482402666546L;
	public float[] weight_coef = new float[2048*2048]; 
	public int[] index_sample_line = new int[1024*1024]; 
	public int[] image_index = new int[1024*1024];
	public int N_values, start_pixel, depth_pixel;
	public int[] old_hist = new int[256];
	public int[] new_hist = new int[256];
	public int[] cdf = new int[256];
	public double image_size;
	public void destroy(){
		this.weight_coef = null;
		this.index_sample_line = null;
		this.image_index = null;
	}
}
