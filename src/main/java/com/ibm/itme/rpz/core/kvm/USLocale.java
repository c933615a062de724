package com.ibm.itme.rpz.core.kvm;

/**
 * The US 104-key layout: the table in Locale as it stands.
 */
public class USLocale extends Locale {

	/**
	 * Adds no pairs: every key sends its usage from the base table.
	 */
	public USLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.US_104_KEY, "US 104 key");
	}
}
