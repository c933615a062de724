/*
 * Builds the Spanish layout by overriding entries of the base table after the Locale constructor
 * fills it. A later map call for the same key code replaces the earlier usage.
 */
package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The Spanish 105-key layout.
 */
public class SpanishLocale extends Locale {

	public SpanishLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.SPANISH_105_KEY, "Spanish 105 key");
		map(KeyEvent.VK_QUOTE, 0x2D, KeyEvent.VK_INVERTED_EXCLAMATION_MARK, 0x2E, KeyEvent.VK_DEAD_GRAVE, 0x2F,
				KeyEvent.VK_PLUS, 0x30, KeyEvent.VK_DEAD_ACUTE, 0x34, KeyEvent.VK_MINUS, 0x38, KeyEvent.VK_LESS, 0x64);
	}
}
