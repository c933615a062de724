package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The UK 105-key layout: # beside Enter, backslash on the 105th key.
 */
public class UKLocale extends Locale {

	public UKLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.UK_105_KEY, "UK 105 key");
		// VK_BACK_SLASH sends 0x64 here instead of the US 0x31.
		map(KeyEvent.VK_NUMBER_SIGN, 0x32, KeyEvent.VK_BACK_SLASH, 0x64);
	}
}
