import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/**
 * This class implements a network logging system. It keeps messages in a
 * buffer and checks every second for buffered messages, which it then
 * transmits to a server.
 */
public class Logger extends Thread {
	final int BUFFERSIZE = 32;
	final int MAXBUFFER = 31;
	
	String buffer[];
	String id;
	String filename;
	String herName;
	int bufpos = 0;

	/**
	 * Construct logging system and starts log thread
	 * 
	 * @param filename
	 *            file to which data is logged
	 * @param herName
	 *            the name of the person to which the actions are attributed
	 * 
	 */
	public Logger(String filename, String herName) {
		super();
		buffer = new String[MAXBUFFER];
		bufpos = 0;
		this.herName = herName;
		this.filename = filename;
		// create random id
		id = Integer.toString(new Random().nextInt());
		// The thread starts before the constructor returns and loops forever.
		start();
	}

	/**
	 * log message
	 * 
	 * @param msg
	 *            message to be buffered for sending
	 */
	public synchronized void logMessage(String msg) {
		// bufpos wraps at 31, so a slot still unsent after 31 further messages is overwritten.
		buffer[bufpos] = msg;
		bufpos++;
		bufpos %= MAXBUFFER;
	}

	/**
	 * thread to monitor buffer and send buffered messages
	 */
	public void run() {
		int i;
		while (true) {
			// Slots are sent in index order, not arrival order. Failed sends stay and are retried
			// on the next pass.
			for (i = 0; i < MAXBUFFER; i++) {
				String msg = buffer[i];
				if (msg != null) {
					if (sendLog(msg)) {
						// a message logged into this slot during the send stays for the next pass
						synchronized (this) {
							if (buffer[i] == msg)
								buffer[i] = null;
						}
					}
				}
			}
			try {
				// An interrupt only cuts the pause short.
				sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * completes the message and sends it to the server for central
	 * logging
	 * 
	 * @param message
	 *            to be sent
	 * @return true if successful
	 */
	boolean sendLog(String message) {
		message = herName + ": " + message;
		URL url;
		try {

			url = new URL("http://www.logs.example/cgi-bin/gamelog.pl");
			// get URL content
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection
					.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

			connection.setRequestMethod("POST");

			OutputStream output = connection.getOutputStream();
			OutputStreamWriter out = new OutputStreamWriter(output);
			// $ separates id and message
			message = id + "$" + message;
			// The posted form is file=...&data=id$herName: message, and a null filename is sent as
			// the text null.
			out.write("file=" + URLEncoder.encode(String.valueOf(filename), "UTF-8")
					+ "&data=" + URLEncoder.encode(message, "UTF-8"));
			out.flush();

			DataInputStream in = new DataInputStream(connection
					.getInputStream());
			// read and discard the response
			in.readLine();

			in.close();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e);
		}
		return false;

	}
}
