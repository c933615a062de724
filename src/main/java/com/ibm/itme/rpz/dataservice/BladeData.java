/*
 * Holds a table of up to 100 blades as parallel arrays, where one position index ties each blade's
 * host name, IP data, OID, slots, power state, management type, chassis details and seven power or
 * remote-control permission flags together. A loader fills each position through the setters and
 * then calls setCount. The getters return a value only for positions below that count. The count
 * and the arrays are independent, so filling slots without calling setCount leaves them unreadable
 * through the getters.
 */
package com.ibm.itme.rpz.dataservice;

import com.ibm.itme.rpz.network.IpData;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class BladeData 
{
	final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor, " +
    "\n(C) COPYRIGHT 2011" +
    "\nAll Rights Reserved. US Government Users restricted Rights - " +
    "\nUse, Duplication or Disclosure restricted by GSA ADP Schedule " +
    "Contract with Example Vendor.\n\n\n";
	
	/**
	 * Number of readable positions; the getters compare against it and the setters never change
	 * it.
	 */
	private int m_bladeCount;
	/**
	 * Each array has a fixed capacity of 100, so a setter called with a position of 100 or more,
	 * or below 0, throws ArrayIndexOutOfBoundsException.
	 */
	private String[] m_bladeHostNames = new String[100];
	private String[] m_bladeDisplayNames = new String[100] ;
	private IpData[] m_bladeIp = new IpData[100];
	private long[] m_bladeOid = new long[100];
	/**
	 * Java cannot create a generic array directly, so a raw ArrayList array is cast unchecked;
	 * each entry stays null until setBladeSlotArray stores a list.
	 */
	private ArrayList<Long>m_bladeSlotArray[] = (ArrayList<Long>[])new ArrayList[100];
	private String[]m_bladeMgmtType = new String[100];
	private boolean[]m_bladeIsTheItme = new boolean[100];
	private long[]m_bladePowerState = new long[100];
	private String[]m_chassisIp = new String[100];
	private String[]m_chassisHostNames = new String[100];
	private String[]m_chassisDisplayNames = new String[100];
	private long[]m_chassisOid = new long[100];
	private boolean[]m_remoteControlPermission = new boolean[100];
	private boolean[]m_powerOnPermission = new boolean[100];
	private boolean[]m_powerOnHoldPermission = new boolean[100];
	private boolean[]m_powerOffNowPermission = new boolean[100];
	private boolean[]m_restartPermission = new boolean[100];
	private boolean[]m_restartNowPermission = new boolean[100];
	private boolean[]m_shutDownPowerOffPermission = new boolean[100];
	
	public BladeData() throws IOException
	{
		
	}
	
	public int getCount()
	{
		return m_bladeCount;
	}
	public String getBladeHostName(int posn)
	{
		// Positions outside 0..count-1 return null instead of throwing; for example, after
		// setCount(3), getBladeHostName(3) is null even if slot 3 was filled.
		if (posn >= 0 && posn < getCount() )
			return m_bladeHostNames[posn];
		else
			return null;
	}
	public String getBladeDisplayName(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_bladeDisplayNames[posn];
		else
			return null;
	}
	public IpData getIpData(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_bladeIp[posn];
		else
			return null;
	}
	public long getBladeOid(int posn)
	{
		// Out-of-range positions yield 0, so callers cannot tell a missing blade from a stored OID
		// of 0.
		if (posn >= 0 && posn < getCount() )
			return m_bladeOid[posn];
		else
			return 0; 
	}
	public ArrayList<Long> getBladeSlotArray(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_bladeSlotArray[posn];
		else
			return null;
	}
	public long getBladePowerState(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_bladePowerState[posn];
		else
			return 0; 
	}
	public String getBladeMgmtType(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_bladeMgmtType[posn];
		else
			return null;
	}
	public String getChassisIp(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_chassisIp[posn];
		else
			return null; 
	}
	public String getChassisHostName(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_chassisHostNames[posn];
		else
			return null; 
	}
	public String getChassisDisplayName(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_chassisDisplayNames[posn];
		else
			return null; 
	}
	public long getChassisOid(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_chassisOid[posn];
		else
			return 0; 
	}
	public boolean isBladeTheItme(int posn)
	{
		// Out-of-range positions yield false, the same value an unset flag holds, and every
		// permission getter below does the same.
		if (posn >= 0 && posn < getCount() )
			return m_bladeIsTheItme[posn];
		else
			return false; 
	}
	public boolean getRemoteControlPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_remoteControlPermission[posn];
		else
			return false;
	}
	public boolean getPowerOnPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_powerOnPermission[posn];
		else
			return false;
	}
	public boolean getPowerOnHoldPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_powerOnHoldPermission[posn];
		else
			return false;
	}
	public boolean getPowerOffNowPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_powerOffNowPermission[posn];
		else
			return false;
	}
	public boolean getRestartPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_restartPermission[posn];
		else
			return false;
	}
	public boolean getRestartNowPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_restartNowPermission[posn];
		else
			return false;
	}
	public boolean getShutDownPowerOffPermission(int posn)
	{
		if (posn >= 0 && posn < getCount() )
			return m_shutDownPowerOffPermission[posn];
		else
			return false;
	}
	/**
	 * Must be called after the positions are filled for the getters to expose them; values above
	 * 100 still leave reads of positions 100 and up failing.
	 */
	public void setCount(int count)
	{
		m_bladeCount = count;
	}
	public void setBladeHostName(int posn, String name)
	{
		m_bladeHostNames[posn] = name;
	}
	public void setBladeDisplayName(int posn, String name)
	{
		m_bladeDisplayNames[posn] = name;
	}
	public void setBladeIpData(int posn, IpData ip)
	{
		m_bladeIp[posn] = ip;
	}
	public void setBladeSlotArray(int posn, ArrayList<Long> slots)
	{
		m_bladeSlotArray[posn] = slots;
	}
	public void setBladePowerState(int posn, long state)
	{
		m_bladePowerState[posn] = state;
	}
	public void setBladeMgmtType(int posn, String type)
	{
		m_bladeMgmtType[posn] = type;
	}
	public void setBladeIsItme(int posn, boolean isItme)
	{
		m_bladeIsTheItme[posn] = isItme;
	}
	public void setBladeOid(int posn, long oid)
	{
		m_bladeOid[posn] = oid;
	}
	/**
	 * Accepts a comma-separated list of names or addresses and stores the first one that resolves
	 * to an IPv4 address, in dotted text form.
	 */
	public void setChassisIp(int posn, String ip)
	{
	   StringTokenizer tokenizer;
       InetAddress address = null;
       // A null ip makes the StringTokenizer constructor throw NullPointerException before
       // anything is stored.
       tokenizer = new StringTokenizer(ip, ",");
       while (tokenizer.hasMoreTokens()) 
       {
  	       String s = tokenizer.nextToken();
           try 
           {
                // getByName may do a DNS lookup for host names, so this setter can block. Tokens
                // that resolve only to IPv6 fall through to the next token.
                address = InetAddress.getByName(s);
                if (address == null) 
                    continue;
                else if (address instanceof Inet4Address)
				{
					ip = address.getHostAddress();
					break;
				}
           } 
           catch (UnknownHostException e) 
           {
		   		// ignore this one
           }
       }
		
		// When no token yields IPv4, ip still holds the original whole string, and that unchanged
		// list is what gets stored.
		m_chassisIp[posn] = ip;
	}
	public void setChassisHostName(int posn, String name)
	{
		m_chassisHostNames[posn] = name;
	}
	public void setChassisDisplayName(int posn, String name)
	{
		m_chassisDisplayNames[posn] = name;
	}
	public void setChassisOid(int posn, long oid)
	{
		m_chassisOid[posn] = oid;
	}
	public void setRemoteControlPermission(int posn, boolean permission)
	{
		m_remoteControlPermission[posn] = permission;
	}
	public void setPowerOnPermission(int posn, boolean permission)
	{
		m_powerOnPermission[posn] = permission;
	}
	public void setPowerOnHoldPermission(int posn, boolean permission)
	{
		m_powerOnHoldPermission[posn] = permission;
	}
	public void setPowerOffNowPermission(int posn, boolean permission)
	{
		m_powerOffNowPermission[posn] = permission;
	}
	public void setRestartPermission(int posn, boolean permission)
	{
		m_restartPermission[posn] = permission;
	}
	public void setRestartNowPermission(int posn, boolean permission)
	{
		m_restartNowPermission[posn] = permission;
	}
	public void setShutDownPowerOffPermission(int posn, boolean permission)
	{
		m_shutDownPowerOffPermission[posn] = permission;
	}
	

}
