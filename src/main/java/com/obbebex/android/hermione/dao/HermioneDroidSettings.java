package com.obbebex.android.hermione.dao;

/**
 * Addresses of the probe's control and data servers. BaseActivity.loadSettings fills it; the
 * socket classes read it. Plain holder: the ips are null and the ports 0 until set.
 */
public class HermioneDroidSettings {

	private String mControlServerIp;
	private int mControlServerPort;
	private String mDataServerIp;
	private int mDataServerPort;

	public String getmControlServerIp() {
		return mControlServerIp;
	}
	public void setmControlServerIp(String mControlServerIp) {
		this.mControlServerIp = mControlServerIp;
	}
	public int getmControlServerPort() {
		return mControlServerPort;
	}
	public void setmControlServerPort(int mControlServerPort) {
		this.mControlServerPort = mControlServerPort;
	}
	public String getmDataServerIp() {
		return mDataServerIp;
	}
	public void setmDataServerIp(String mDataServerIp) {
		this.mDataServerIp = mDataServerIp;
	}
	public int getmDataServerPort() {
		return mDataServerPort;
	}
	public void setmDataServerPort(int mDataServerPort) {
		this.mDataServerPort = mDataServerPort;
	}
}
