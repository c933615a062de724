/*
 * Builds the German layout by overriding entries of the base table after the Locale constructor
 * has filled it. The protected constructor lets a subclass such as the Swiss layout reuse these
 * changes under its own type and name.
 */
package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The German 105-key layout: Y and Z change places.
 */
public class GermanLocale extends Locale {

	public GermanLocale(Keyboard keyboard) {
		this(keyboard, Keyboard.GERMAN_105_KEY, "German 105 key");
	}

	protected GermanLocale(Keyboard keyboard, int type, String name) {
		super(keyboard, type, name);
		map(KeyEvent.VK_Y, 0x1D, KeyEvent.VK_Z, 0x1C, KeyEvent.VK_DEAD_ACUTE, 0x2E, KeyEvent.VK_PLUS, 0x30,
				KeyEvent.VK_NUMBER_SIGN, 0x32, KeyEvent.VK_DEAD_CIRCUMFLEX, 0x35, KeyEvent.VK_MINUS, 0x38,
				KeyEvent.VK_LESS, 0x64);
	}
}
