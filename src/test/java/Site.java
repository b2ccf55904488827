import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Starts the stand-in game website for the tests, points the programs at it through the proxy
 * settings, and gives the editor a home folder of its own for its defaults file.
 */
class Site {
	static File dir;
	static File home;

	static {
		try {
			File tmp = Files.createTempDirectory("frogs").toFile();
			dir = new File(tmp, "site");
			home = new File(tmp, "home");
			home.mkdirs();
			int port = GameServer.start(0, dir).getAddress().getPort();
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", "" + port);
			System.setProperty("user.home", home.getPath());
			// the tests make mouse events: the class is set up now, before a window can take the
			// toolkit's lock while it waits for that
			Class.forName("java.awt.event.MouseEvent");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// posts a game as the editor does and returns its number
	static String post(String message, String... rounds) throws Exception {
		String body = "type=FrogClient&0=" + message + "&";
		for (int i = 0; i < rounds.length; i++)
			body += (i + 1) + "=" + rounds[i] + "&";
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.fallback.example/cgi-bin/gamesend.pl").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.ISO_8859_1));
		}
		try (Scanner in = new Scanner(c.getInputStream())) {
			return in.nextLine();
		}
	}

	// the number the website gives to the next game
	static String nextNumber() {
		int n = 1;
		while (new File(dir, n + "data.txt").exists())
			n++;
		return "" + n;
	}

	static String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// runs r on the Swing thread, and fails when that thread is held up
	static void onEdt(Runnable r) throws Exception {
		FutureTask<Object> task = new FutureTask<>(r, null);
		SwingUtilities.invokeLater(task);
		task.get(15, TimeUnit.SECONDS);
	}

	static List<Frame> frames() {
		return Arrays.asList(Frame.getFrames());
	}

	// the program of that type in a window opened since the frames "before"
	@SuppressWarnings("unchecked")
	static <T> T opened(Class<T> type, List<Frame> before) {
		for (Frame f : Frame.getFrames()) {
			Container c = f instanceof javax.swing.JFrame ? ((javax.swing.JFrame) f).getContentPane() : f;
			if (!before.contains(f) && c.getComponentCount() > 0 && type.isInstance(c.getComponent(0)))
				return (T) c.getComponent(0);
		}
		return null;
	}
}
