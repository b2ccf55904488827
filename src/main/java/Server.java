/*
 * Chooses the server base URL from the applet's code base host after resolving its name. The
 * checks run in order, so a later match wins and "localhost" beats the others. "altsite" and
 * "gamesite" must appear after the host's first character. On any exception the fallback URL is
 * returned.
 */
import java.net.InetAddress;

import javax.swing.JApplet;

public class Server {

	static public String getName( JApplet applet ) {
		String cb = "http://www.codebase.example/";
		String serverName = "http://www.fallback.example/";

		try {
			InetAddress serverIP = InetAddress.getByName( applet.getCodeBase().getHost() );
			String h = serverIP.getHostName();

			System.out.println("host=:" + h);

			cb = h;
    			
			if ( cb.indexOf("altsite") > 0 ) {
				serverName = "http://www.altsite.example/";
			}
			if ( cb.indexOf("gamesite") > 0 ) {
				serverName = "http://www.gamesite.example/";
			} 
			if ( cb.indexOf("localhost") >= 0 ) {
				serverName = "http://localhost/";
			}
			System.out.println("set=:" + serverName);
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return serverName;
	}
}
