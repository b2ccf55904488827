import java.io.IOException;

/**
 * Shows a game's log; NewLogReader calls back through it.
 */
public interface HasLog {

	// a session was seen for the first time: its number s and the pupil's name
	void nameAdded(int s, String id);

	// fetch and show the log of game n
	String getLog(String n) throws IOException;
}
