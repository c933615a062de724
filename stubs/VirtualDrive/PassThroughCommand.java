package VirtualDrive;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pass-through calls of the native virtual-drive library. No drive is touched:
 * it records which devices are selected and with what properties, and prints each call.
 */
public class PassThroughCommand {

	private static final Map<String, byte[]> selected = new HashMap<String, byte[]>();

	public static synchronized void SelectDevice(String pnpId, String filePathName) {
		System.out.println("virtual drive: select " + pnpId + " " + filePathName);
		selected.put(pnpId, new byte[0]);
	}

	public static synchronized void SetProperties(String pnpId, String filePathName, byte[] properties) {
		System.out.println("virtual drive: properties of " + pnpId + " " + Arrays.toString(properties));
		selected.put(pnpId, properties.clone());
	}

	public static synchronized void DeselectDevice(String pnpId, String filePathName) {
		System.out.println("virtual drive: deselect " + pnpId + " " + filePathName);
		selected.remove(pnpId);
	}

	/**
	 * @return the properties of a selected device, or null when it is not selected
	 */
	public static synchronized byte[] getProperties(String pnpId) {
		return selected.get(pnpId);
	}
}
