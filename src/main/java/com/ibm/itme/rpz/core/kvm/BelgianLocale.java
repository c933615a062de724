package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The Belgian 105-key layout: the French letters, with its own punctuation and dead keys.
 */
public class BelgianLocale extends FrenchLocale {

	public BelgianLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.BELGIAN_105_KEY, "Belgian 105 key");
		// Applied after the French pairs, so these win for any key mapped twice.
		map(KeyEvent.VK_MINUS, 0x2E, KeyEvent.VK_DEAD_GRAVE, 0x32, KeyEvent.VK_EQUALS, 0x38);
	}
}
