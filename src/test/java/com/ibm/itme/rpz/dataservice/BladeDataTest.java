/*
 * Checks BladeData's per-index storage. Values read back only for an index below the count given
 * to setCount, and a negative index gives null. Slot lists keep their -1 entries. getChassisIp
 * picks the first IPv4 address from a comma-separated list, or returns the input when there is
 * none.
 */
package com.ibm.itme.rpz.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.itme.rpz.network.IpData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BladeDataTest {

	@Test
	public void positionsAnswerOnlyBelowTheCount() throws Exception {
		BladeData data = new BladeData();
		IpData ip = new IpData("127.0.0.11");
		data.setBladeIpData(0, ip);
		data.setBladeHostName(1, "blade2");
		// Values can be set before the count; raising the count to 2 later exposes host name 1
		// without setting it again.
		data.setCount(1);
		assertSame(ip, data.getIpData(0));
		assertNull(data.getBladeHostName(1));
		assertNull(data.getIpData(-1));
		data.setCount(2);
		assertEquals("blade2", data.getBladeHostName(1));
	}

	@Test
	public void unknownSlotsStayUnknown() throws Exception {
		BladeData data = new BladeData();
		data.setBladeSlotArray(0, new ArrayList<Long>(Arrays.asList(3L, -1L)));
		data.setCount(1);
		assertEquals(Arrays.asList(3L, -1L), data.getBladeSlotArray(0));
	}

	@Test
	public void chassisIpIsTheFirstIpv4AddressElseTheInput() throws Exception {
		BladeData data = new BladeData();
		data.setChassisIp(0, "::1,127.0.0.1");
		data.setChassisIp(1, "::1");
		data.setCount(2);
		assertEquals("127.0.0.1", data.getChassisIp(0));
		assertEquals("::1", data.getChassisIp(1));
	}
}
