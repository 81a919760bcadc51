// Stands in for the NOAA hosts the tide and buoy station layers fetch from: the CO-OPS active tide
// station list (opendap.co-ops.nos.noaa.gov), the CO-OPS data getter for tide predictions and water
// levels (tidesandcurrents.noaa.gov), and the NDBC active station list and latest observation RSS
// (www.ndbc.noaa.gov). It answers https://<host>/<path> at <base>/<host>/<path>, the address
// AppUtils.fetchXmlFeed asks for when AppSettings.stationServerBase is <base>, from the data files in
// stubs/stationserver: the two station lists as they are, the predictions and water levels computed for
// the requested station, dates and range from the station's harmonic constituents (tides.txt), and the
// buoy's latest observation (buoyobs.txt). A tide station without data gets the feed's <error> answer, a
// buoy without data 404.
// Start by hand from the project folder: java stubs/unnamed/StationServer.java [port [dataDir]]
// (port 8157 unless given); tests and StartApp call StationServer.start().
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StationServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final ZonedDateTime EPOCH = ZonedDateTime.of(2000, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
	/** Speeds of the harmonic constituents, degrees an hour. */
	private static final Map<String, Double> SPEEDS = Map.of("M2", 28.9841042, "S2", 30.0, "N2", 28.4397295,
			"K1", 15.0410686, "O1", 13.9430356);
	private static final String NO_DATA = "No data was found. This product may not be offered at this station at the requested time.";
	private static String base;

	private final File dir;

	private StationServer(File dir) {
		this.dir = dir;
	}

	/** Starts the server once, on a free loopback port with the data in stubs/stationserver; its base URL. */
	public static synchronized String start() {
		if (base == null) {
			try {
				base = "http://127.0.0.1:" + serve(0, new File("stubs/stationserver")).getAddress().getPort();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return base;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = serve(args.length > 0 ? Integer.parseInt(args[0]) : 8157,
				new File(args.length > 1 ? args[1] : "stubs/stationserver"));
		System.out.println("station server at http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static HttpServer serve(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new StationServer(dir)::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		try {
			if (path.equals("/opendap.co-ops.nos.noaa.gov/axis/webservices/activestations/response.jsp"))
				body = read("tidestations.xml");
			else if (path.equals("/tidesandcurrents.noaa.gov/api/datagetter"))
				body = dataGetter(query(exchange.getRequestURI().getRawQuery()));
			else if (path.equals("/www.ndbc.noaa.gov/activestations.xml"))
				body = read("ndbcstations.xml");
			else if (path.startsWith("/www.ndbc.noaa.gov/data/latest_obs/") && path.endsWith(".rss"))
				body = latestObservation(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
			else
				body = null;
			if (body == null) {
				status = 404;
				body = "Not Found";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	/** The line of tides.txt for the station, split at blanks, or null. */
	private String[] tideModel(String station) throws IOException {
		for (String line : Files.readAllLines(new File(dir, "tides.txt").toPath())) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields[0].equals(station))
				return fields;
		}
		return null;
	}

	/** Level above MLLW in feet: the mean level plus amplitude * cos(speed * hours since EPOCH - phase) of each constituent. */
	private static double level(String[] model, ZonedDateTime t) {
		// No node factors or astronomical arguments are applied, so these levels differ from the
		// NOAA predictions for the same station.
		double hours = ChronoUnit.SECONDS.between(EPOCH, t) / 3600.0;
		double level = Double.parseDouble(model[2]);
		for (int i = 3; i + 2 < model.length; i += 3)
			level += Double.parseDouble(model[i + 1]) * Math.cos(Math.toRadians(SPEEDS.get(model[i]) * hours - Double.parseDouble(model[i + 2])));
		return level;
	}

	/**
	 * product=predictions with interval=hilo: every high and low from the start of begin_date to the end
	 * of end_date (yyyyMMdd); product=water_level with range=N: the levels every 6 minutes over the last
	 * N hours. Times are the station's local time (time_zone=lst_ldt); levels are feet (units=english)
	 * above MLLW, the one datum offered.
	 */
	private String dataGetter(Map<String, String> q) throws IOException {
		String[] model = tideModel(q.get("station"));
		if (model == null || !"MLLW".equals(q.get("datum")))
			return "<error>" + NO_DATA + "</error>";
		// units and time_zone are not read: levels are always feet and times local, where the real
		// data getter gives metric or GMT when asked.
		ZoneId zone = ZoneId.of(model[1]);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
		// Only hilo predictions and range-based water levels are served; other intervals, and
		// water levels by begin_date and end_date, which the real data getter offers, get the
		// error answer.
		if ("predictions".equals(q.get("product")) && "hilo".equals(q.get("interval"))) {
			ZonedDateTime t = LocalDate.parse(q.get("begin_date"), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(zone);
			ZonedDateTime end = LocalDate.parse(q.get("end_date"), DateTimeFormatter.BASIC_ISO_DATE).plusDays(1).atStartOfDay(zone);
			// A high or low is a minute where the level turns.
			double before = level(model, t.minusMinutes(1)), now = level(model, t);
			for (; t.isBefore(end); t = t.plusMinutes(1)) {
				double after = level(model, t.plusMinutes(1));
				if ((now > before && now >= after) || (now < before && now <= after))
					xml.append(String.format(Locale.US, "<pr t=\"%s\" v=\"%.3f\" type=\"%s\"/>\n", t.format(TIME), now, now > before ? "H" : "L"));
				before = now;
				now = after;
			}
		} else if ("water_level".equals(q.get("product")) && q.get("range") != null) {
			ZonedDateTime end = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES);
			end = end.minusMinutes(end.getMinute() % 6);
			xml.append("<observations>\n");
			for (ZonedDateTime t = end.minusHours(Integer.parseInt(q.get("range"))); !t.isAfter(end); t = t.plusMinutes(6))
				xml.append(String.format(Locale.US, "<wl t=\"%s\" v=\"%.3f\" s=\"0.000\" f=\"0,0,0,0\" q=\"p\"/>\n", t.format(TIME), level(model, t)));
			xml.append("</observations>\n");
		} else
			return "<error>Wrong product, interval or range.</error>";
		return xml.append("</data>\n").toString();
	}

	/** The RSS of the buoy's latest line in buoyobs.txt, placed by ndbcstations.xml, or null. */
	private String latestObservation(String station) throws Exception {
		String[] latest = null;
		for (String line : Files.readAllLines(new File(dir, "buoyobs.txt").toPath())) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields[0].equals(station) && (latest == null || (fields[1] + fields[2]).compareTo(latest[1] + latest[2]) > 0))
				latest = fields;
		}
		Element buoy = null;
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "ndbcstations.xml")).getElementsByTagName("station");
		for (int i = 0; i < list.getLength(); i++)
			if (((Element) list.item(i)).getAttribute("id").equals(station))
				buoy = (Element) list.item(i);
		if (latest == null || buoy == null)
			return null;
		String name = buoy.getAttribute("name");
		double lat = Double.parseDouble(buoy.getAttribute("lat")), lon = Double.parseDouble(buoy.getAttribute("lon"));
		int direction = Integer.parseInt(latest[3]);
		String time = ZonedDateTime.of(java.time.LocalDateTime.parse(latest[1] + " " + latest[2], TIME), ZoneOffset.UTC)
				.format(DateTimeFormatter.ofPattern("MMMM d, yyyy h:mm a 'UTC'", Locale.US));
		String description = "<strong>" + time + "</strong><br />\n"
				+ String.format(Locale.US, "<strong>Location:</strong> %.3f%s %.3f%s<br />\n", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E")
				+ "<strong>Wind Direction:</strong> " + "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ")[(int) Math.round(direction / 22.5) % 16]
				+ " (" + direction + "&#176;)<br />\n"
				+ "<strong>Wind Speed:</strong> " + latest[4] + " knots<br />\n"
				+ "<strong>Significant Wave Height:</strong> " + latest[5] + " ft<br />\n"
				+ "<strong>Air Temperature:</strong> " + latest[6] + "&#176;F<br />\n"
				+ "<strong>Water Temperature:</strong> " + latest[7] + "&#176;F<br />\n";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
				+ "<title>NDBC - Station " + station + " - " + name + " Observations</title>\n"
				+ "<description>Latest observation of station " + station + "</description>\n"
				+ "<item>\n<title>Station " + station + " - " + name + "</title>\n"
				+ "<description><![CDATA[\n" + description + "]]></description>\n</item>\n</channel>\n</rss>\n";
	}
}
