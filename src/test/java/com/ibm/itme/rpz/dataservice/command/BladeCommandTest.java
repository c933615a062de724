package com.ibm.itme.rpz.dataservice.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.itme.rpz.core.itme.ItmeBlade;
import com.ibm.itme.rpz.restservice.Response;
import com.ibm.itme.rpz.utils.Session;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ManagementServer;

public class BladeCommandTest {

	private static final String POWER = "com.ibm.sysmgt.powermgt.powerservice.";
	private static HttpsServer server;
	private Session session = new Session("localhost", "admin", "secret");

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is fixed, so a second server in the same run would fail to bind until
		// stopServer has run.
		server = ManagementServer.start("admin", "secret");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String body(int code, Response response) {
		assertEquals(code, response.getHttpResponseCode());
		return response.getHttpResponseData();
	}

	@Test
	public void inventoryQueries() {
		assertTrue(body(200, BladeCommand.getInventoryAllSystems(session)).contains("\"Name\": \"Blade 2\""));
		assertTrue(body(200, BladeCommand.getInventoryAllFrmSystems(session)).contains("\"OID\": 43"));
		assertTrue(body(200, BladeCommand.getBladePowerState(session)).contains("\"PowerState\": "));
		// The OID query must return blade 43 alone, without blade 42.
		String one = body(200, BladeCommand.getInventoryFrmSystemsFromOid(session, 43));
		assertTrue(one.contains("\"OID\": 43") && !one.contains("\"OID\": 42"));
		String related = body(200, BladeCommand.getInventoryAllFrmSystemsBaseDirector(session));
		assertTrue(related.contains("\"Name\": \"Blade 1\", \"ChassisSlot\": 1, \"Architecture\": \"x86_64\"}"));
		assertEquals("{\"OID\": 42, \"HostName\": \"blade1.chassis1\", \"IPV4Address\": \"127.0.0.11\"}",
				body(200, BladeCommand.getInventoryFromOid(session, "Server", 42)));
	}

	@Test
	public void bladeProperties() {
		assertEquals("{\"OID\": 42, \"AccessState\": \"Unlocked\", \"CommunicationState\": \"Online\"}",
				body(200, BladeCommand.getBladeRemoteControlState(session, 42)));
		assertTrue(body(200, BladeCommand.getBladeChassisTypeDescription(session, 42)).contains("\"Blade chassis\""));
		// The controller lookup answers a JSON array of the one matching system, here blade 43
		// with subtype Type 1.
		assertEquals("[{\"OID\": 43, \"ControllerSubtype\": \"Type 1\"}]",
				body(200, BladeCommand.getBladeMgmtControllerType(session, 43)));
	}

	@Test
	public void eventLookups() {
		assertTrue(body(200, BladeCommand.getChassisOidFromEventId(session, 100)).contains("\"ChassisOID\": 10"));
		assertTrue(body(200, BladeCommand.getBladeOidFromEventId(session, 101)).contains("\"BladeOID\": 43"));
	}

	@Test
	public void tasksAllowedOrNot() {
		body(200, BladeCommand.getTaskFromOid(session, 42, POWER + "PowerOffNow"));
		assertTrue(BladeCommand.getUserPermissionToTaskOnBlade(session, 42, POWER + "PowerOffNow"));
		assertFalse(BladeCommand.getUserPermissionToTaskOnBlade(session, 43, POWER + "PowerOffNow"));
		assertEquals(8223, BladeCommand.getTaskFromOid(session, 43, POWER + "PowerOffNow").getRequestReturnCode());
	}

	@Test
	public void powerCommandAndItsJob() {
		String job = body(201, BladeCommand.executePowerCommand(session, 43, POWER + "PowerOn"));
		String jobUri = job.substring(job.indexOf("https://"), job.lastIndexOf('"'));
		assertTrue(body(200, BladeCommand.getJobStatus(session, jobUri)).contains("\"DisplayName\": \"Power On 43\""));
		// PowerOn sets blade 43's PowerState from 0 to 1 in the shared server.
		assertTrue(body(200, BladeCommand.getInventoryFrmSystemsFromOid(session, 43)).contains("\"PowerState\": 1"));
		// The stand-in listens on 127.0.0.1 only, so this request throws and returns no earlier answer.
		assertNull(BladeCommand.executePowerCommand(new Session("::1", "admin", "secret"), 43, POWER + "PowerOn"));
	}

	@Test
	public void bladeSignInToken() {
		assertTrue(body(200, BladeCommand.getImmv2BladeAuthenticationToken(session, new ItmeBlade(42, true)))
				.contains("\"SingleUserMode\": true"));
		assertTrue(body(200, BladeCommand.getImmv2BladeAuthenticationToken(session, new ItmeBlade(42, false)))
				.contains("\"SingleUserMode\": false"));
	}

	@Test
	public void wrongPasswordAndUnknownOid() {
		body(401, BladeCommand.getInventoryAllSystems(new Session("localhost", "admin", "wrong")));
		body(404, BladeCommand.getInventoryFrmSystemsFromOid(session, 99));
	}
}
