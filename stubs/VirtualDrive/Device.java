package VirtualDrive;

/**
 * Stand-in for a device record of the native virtual-drive library: a local drive or image file
 * that the service processor can read through the virtual drive.
 */
public class Device {

	public byte DeviceNumber;
	public String PnpId;
	public String FilePathName;
	public String SerialNumber;
	public int InterfaceType;
}
