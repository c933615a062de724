package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the management server: HTTPS on port 8422 of this machine, with the self-signed
 * certificate for localhost in stubs/localhost.p12 (password changeit). It holds two blades of one
 * chassis in memory and answers the URIs that BladeCommand builds, for one user and password.
 *
 * Run: java -cp target/classes standin.ManagementServer USER PASSWORD
 */
public class ManagementServer implements HttpHandler {

	private static final String ROOT = "/ibm/director/rest";
	private static final String POWER = "com.ibm.sysmgt.powermgt.powerservice.";

	private String authorization;
	private Map<Long, Map<String, Object>> systems = new LinkedHashMap<Long, Map<String, Object>>();
	private Map<Long, List<String>> tasks = new HashMap<Long, List<String>>();
	// event id to the chassis and blade oids that it names
	private Map<Long, long[]> events = new HashMap<Long, long[]>();
	private List<String> jobs = new ArrayList<String>();

	public ManagementServer(String user, String password) {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		system(42, "Blade 1", 1, 1, "Type 2", "PowerOn", "PowerOffNow", "Restart", "ShutDownAndPowerOff");
		system(43, "Blade 2", 2, 0, "Type 1", "PowerOn");
		events.put(100L, new long[] { 10, 42 });
		events.put(101L, new long[] { 10, 43 });
	}

	public static void main(String[] args) throws Exception {
		start(args[0], args[1]);
	}

	public static HttpsServer start(String user, String password) throws Exception {
		char[] storePassword = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
			keys.load(in, storePassword);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, storePassword);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8422), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(ROOT, new ManagementServer(user, password));
		server.start();
		return server;
	}

	private void system(long oid, String name, long slot, long powerState, String controller, String... allowed) {
		Map<String, Object> system = new LinkedHashMap<String, Object>();
		system.put("OID", oid);
		system.put("Name", name);
		system.put("HostName", "blade" + slot + ".chassis1");
		system.put("IPV4Address", "127.0.0." + (10 + slot));
		system.put("PowerState", powerState);
		system.put("ChassisSlot", slot);
		system.put("ChassisOID", 10L);
		system.put("Architecture", "x86_64");
		system.put("AccessState", "Unlocked");
		system.put("CommunicationState", "Online");
		system.put("ChassisTypeDescription", "Blade chassis");
		system.put("ControllerSubtype", controller);
		systems.put(oid, system);
		List<String> hints = new ArrayList<String>();
		for (String task : allowed)
			hints.add(POWER + task);
		tasks.put(oid, hints);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
		String query = exchange.getRequestURI().getRawQuery();
		List<String> props = query == null ? null : Arrays.asList(parameter(query, "Props").split(","));
		Map<String, Object> system = path.length > 3 && path[3].matches("\\d+") ? systems.get(Long.valueOf(path[3])) : null;
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			reply(exchange, 401, "{\"Message\": \"Wrong user or password\"}");
		else if (path[1].equals("events") && events.containsKey(Long.valueOf(path[2]))) {
			long[] event = events.get(Long.valueOf(path[2]));
			reply(exchange, 200, "{\"EventID\": " + path[2] + ", \"ChassisOID\": " + event[0] + ", \"BladeOID\": " + event[1] + "}");
		} else if (path[1].equals("jobs") && Integer.parseInt(path[2]) < jobs.size())
			reply(exchange, 200, "{\"JobID\": " + path[2] + ", \"DisplayName\": \"" + jobs.get(Integer.parseInt(path[2])) + "\", \"Status\": \"Complete\"}");
		else if (path.length == 3 && path[2].equals("ManagementController")) {
			Matcher oid = Pattern.compile("OID\\+=\\+(\\d+)").matcher(query);
			system = oid.find() ? systems.get(Long.valueOf(oid.group(1))) : null;
			reply(exchange, system == null ? 404 : 200, system == null ? "[]" : "[" + json(system, props) + "]");
		} else if (path[1].equals("groups") || path[1].equals("internal") && path.length == 3) {
			List<String> list = new ArrayList<String>();
			for (Map<String, Object> each : systems.values())
				list.add(json(each, props == null ? null : join(props, parameter(query, "RelatedSystemProps"))));
			reply(exchange, 200, "[" + String.join(", ", list) + "]");
		} else if (system == null)
			reply(exchange, 404, "{\"Message\": \"No such resource\"}");
		else if (path.length == 4)
			reply(exchange, 200, json(system, props));
		else if (path[4].equals("authToken"))
			reply(exchange, 200, "{\"OID\": " + path[3] + ", \"Token\": \"" + UUID.randomUUID()
					+ "\", \"SingleUserMode\": " + parameter(query, "SingleUserMode") + "}");
		else if (!tasks.get(Long.valueOf(path[3])).contains(path[5]))
			reply(exchange, 404, "{\"ReturnCode\": 8223, \"Message\": \"Task not allowed on this system\"}");
		else if (path.length == 6)
			reply(exchange, 200, "{\"TaskID\": \"" + path[5] + "\", \"OID\": " + path[3] + "}");
		else
			power(exchange, system, path[5]);
	}

	private void power(HttpExchange exchange, Map<String, Object> system, String task) throws IOException {
		Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		Matcher name = Pattern.compile("\"DisplayName\"\\s*:\\s*\"([^\"]*)\"").matcher(body.hasNext() ? body.next() : "");
		jobs.add(name.find() ? name.group(1) : task);
		if (task.endsWith("PowerOn") || task.contains("Restart"))
			system.put("PowerState", 1L);
		else if (task.contains("Off") || task.endsWith("ShutDown"))
			system.put("PowerState", 0L);
		String job = "https://" + exchange.getRequestHeaders().getFirst("Host") + ROOT + "/jobs/" + (jobs.size() - 1);
		exchange.getResponseHeaders().add("Location", job);
		reply(exchange, 201, "{\"JobURI\": \"" + job + "\"}");
	}

	// The named props of a system, and its OID; all of them when props is null.
	private static String json(Map<String, Object> system, List<String> props) {
		List<String> fields = new ArrayList<String>();
		for (Map.Entry<String, Object> field : system.entrySet())
			if (props == null || props.contains(field.getKey()) || field.getKey().equals("OID"))
				fields.add("\"" + field.getKey() + "\": " + (field.getValue() instanceof String ? "\"" + field.getValue() + "\"" : field.getValue()));
		return "{" + String.join(", ", fields) + "}";
	}

	private static List<String> join(List<String> props, String more) {
		List<String> all = new ArrayList<String>(props);
		all.addAll(Arrays.asList(more.split(",")));
		return all;
	}

	private static String parameter(String query, String name) {
		Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
		return value.find() ? value.group(1) : "";
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
