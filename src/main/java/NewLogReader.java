import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.swing.Timer;

/**
 * Watches the log of one game. Every few seconds the owner fetches it again; the Swing timer
 * keeps the callbacks on the Swing thread.
 */
public class NewLogReader implements ActionListener {
	final int DELAY = 3000;

	String id;
	HasLog owner;
	Timer timer;
	// session id to session number, numbered from 1 in order of first appearance
	HashMap<String, Integer> sessions = new HashMap<String, Integer>();

	public NewLogReader(String id, HasLog owner, String serverName) {
		this.id = id;
		this.owner = owner;
		timer = new Timer(DELAY, this);
		timer.start();
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	// poll at once
	public void execute() {
		try {
			owner.getLog(id);
		} catch (IOException e) {
			// the fetch failed: try again on the next poll
		}
	}

	// end the polling
	public void stop() {
		timer.stop();
	}

	/**
	 * Each line of the log reads "session$name: message", as Logger posts it. It is returned as
	 * "(number) name: message" when it contains the filter, ignoring case, and the owner is told of
	 * each new session.
	 */
	public String getLog(String url, String n, String filter) throws IOException {
		URLConnection uc = new URL(url).openConnection();
		uc.setUseCaches(false);
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
		} catch (FileNotFoundException e) {
			// no log yet (404): it reads as empty until the first pupil starts
			return "";
		}
		String res = "";
		String line = in.readLine();
		while (line != null) {
			int d = line.indexOf('$');
			if (d > -1) {
				String session = line.substring(0, d);
				String text = line.substring(d + 1);
				Integer number = sessions.get(session);
				if (number == null) {
					number = sessions.size() + 1;
					sessions.put(session, number);
					int c = text.indexOf(": ");
					owner.nameAdded(number, c > -1 ? text.substring(0, c) : text);
				}
				text = "(" + number + ") " + text;
				if (text.toLowerCase().contains(filter.toLowerCase()))
					res += text + "\n";
			}
			line = in.readLine();
		}
		in.close();
		return res;
	}
}
