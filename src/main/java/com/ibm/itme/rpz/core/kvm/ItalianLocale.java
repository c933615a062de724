/*
 * Builds the Italian layout by replacing entries of the base table after the Locale constructor
 * fills it; keys it does not name keep their US usages.
 */
package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The Italian 105-key layout.
 */
public class ItalianLocale extends Locale {

	public ItalianLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.ITALIAN_105_KEY, "Italian 105 key");
		map(KeyEvent.VK_QUOTE, 0x2D, KeyEvent.VK_PLUS, 0x30, KeyEvent.VK_BACK_SLASH, 0x35, KeyEvent.VK_MINUS, 0x38,
				KeyEvent.VK_LESS, 0x64);
	}
}
