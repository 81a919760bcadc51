// Stands in for the chart server that Charts > Download selected fetches from (AppSettings.chartServerUrl):
// a small HTTP server on loopback. GET NAME.zip under the base URL zips the chart's folder NAME/ (held in
// the server's folder, e.g. stubs/chartserver/XX5TEST1/XX5TEST1.000) on request; the base URL serves the
// folder's terms.html (the terms page); any other request answers 404.
// By hand: java -cp target/classes unnamed.ChartServer 8057 stubs/chartserver  (base URL
// http://127.0.0.1:8057/). Tests and the start call ChartServer.start(folder): in-process, free loopback port.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ChartServer {
	/** Starts the server on 127.0.0.1:port (0: a free port) over the folder; returns its base URL. */
	public static String start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Starts the server on a free loopback port; returns its base URL. */
	public static String start(File folder) {
		try {
			return start(0, folder);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.endsWith(".zip") ? path.substring(1, path.length() - 4) : "";
		int code = 200;
		byte[] body;
		if (path.equals("/")) {
			body = Files.readAllBytes(new File(folder, "terms.html").toPath());
		} else if (!name.isEmpty() && !name.contains("/") && new File(folder, name).isDirectory()) {
			body = zip(new File(folder, name));
		} else {
			code = 404;
			body = ("no chart " + path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The files of the chart folder as a zip whose entries are FOLDER/FILE. */
	static byte[] zip(File chartFolder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : chartFolder.listFiles()) {
				zip.putNextEntry(new ZipEntry(chartFolder.getName() + "/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** args: port, folder. */
	public static void main(String[] args) throws IOException {
		System.out.println("Chart server at " + start(Integer.parseInt(args[0]), new File(args[1])));
	}
}
