/*
 * Lazily builds one shared HermioneDAO on the first request, opens it, and returns that same
 * instance on every later call.
 */
package com.obbebex.android.hermione.dao;

import android.content.Context;

public class HermioneDAOFactory {
	
	private static HermioneDAO dao = null;
	
	public static HermioneDAO getHermioneDAO(Context context) {
		// The Context passed on later calls is ignored once the instance exists; only the first
		// caller's Context reaches the constructor.
		if(dao == null) {
			dao = new HermioneDAO(context);
			dao.open();
		}
		return dao;
	}
}
