/*
 * Runs the databank parser's main once against a local HTTP server that serves a temporary record
 * file. It then checks what main appended to the three store files under resources/databank, what
 * it printed, and that it opened one AnalyserFrame showing the new chart. Ten copies of a B-rated
 * record and ten of an AA record marked UFO come before a single AA record without UFO, so only
 * that last record may be stored.
 */
package databank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.find;
import static telbetor.gui.Swing.onEdt;

import telbetor.gui.AnalyserFrame;
import telbetor.gui.DataEntryPanel;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * One run of the parser against the random-page stand-in, serving a record file of the test's
 * own: only one record is rated AA without UFO, so the parser must skip the others.
 */
public class AstroDatabankStringParserTest {

	private static final String[] FILES = {"names.txt", "horoscopes.txt", "counter.txt"};

	@Test
	void fetchesOneAaRecordIntoTheStore() throws Exception {
		// The raw bytes of each store file are kept so the finally block can write them back
		// exactly.
		Map<Path, byte[]> saved = new LinkedHashMap<>();
		for (String f : FILES) {
			Path p = Paths.get("resources/databank", f);
			saved.put(p, Files.readAllBytes(p));
		}
		Path records = Files.createTempFile("records", ".txt");
		// Ten copies of each rejected record make a missing AA or UFO check show almost surely.
		List<String> lines = new ArrayList<>();
		lines.addAll(Collections.nCopies(10, "Peter Colby;M;14 July 1960 at 9:00;Denver, Colorado, 39n44, 104w59;MST h7w;Sun 22°Can Moon 10°Lib Asc 04°Vir;B;"));
		lines.addAll(Collections.nCopies(10, "Lucy Harrow;F;2 June 1947 at 3:20;Roswell, New Mexico, 33n24, 104w31;MST h7w;Sun 11°Gem Moon 29°Cap Asc 16°Ari;AA;UFO sighting"));
		lines.add("Robert Haines;M;3 March 1952 at 14:30;Boston, Massachusetts, 42n21, 71w04;EST h5w;Sun 13°Pis Moon 27°Sag Asc 08°Can;AA;");
		Files.write(records, lines, StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, and getAddress().getPort() reads the one it
		// chose.
		HttpServer server = RandomPageServer.start(0, records.toString());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		List<String> names = new ArrayList<>(), horoscopes = new ArrayList<>();
		try {
			// n, the counter before the run, is the number the new chart's name must carry. The
			// expected lists start from the files' current lines.
			int n = Integer.parseInt(new String(saved.get(Paths.get("resources/databank/counter.txt"))).trim());
			names.addAll(Files.readAllLines(Paths.get("resources/databank/names.txt")));
			horoscopes.addAll(Files.readAllLines(Paths.get("resources/databank/horoscopes.txt")));
			// Points databank.url at the local server's random-page path.
			System.setProperty("databank.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/astro-databank/Special:Random");
			// Output is captured with autoflush for the check on printed data. It is put back
			// right after main so assertion messages print normally, and again in finally in case
			// main throws.
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			AstroDatabankStringParser.main(new String[0]);
			System.setOut(out);

			names.add("test" + n + " --> Robert Haines");
			// getHoroscopeData ends the record with a line end and println adds a blank line.
			horoscopes.add("test" + n + ",03-03-1952 14:30:00,71,04,W,42,21,N,GMT-5:00");
			horoscopes.add("");
			// The record's 3 March 1952 at 14:30 becomes 03-03-1952 14:30:00. 42n21 and 71w04
			// become 42,21,N and 71,04,W, and EST h5w becomes GMT-5:00.
			assertEquals(names, Files.readAllLines(Paths.get("resources/databank/names.txt")));
			assertEquals(horoscopes, Files.readAllLines(Paths.get("resources/databank/horoscopes.txt")));
			// The counter file must now hold n + 1 and nothing else.
			assertEquals(List.of(String.valueOf(n + 1)), Files.readAllLines(Paths.get("resources/databank/counter.txt")));
			assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Astrology data Sun 13°Pis Moon 27°Sag Asc 08°Can"));

			// Only displayable frames count, so frames already disposed are not matched.
			List<AnalyserFrame> frames = new ArrayList<>();
			for (Frame f : Frame.getFrames()) {
				if (f instanceof AnalyserFrame && f.isDisplayable()) {
					frames.add((AnalyserFrame) f);
				}
			}
			assertEquals(1, frames.size());
			// The first JComboBox in the frame's DataEntryPanel, read on the event thread, must
			// have the new chart selected.
			assertEquals("test" + n, onEdt(() -> find(find(frames.get(0), DataEntryPanel.class), JComboBox.class).getSelectedItem()));
		} finally {
			System.setOut(out);
			System.clearProperty("databank.url");
			server.stop(0);
			Files.delete(records);
			// Frames are disposed on the event thread, and the test waits for that before the
			// store files are restored.
			SwingUtilities.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof AnalyserFrame) {
						f.dispose();
					}
				}
			});
			for (Map.Entry<Path, byte[]> e : saved.entrySet()) {
				Files.write(e.getKey(), e.getValue());
			}
		}
	}
}
