package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The Swiss 105-key layout: the German letters, with its own punctuation and dead keys.
 */
public class SwissLocale extends GermanLocale {

	public SwissLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.SWISS_105_KEY, "Swiss 105 key");
		// Applied after the German pairs, so VK_DEAD_CIRCUMFLEX sends 0x2E here, not 0x35.
		map(KeyEvent.VK_QUOTE, 0x2D, KeyEvent.VK_DEAD_CIRCUMFLEX, 0x2E, KeyEvent.VK_DEAD_DIAERESIS, 0x30,
				KeyEvent.VK_DOLLAR, 0x32);
	}
}
