/*
 * Holds PW Doppler and M-mode settings, mostly single bytes with non-zero defaults, and copy()
 * builds a separate instance with the same values.
 */
package com.obbebex.android.hermione.socket.packets;

public class PWDopplerParam {
	public short cmd_type;
	public byte pw_on = 0;
	public byte m_mode_on = 0;
	public byte scan_line = 63;
	public byte scan_start_depth = 20;
	public byte sample_volume = 1;
	public byte prf = 4;
	public byte gain = 50;
	public byte power = 50;
	public byte steering_angle = 0;
	public byte correction_angle = 0;
	/**
	 * 127 is the largest signed byte, and higher settings read negative unless masked with 0xff,
	 * as the snapshot log does for scan_start_depth.
	 */
	public byte baseline = 127;
	/**
	 * Marked volatile so a write from one thread is seen by other threads, and copy reads it once.
	 */
	public volatile byte invert = 0;
	public byte sweep_speed = 4;
	public byte msweep_speed = 4;
	public byte scale = 0;
	public byte wall_filter = 2;
	public byte freq = 0;
	public byte soundvol = 50;
	public byte framerate = 50;
	public int dataSize = 256;
	public byte rejection = 4;

	// cmd_type is not copied
	public PWDopplerParam copy() {
		PWDopplerParam p = new PWDopplerParam();
		p.pw_on = pw_on;
		p.m_mode_on = m_mode_on;
		 p.scan_line = scan_line;
		p.scan_start_depth = scan_start_depth;
		p.sample_volume = sample_volume;
		p.prf = prf;
		p.gain = gain;
		p.power = power;
		p.steering_angle = steering_angle;
		p.correction_angle = correction_angle;
		p.baseline = baseline;
		p.invert = invert;
		 p.sweep_speed = sweep_speed;
		 p.msweep_speed = msweep_speed;
		p.scale = scale;
		 p.wall_filter = wall_filter;
		 p.freq = freq;
		p.soundvol = soundvol;
		p.framerate = framerate;
		p.dataSize = dataSize;
		p.rejection = rejection;
		return p;
	}
}
