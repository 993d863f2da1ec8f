/*
 * Stores the settings given to the constructor and two Android Handlers, which setHandler sets
 * together and the getters return.
 */
package com.obbebex.android.hermione.socket;

import android.os.Handler;

import com.obbebex.android.hermione.dao.HermioneDroidSettings;

import java.net.Socket;

public class HermioneSocketFactory
{

	private Socket controlSocket;
	private Socket dataSocket;


	private HermioneDroidSettings mSettings;

	Handler contolHandler;
	Handler scanHandler;
	private ControlSocket mControlSocket;

	/**
	 * Initialise the Hermione Socket Factory
	 *
	 * @param settings HermioneDroidSettings kept by the factory
	 */
	public HermioneSocketFactory(HermioneDroidSettings settings)
	{
		this.mSettings = settings;

	}

	/**
	 * Replaces both handlers at once; before the first call, both getters return null.
	 */
	public void setHandler(Handler handler, Handler scanhandler)
	{
		contolHandler = handler;
		scanHandler = scanhandler;
	}

	public Handler getControlHandler()
	{
		return contolHandler;
	}

	public Handler getScanHandler()
	{
		return scanHandler;
	}

	private void initControlSocket()
	{


	}


}
