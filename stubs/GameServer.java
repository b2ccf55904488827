// Stand-in for the game website (cgi-bin/gamesend.pl, cgi-bin/gamelog.pl and the gamedata/ files),
// which cannot be had here. It keeps what the programs send and gives it back, for any host name:
//   java stubs/GameServer.java PORT DIR
// then start the programs with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {

	public static HttpServer start(int port, File dir) throws IOException {
		dir.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cgi-bin/gamesend.pl", e -> answer(e, 200, (newGame(dir, read(e, StandardCharsets.ISO_8859_1)) + "\n").getBytes()));
		server.createContext("/cgi-bin/gamelog.pl", e -> answer(e, 200, (addLog(dir, read(e, StandardCharsets.US_ASCII)) + "\n").getBytes()));
		server.createContext("/gamedata/", e -> {
			File f = new File(dir, new File(e.getRequestURI().getPath()).getName());
			if (f.isFile())
				answer(e, 200, Files.readAllBytes(f.toPath()));
			else
				answer(e, 404, "not found\n".getBytes());
		});
		server.start();
		return server;
	}

	static String read(HttpExchange e, Charset cs) throws IOException {
		return new String(e.getRequestBody().readAllBytes(), cs);
	}

	static void answer(HttpExchange e, int code, byte[] body) throws IOException {
		e.sendResponseHeaders(code, body.length);
		OutputStream out = e.getResponseBody();
		out.write(body);
		out.close();
	}

	// the fields of a form body "a=1&b=2", as they stand
	static Map<String, String> fields(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String field : body.split("&")) {
			int eq = field.indexOf('=');
			if (eq > -1)
				fields.put(field.substring(0, eq), field.substring(eq + 1));
		}
		return fields;
	}

	// body "type=FrogClient&0=<message>&1=<line>&...", URL-encoded: stored as <n>data.txt, one value a line
	static synchronized int newGame(File dir, String body) throws IOException {
		Map<String, String> fields = fields(body);
		int n = 1;
		while (new File(dir, n + "data.txt").exists())
			n++;
		StringBuilder text = new StringBuilder(fields.getOrDefault("type", "") + "\n");
		for (int i = 0; fields.containsKey("" + i); i++)
			text.append(URLDecoder.decode(fields.get("" + i), StandardCharsets.ISO_8859_1)).append("\n");
		Files.write(new File(dir, n + "data.txt").toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
		return n;
	}

	// body "file=<game>&data=<line>", URL-encoded: the line is added to <game>data.new.txt
	static synchronized String addLog(File dir, String body) throws IOException {
		Map<String, String> fields = fields(body);
		String file = URLDecoder.decode(fields.get("file"), StandardCharsets.UTF_8);
		String data = URLDecoder.decode(fields.get("data"), StandardCharsets.UTF_8);
		try (FileOutputStream out = new FileOutputStream(new File(dir, file + "data.new.txt"), true)) {
			out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return "ok";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("game website stand-in on port " + server.getAddress().getPort() + ", files in " + args[1]);
	}
}
