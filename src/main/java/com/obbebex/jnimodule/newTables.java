/*
 * Holds 512 by 512 grids of map and position values, in double and int forms, alongside the same
 * histogram and scalar fields as Tables; destroy nulls the five grids and keeps the rest.
 */
package com.obbebex.jnimodule;

import java.io.Serializable;

public class newTables implements Serializable{
	private static final long serialVersionUID = 391723482402666546L;
	int NZ = 512;
	int NX = 512;
	/**
	 * Field initializers run in declaration order, so NZ and NX are already 512 when these grids
	 * are allocated.
	 */
	int[][] SC_Map = new int[NZ][NX];
	double[][] scan_position = new double[NZ][NX];
	double[][] depth_position = new double[NZ][NX];
	int[][] scan_position_int = new int[NZ][NX];
	int[][] depth_position_int = new int[NZ][NX];
	public int N_values, start_pixel, depth_pixel;
	public int[] old_hist = new int[256];
	public int[] new_hist = new int[256];
	public int[] cdf = new int[256];
	public double image_size;
	public void destroy(){
		this.SC_Map = null;
		this.scan_position = depth_position = null;
		this.scan_position_int = null;
		this.depth_position_int = null;
	}
}
