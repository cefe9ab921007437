package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

/**
 * Stand-in for the plot web service and the elevation service, which can't be had here (see
 * ../shared/SERVER.md). It answers every endpoint the app calls, on loopback: users come from
 * stubs/users.txt, species from stubs/species.txt, elevations from stubs/elevation.txt (nearest
 * point), and the plots it is sent are kept in memory. The latest app version is the system
 * property stub.latestVersion (default 1.0).
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stubs.PlotService
 * -Dexec.classpathScope=test [-Dexec.args=PORT]
 */
public class PlotService {
	/** Plot header fields in the order /getplotdata answers them (SERVER.md). */
	static final String[] HEADER = {"id", "fclass_id", "block_number", "cluster_number", "plot_number",
			"zone", "map_utm_e", "map_utm_n", "date", "leader", "plot_remarks", "main_site_type",
			"fao_landuse", "forest_type", "crown_cover", "centre", "n", "e", "s", "w", "promark", "mmcx",
			"file_name", "logging_time", "gps_e", "gps_n", "altitude"};
	/** The nine values the app keeps for each tree, in the order of its upload parts. */
	static final String[] TREE = {"speciesCode", "speciesName", "d", "sampleTreeType", "h", "hCrown",
			"base", "baseCrown", "remarks"};

	/** A stored plot: its owner, header fields, trees and photo parts. */
	public static class Plot {
		public String username;
		public final Map<String, String> fields = new HashMap<String, String>();
		public final List<Map<String, String>> trees = new ArrayList<Map<String, String>>();
		public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	}

	public final TreeMap<Integer, Plot> plots = new TreeMap<Integer, Plot>();
	private final HttpServer server;
	private final Path dataDir;

	public PlotService(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server base that the app's nfsi.server setting takes. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PlotService service = new PlotService(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs"));
		System.out.println("Plot web service stub at " + service.base());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String reply;
		String type = "text/plain; charset=UTF-8";
		try {
			synchronized (this) {
				if (path.equals("/savetreesig/login")) {
					reply = login(form(body));
				} else if (path.equals("/savetreesig/gettreedata")) {
					reply = treeData();
				} else if (path.equals("/savetreesig/getplotdata")) {
					reply = plotData(form(body));
				} else if (path.equals("/savetreesig/save")) {
					reply = save(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				} else if (path.equals("/savetreesig/update")) {
					reply = isNewer(System.getProperty("stub.latestVersion", "1.0"), form(body).get("version"))
							? "true" : "false";
				} else if (path.equals("/mobile/map")) {
					type = "text/html; charset=UTF-8";
					reply = "<html><head><title>Plot map</title></head><body><h1>Plot map</h1>"
							+ "<p>" + plots.size() + " plots stored.</p></body></html>";
				} else if (path.equals("/maps/api/elevation/xml")) {
					type = "text/xml; charset=UTF-8";
					// Only locations is read; the Google Maps Elevation API also requires a key
					// parameter and refuses requests without one, while this stub answers them
					// with status OK.
					reply = elevation(form(exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)));
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
			}
		} catch (Exception e) {
			reply = "Error: " + e;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private String login(Map<String, String> form) throws IOException {
		for (String[] user : table("users.txt")) {
			if (user[0].equals(form.get("username")) && user[1].equals(form.get("password"))) {
				return "found";
			}
		}
		return "not found";
	}

	private String treeData() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] species : table("species.txt")) {
			sb.append(species[1]).append('\n').append(species[2]).append('\n').append(species[0]).append(":::");
		}
		return sb.append('\n').toString();
	}

	private String plotData(Map<String, String> form) {
		String request = form.get("request");
		String username = form.getOrDefault("username", "");
		StringBuilder sb = new StringBuilder();
		if ("list".equals(request)) {
			for (Map.Entry<Integer, Plot> plot : plots.entrySet()) {
				if (username.isEmpty() || username.equals(plot.getValue().username)) {
					sb.append(plot.getKey()).append('|');
				}
			}
			return sb.toString();
		}
		int id = Integer.parseInt(request);
		Plot plot = plots.get(id);
		if (plot == null) {
			return "";
		}
		for (String field : HEADER) {
			sb.append(field.equals("id") ? String.valueOf(id) : plot.fields.getOrDefault(field, "")).append('|');
		}
		sb.append("POINT(").append(number(plot.fields.get("gps_e"))).append(' ')
				.append(number(plot.fields.get("gps_n"))).append(")|");
		for (int i = 0; i < plot.trees.size(); i++) {
			sb.append(id * 1000 + i + 1).append('|').append(id).append('|').append(i + 1).append('|');
			for (String value : TREE) {
				sb.append(plot.trees.get(i).getOrDefault(value, "")).append('|');
			}
		}
		return sb.toString();
	}

	/** A geometry column holds numbers only: an empty coordinate is stored as 0. */
	private static String number(String value) {
		return value == null || value.isEmpty() ? "0" : value;
	}

	private String save(final String contentType, final byte[] body) throws Exception {
		FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return contentType;
			}

			@Deprecated
			public int getContentLength() {
				return body.length;
			}

			public InputStream getInputStream() {
				return new ByteArrayInputStream(body);
			}
		});
		Map<String, String> parts = new HashMap<String, String>();
		Plot plot = new Plot();
		while (items.hasNext()) {
			FileItemStream item = items.next();
			byte[] value = item.openStream().readAllBytes();
			if (item.isFormField()) {
				parts.put(item.getFieldName(), new String(value, StandardCharsets.UTF_8));
			} else {
				plot.photos.put(item.getFieldName(), value);
			}
		}
		plot.username = parts.getOrDefault("username", "");
		boolean known = false;
		for (String[] user : table("users.txt")) {
			known |= user[0].equals(plot.username);
		}
		if (!known) {
			return "Error: unknown user " + plot.username;
		}
		for (String field : HEADER) {
			if (parts.containsKey(field)) {
				plot.fields.put(field, parts.get(field));
			}
		}
		for (int i = 1; parts.containsKey("speciesCode" + i); i++) {
			Map<String, String> tree = new HashMap<String, String>();
			for (String value : TREE) {
				tree.put(value, parts.getOrDefault(value + i, ""));
			}
			plot.trees.add(tree);
		}
		for (int i = 1; i <= 4; i++) {
			plot.fields.put("description" + i, parts.getOrDefault("description" + i, ""));
		}
		int gid = Integer.parseInt(parts.getOrDefault("gid", "-1"));
		if (gid < 0) {
			gid = plots.isEmpty() ? 1 : plots.lastKey() + 1;
		}
		plots.put(gid, plot);
		return "Success";
	}

	/** True when version a is newer than version b, compared number by number ("1.10" > "1.9"). */
	static boolean isNewer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private String elevation(Map<String, String> query) throws IOException {
		// The Google Maps Elevation API accepts several points separated by '|' and returns one
		// result for each; this stub reads a single latitude,longitude pair and returns one
		// result.
		String[] location = query.get("locations").split(",");
		double lat = Double.parseDouble(location[0]);
		double lng = Double.parseDouble(location[1]);
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] point : table("elevation.txt")) {
			double dLat = Double.parseDouble(point[0]) - lat;
			double dLng = Double.parseDouble(point[1]) - lng;
			double distance = dLat * dLat + dLng * dLng;
			if (distance < best) {
				best = distance;
				nearest = point;
			}
		}
		// The Google Maps Elevation API also gives a resolution element with each result; this
		// stub leaves it out.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>OK</status>\n <result>\n"
				+ "  <location>\n   <lat>" + lat + "</lat>\n   <lng>" + lng + "</lng>\n  </location>\n"
				+ "  <elevation>" + nearest[2] + "</elevation>\n </result>\n</ElevationResponse>\n";
	}

	/** The rows of a data file in stubs/: one a line, values split by ';', '#' lines left out. */
	private List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split(";"));
			}
		}
		return rows;
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
