package com.ibm.itme.rpz.core.itme;

import com.ibm.itme.rpz.core.Blade;

/**
 * A blade known to the management server by its oid.
 */
public class ItmeBlade implements Blade {

	private long bladeOid;
	private boolean connectionSingleUserMode;

	/**
	 * Values are kept as given; the example asks a sign-in token for oid 42 in single-user mode.
	 */
	public ItmeBlade(long bladeOid, boolean connectionSingleUserMode) {
		this.bladeOid = bladeOid;
		this.connectionSingleUserMode = connectionSingleUserMode;
	}

	public long getBladeOid() {
		return bladeOid;
	}

	public boolean isConnectionSingleUserMode() {
		return connectionSingleUserMode;
	}
}
