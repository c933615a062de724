/*
 * Keeps the remote keyboard's locale and lock-key state and routes AWT and USB key input to the
 * current Locale, each of which gets a reference back to this object. The nine locales sit in an
 * array ordered like the type constants, so type n is found at index n-1. setLEDState decodes an
 * LED mask on the Swing event thread and passes all three lock states to every listener. The
 * listener registered first, by the constructor, copies each changed state into the fields and
 * mirrors it onto the local keyboard through the toolkit. setCurrentLocale notifies listeners on
 * the calling thread.
 */
package com.ibm.itme.rpz.core.kvm;

import com.ibm.itme.rpz.core.listeners.KeyboardListener;
import com.ibm.itme.rpz.utils.GlobalLogger;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class Keyboard {

	final static String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp, " + "\n" + "(C) COPYRIGHT 2011, 2013"
			+ "\n" + "All Rights Reserved. " + "US Government Users restricted Rights - \n"
			+ "Use, Duplication or Disclosure restricted by "
			+ "GSA ADP Schedule Contract with Example Corp.\n" + "\n\n";

	public final static int US_104_KEY = 1;
	public final static int JAPAN_109_KEY = 2;
	public final static int UK_105_KEY = 3;
	public final static int SPANISH_105_KEY = 4;
	public final static int ITALIAN_105_KEY = 5;
	public final static int GERMAN_105_KEY = 6;
	public final static int FRENCH_105_KEY = 7;
	public final static int SWISS_105_KEY = 8;
	public final static int BELGIAN_105_KEY = 9;

	static final String CLASS = Keyboard.class.getName();
	private Logger logger;

	// locales
	private Locale[] locales;
	/**
	 * Holds a 1-based locale type, not an array index; it starts at US_104_KEY.
	 */
	private int currentLocale = 1;
	/**
	 * Cleared at the first toolkit failure in setLocalLockingKeyState; after that no local change
	 * is attempted until setSupportsLockingOps(true) is called.
	 */
	private boolean supportsLockingOps = true;
	private boolean numberLock = false;
	private boolean capsLock = false;
	private boolean scrollLock = false;
	/**
	 * when receiving LED updates, use these bytes to set LED state
	 */
	private byte numLkBit;
	private byte capsLkBit;
	private byte scrLkBit;
	private VideoProtocol protocol;

	/**
	 * Notified in insertion order, so the built-in lock-state listener runs before any listener
	 * added later.
	 */
	private Vector<KeyboardListener> listeners= new Vector<KeyboardListener>();

	public Keyboard(VideoProtocol protocol) {
		logger=GlobalLogger.getLogger();
		numLkBit = 0x1;
		capsLkBit = 0x2;
		scrLkBit = 0x4;
		this.protocol=protocol;
		// The array order must match the type constants: US_104_KEY (1) sits at index 0 and
		// BELGIAN_105_KEY (9) at index 8.
		locales = new Locale[] {new USLocale(this), new JapanLocale(this),
				new UKLocale(this), new SpanishLocale(this), new ItalianLocale(this),
				new GermanLocale(this), new FrenchLocale(this), new SwissLocale(this),
				new BelgianLocale(this) };
		addListener(new KeyboardListener(){
			@Override
			public void localeChanged(Locale locale) {
			}

			@Override
			public void numberLockChanged(boolean inp) {
				// The check stops repeated local calls when the state has not changed.
				if (numberLock!=inp){
					numberLock=inp;
					setLocalLockingKeyState(KeyEvent.VK_NUM_LOCK, inp);
				}
			}

			@Override
			public void scrollLockChanged(boolean inp) {
				if (scrollLock!=inp){
					scrollLock=inp;
					setLocalLockingKeyState(KeyEvent.VK_SCROLL_LOCK, inp);
				}
			}

			@Override
			public void capsLockChanged(boolean inp) {
				if (capsLock!=inp){
					capsLock=inp;
					setLocalLockingKeyState(KeyEvent.VK_CAPS_LOCK, inp);
				}
			}});
	}
	public void addListener(KeyboardListener listener){
		listeners.add(listener);
	}
	public void removeListener(KeyboardListener listener){
		listeners.remove(listener);
	}


	public Locale[] getLocales() {
		return locales;
	}

	/**
	 * Updates the lock states from the LED bit mask and notifies the listeners.
	 * @param state LED bit mask
	 */
	public void setLEDState(final short state) {
		// Deferred to the Swing event thread, so the lock fields change after this method has
		// returned.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (KeyboardListener listener:listeners){
					// With state 0x5, number lock and scroll lock are reported on and caps lock
					// off; listeners get all three values each time, and the built-in one ignores
					// values that have not changed.
					listener.numberLockChanged((state & numLkBit) == numLkBit);
					listener.capsLockChanged((state & capsLkBit) == capsLkBit);
					listener.scrollLockChanged((state & scrLkBit) == scrLkBit);
				}
			}});
	}

	public boolean supportsLockingOps() {
		return supportsLockingOps;
	}

	public boolean isNumberLock() {
		return numberLock;
	}

	public boolean isCapsLock() {
		return capsLock;
	}

	public boolean isScrollLock() {
		return scrollLock;
	}

	public void setSupportsLockingOps(boolean iSupportsLockingOps) {
		supportsLockingOps=iSupportsLockingOps;
	}
	/**
	 * Sets the field only and leaves the local keyboard alone; a later LED update with the same
	 * value then makes no toolkit call, because the built-in listener compares against this field.
	 */
	public void setNumberLock(boolean iNumberLock) {
		this.numberLock=iNumberLock;
	}
	public void setCapsLock(boolean iCapsLock) {
		this.capsLock=iCapsLock;
	}
	public void setScrollLock(boolean iScrollLock) {
		this.scrollLock=iScrollLock;
	}
	public Locale getCurrentLocale() {
		// Type 1 maps to index 0; only types 1 to 9 have an entry in the array.
		return locales[currentLocale-1];
	}
	public void setDefaultLocale() {
		setCurrentLocale(Keyboard.US_104_KEY);
	}
	public void setCurrentLocale(Locale locale) {
		setCurrentLocale(locale.getType());
	}
	/**
	 * Selects the locale by its type and notifies the listeners.
	 * @param locale locale type, starting at 1
	 * @return the selected locale
	 */
	public Locale setCurrentLocale(int locale) {

		currentLocale = locale;
		if (logger.isLoggable(Level.INFO))
			logger.logp(Level.INFO, CLASS, "setCurrentLocale", "current locale: "+getCurrentLocale());
		// Every listener receives the same Locale object that this method returns.
		for (KeyboardListener listener:listeners){
			listener.localeChanged(getCurrentLocale());
		}
		return getCurrentLocale();
	}
	public void setKeyRepeat(boolean repeat){
		protocol.setKeyRepeat(repeat);
	}
	public void keyPressed(KeyEvent key){
		// Each key event goes to whichever locale is current when it arrives, so a locale switch
		// affects only later keys.
		getCurrentLocale().keyPressed(key);
	}
	public void keyReleased(KeyEvent key){
		getCurrentLocale().keyReleased(key);
	}
	public void keyTyped(KeyEvent key){
		getCurrentLocale().keyTyped(key);
	}

	public void usbKeyPress(int code, boolean isModifier) {
		getCurrentLocale().usbKeyPress(code, isModifier);
	}

	public void usbKeyRelease(int code, boolean isModifier) {
		getCurrentLocale().usbKeyRelease(code, isModifier);
	}

	public void sendSoftkey(int[] usbcode,boolean[] modifier) {
		getCurrentLocale().sendSoftkey(usbcode, modifier);
	}
	public VideoProtocol getProtocol() {
		return protocol;
	}

	/**
	 * Sets the local locking key state so the local lock indicator lights
	 * match the received LED state. Further attempts are skipped once the
	 * toolkit fails to set it.
	 * 
	 * @param keyCode
	 * @param locked
	 */
	private void setLocalLockingKeyState(int keyCode, boolean locked) {
		final String METHOD = "setLocalLockingKeyState";
		if (supportsLockingOps) {
			try {
				// Either failure below disables all later attempts instead of retrying on each LED
				// update.
				Toolkit.getDefaultToolkit().setLockingKeyState(keyCode, locked);
			} catch (UnsupportedOperationException uoe) {
				if (logger.isLoggable(Level.INFO))
					logger.logp(Level.INFO, CLASS, METHOD,
							"Host does not allow setting the locking key state.");
                supportsLockingOps = false;
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO))
					logger.logp(Level.INFO, CLASS, METHOD,
							"Unable to set locking key state.");
                supportsLockingOps = false;
			}
		}
	}
}
