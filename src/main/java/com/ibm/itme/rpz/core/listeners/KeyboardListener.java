package com.ibm.itme.rpz.core.listeners;

import com.ibm.itme.rpz.core.kvm.Locale;

/**
 * Told when the keyboard layout or a remote lock state changes.
 */
public interface KeyboardListener {

	/**
	 * Gets the Locale object itself; its toString is the layout's name.
	 */
	void localeChanged(Locale locale);

	void numberLockChanged(boolean numberLock);

	void capsLockChanged(boolean capsLock);

	void scrollLockChanged(boolean scrollLock);
}
