/*
 * Base for remote disk sessions. The constructor numbers the selected local devices by their list
 * position, and createInstance picks the subclass from a disk type and records that type.
 * initConnection then opens the service processor link, using startRD for REMOTE_DISK and start
 * for the other types, and destroyConnection stops the sp it created. The protected helpers drive
 * each device through PassThroughCommand (select with properties, later deselect) and build the
 * serial number and LUN mask. Upload, mount, unmount, image removal and cleanup are left to
 * subclasses.
 */
package com.ibm.asm.remotekvm;

import VirtualDrive.Device;
import VirtualDrive.PassThroughCommand;

import com.ibm.asm.bladecenter.remotecontrol.networkservices.AuthCredential;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.InvalidServiceRequestException;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.ServiceEntry;
import com.ibm.itme.rpz.applet.ui.rmtmedia.MountDialog;
import com.ibm.itme.rpz.utils.GlobalLogger;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SuperDiskInterface {
	
	final static String COPYRIGHT = 
         "\n\n" +
         "Licensed Materials - Property of Example Corp, " +
         "\n"+
         "(C) COPYRIGHT 2011" +
         "\n" +
         "All Rights Reserved. " +
         "US Government Users restricted Rights - \n" +
         "Use, Duplication or Disclosure restricted by " +
         "GSA ADP Schedule Contract with Example Corp.\n" +
         "\n\n";

	private static Logger logger = GlobalLogger.getLogger();

	/**
	 * Created anew by each initConnection call and stopped by destroyConnection.
	 */
	protected SPInterface sp;

	/**
	 * Device objects in selection order; after the constructor runs, each element's DeviceNumber
	 * equals its index.
	 */
	protected ArrayList devices;

	protected final static boolean DEBUG = true;

	/**
	 * Assigned by createInstance after construction; initConnection reads it to choose between
	 * startRD and start.
	 */
	protected int interfaceType;

	public final static int MAX_MSG_LEN = 67;
			
	public final static byte COMMAND_NOP		= (byte) 0x00;
	public final static byte MASS_STORAGE_RESET_MSG	= (byte) 0x20;
	public final static byte COMMAND_BLOCK_MSG	= (byte) 0x21;
	public final static byte DATA_WRITE_MSG		= (byte) 0x22;

	public final static byte COMMAND_STATUS_MSG	= (byte) 0xA0;
	public final static byte DATA_READ_MSG		= (byte) 0xA1;

	public final static byte COMMAND_STATUS_MSG_LEN	= (byte) 0x04;

	/********************* Disk types ****************************/

	public final static int DEFAULT_DISK_STATE	= 0x00000000;
	public final static int FLOPPY_ON_CARD		= 0x00000001;
	public final static int IMAGE_ON_CARD		= 0x00000002;
	public final static int REMOTE_DISK			= 0x00000003;
	public final static int FLASH_ON_CARD		= 0x00000004;

	/**
	 * Holds DEFAULT_DISK_STATE until initConnection sets AUTH, and goes back to DEFAULT_DISK_STATE
	 * in destroyConnection.
	 */
	public int status = DEFAULT_DISK_STATE; 

	/********************* Transfer States ***************** */

	public final static int INIT =0;
	public final static int AUTH =1;
	
		public final static int UPLOAD =2;
		public final static int UPLOADED =3;   
		public final static int UPLOADCANCEL =4;
	
		public final static int MOUNT=5;
		public final static int UNMOUNT=6;
	
	public final static int REMOVE=7;
	
	/**
	 * Renumbers the caller's Device objects in place: the device at index x gets DeviceNumber x,
	 * so getCurrentDevice(2) returns the third selected device.
	 */
	public SuperDiskInterface(Vector deviceList) {
		devices= new ArrayList();
		for (int x = 0; x < deviceList.size(); x++) {
			Device dev = (Device) deviceList.get(x);
			dev.DeviceNumber = (byte) x;
			this.devices.add(dev);
		}
	}

	public int getCurrentStatus() {
		return status;
	}

	public void initConnection(int port,AuthCredential authCred,ServiceEntry entry ) throws IOException  {
		// AUTH is set before connecting and stays set even when the connection attempt throws.
		status = AUTH;
		try {       
			sp=new SPInterface(authCred.getHostID());
			
			// REMOTE_DISK uses startRD; FLASH_ON_CARD and IMAGE_ON_CARD instances both go to
			// start.
			if ((interfaceType==REMOTE_DISK))
				sp.startRD(port,authCred,entry);
			else   // diskImage
				sp.start(port,authCred,entry);
		
		} catch (InvalidServiceRequestException ev) {			
			ev.printStackTrace();
			// Only these return codes are passed on to the caller unchanged
			if ((ev.getRetCode()==5)||(ev.getRetCode()==4)||(ev.getRetCode()==6))
				throw ev;
			else 
				throw new IOException("Could not authenticate with Remote Disk server.");
		} catch (Exception ex) {
			// Any other failure, including one from constructing SPInterface, reaches the caller
			// only as the generic authentication IOException.
			ex.printStackTrace();
			throw new IOException("Could not authenticate with Remote Disk server.");
		}
	}
	/**
	 * Stops the service processor connection and resets the status.
	 */
	public void destroyConnection() {
		// Reset before stop so the status clears even when stopping fails; any exception from stop
		// is printed and not rethrown.
		status = DEFAULT_DISK_STATE;
		try {
			sp.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * get device passthrough object
	 * @param deviceNumber
	 * @return device Interface
	 */
	protected Device getCurrentDevice(byte deviceNumber) {
		Device dev;
		int x = 0;
		// Linear search by DeviceNumber; with three devices numbered 0 to 2, asking for 5 walks
		// the whole list and returns null.
		while (x < devices.size()) {
			dev = (Device) devices.get(x);
			if (dev.DeviceNumber == deviceNumber)
				return dev;
			x = x + 1;
		}

		return null;
	}
	
	protected byte getNumberOfDrives() {
		// Narrowed to byte, matching the byte DeviceNumber values the constructor assigns.
		return (byte) devices.size();
	}

	/*
	 * Selects each device and sets its passthrough properties.
	 */
	protected void setDevicesProperties(boolean writeProtect) {
		// One buffer is reused for every device: byte 0 stays fixed, byte 1 is rebuilt per device
		// and byte 2 copies that device's InterfaceType.
		byte props[] = new byte[3];
		props[0] = 0x03;
		props[1] = 0x00;
		props[2] = 0x00; // InterfaceType

		logger.log(Level.INFO,"Device ID Size: " + devices.size());

		for (int x = 0; x < devices.size(); x++) {
			Device dev = (Device) devices.get(x);
			if (dev != null) {
				logger.log(Level.INFO,"JNI Call to SelectDevice. PnpId: " + dev.PnpId+ " FilePathName; "  + dev.FilePathName);
				// Each device is selected before its properties are set; deSelectDevices undoes
				// the selection for the same PnpId and path.
				PassThroughCommand.SelectDevice(dev.PnpId, dev.FilePathName);

				if (writeProtect)
					props[1] = 0x01;
				// Bit 0x02 is always set, so byte 1 ends up 0x03 with writeProtect and 0x02
				// without it.
				props[1] = (byte) (props[1] | 0x02);
				props[2] = (byte) dev.InterfaceType;


				logger.log(Level.INFO,"JNI Call to SetProperties. PnpId: " + dev.PnpId+ " FilePathName; "  + dev.FilePathName);
				PassThroughCommand.SetProperties(dev.PnpId, dev.FilePathName, props);
			}
		}
	}
	/**
	 * Deselects all devices
	 */
	protected void deSelectDevices() {
		for (int x = 0; x < devices.size(); x++) {
			Device dev = (Device) devices.get(x);
			if (dev != null)
				PassThroughCommand.DeselectDevice(dev.PnpId, dev.FilePathName);
		}
	}

	/*
	 * Return the serial number of the first device, truncated to 13
	 * characters, or a zero SN if there is no device.
	 */
	protected String getDeviceSN() {
		// Only the first device supplies the serial number; an empty list yields thirteen '0'
		// characters, the same length the truncation below produces.
		Device dev = devices.isEmpty() ? null : (Device) devices.get(0);
		if (dev == null)
			return "0000000000000";

		String sn = dev.SerialNumber;
		// A 20-character serial keeps its first 13 characters; a shorter one is returned
		// unchanged.
		if (sn.length() > 13)
			sn = sn.substring(0, 13);
		return sn;
	}
	/**
	 * Returns current LUN state for attached devices
	 * @return bit mask with one bit per device
	 */
	protected int getLunState() {
		int LunState = 0x00000000;

		for (int x = 0; x < devices.size(); x++) {
			Device dev = (Device) devices.get(x);
			// Device x sets bit x when its InterfaceType is 3 or 4 and bit x+16 otherwise; for
			// types 3 then 1 the mask is 0x00020001.
			if ((dev.InterfaceType == 3)
					|| (dev.InterfaceType == 4))
				LunState |= 1 << x;
			else
				LunState |= (1 << (x + 16));
		}

		return LunState;
	}

	/********************** Abstract Functions ************************/

	public abstract void upload(Component c, boolean lockState) throws UploadCancelException, RDocException;

	public abstract void mount(boolean lockState,int port, MountDialog mountDialog) throws UploadCancelException, RDocException,RDiskException ; 
	
	public abstract void umount(boolean lockState,int port) throws IOException, RDocException;
	public abstract void removeImage(Component c, boolean lockState) throws RDocException;
	public abstract void cleanup();

	/********************* Static Functions **************************/

	public static SuperDiskInterface createInstance(int remoteDiskType,Vector selectedDevices) { 
		
		SuperDiskInterface target = null;
		

		// FLASH_ON_CARD and REMOTE_DISK both build a DiskInterface and differ only in the
		// interfaceType stored below.
		switch (remoteDiskType) {
			case FLASH_ON_CARD:
				target = new DiskInterface(selectedDevices);
				break;
			case REMOTE_DISK:
				target = new DiskInterface(selectedDevices); 
				break;
			case IMAGE_ON_CARD:
				target = new ImageInterface(selectedDevices);
				break;
			
		// Floppy on card is unsupported too: it and unknown types return null before
		// interfaceType is assigned.
		case FLOPPY_ON_CARD:  
		default:
			System.out.println("Unsupport remoteDiskType:"+remoteDiskType);
			return null;
		}
		
		// Assigned after the constructor returns, so a subclass constructor sees interfaceType as
		// 0.
		target.interfaceType = remoteDiskType;
		return target;
	}
}
