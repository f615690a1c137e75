/*
 * Stand-in for the astro-databank site's random-page service, which can't be reached from here.
 * It serves, at /astro-databank/Special:Random, a record picked at random from
 * stubs/databank/records.txt as a page with the "infobox toccolours" table that
 * AstroDatabankStringParser reads. Some records are not rated AA or are marked UFO, so the
 * parser has to ask again.
 * Start: mvn -q exec:java -Dexec.mainClass=databank.RandomPageServer [-Dexec.args=PORT]
 */
package databank;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class RandomPageServer {

	public static HttpServer start(int port, String recordFile) throws Exception {
		List<String[]> records = Files.readAllLines(Paths.get(recordFile), StandardCharsets.UTF_8).stream()
				.filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split(";", -1))
				.collect(Collectors.toList());
		Random random = new Random();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/astro-databank/Special:Random", exchange -> {
			byte[] page = toPage(records.get(random.nextInt(records.size()))).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		return server;
	}

	static String toPage(String[] r) {
		return "<html><body><table class=\"infobox toccolours\"><tbody>"
				+ "<tr><td>Name</td><td>" + r[0] + "</td><td>Gender: " + r[1] + "</td></tr>"
				+ "<tr><td>born on</td><td>" + r[2] + " (= " + r[2].substring(r[2].indexOf(" at ") + 4) + ")</td></tr>"
				+ "<tr><td>Place</td><td>" + r[3] + "</td></tr>"
				+ "<tr><td>Timezone</td><td>" + r[4] + " (standard time)</td></tr>"
				+ "<tr><td>Astrology data</td><td>" + r[5] + "</td></tr>"
				+ "<tr><td>Rodden Rating " + r[6] + "</td><td>" + r[7] + "</td></tr>"
				+ "</tbody></table></body></html>";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, "stubs/databank/records.txt");
		System.out.println("Random-page stand-in on http://127.0.0.1:" + port + "/astro-databank/Special:Random");
	}
}
