/*
 * Drives the teacher's editor, Main, opened through its main on the Swing thread, against the
 * website that Site starts. Tests fill the text areas, click buttons by label and read back the
 * areas, the defaults file in Site's home folder, the posted games and the log view that
 * NewLogReader keeps current. Changes to Swing components go through Site.onEdt. A click that
 * opens a modal dialog is queued with invokeLater instead, so the test thread stays free to find
 * that dialog and close it. After each test the log reader's timer is stopped and the editor's
 * window disposed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MainTest {
	Main editor;
	/**
	 * Site sets user.home to its own home folder, so this is the file the editor reads at start
	 * and saveDefaults writes.
	 */
	File defaults = new File(Site.home, ".frog_default.txt");

	// opens the editor as its main does
	void open() throws Exception {
		List<Frame> before = Site.frames();
		Site.onEdt(() -> Main.main(new String[0]));
		editor = Site.opened(Main.class, before);
	}

	@After
	public void close() throws Exception {
		Site.onEdt(() -> {
			// The log reader's timer would otherwise keep polling after the window is gone;
			// logReader is null when no results were viewed.
			if (editor.logReader != null)
				editor.logReader.stop();
			SwingUtilities.getWindowAncestor(editor).dispose();
		});
	}

	static AbstractButton button(Container c, String label) {
		// Searches depth first and returns the first button with exactly that label; a matching
		// container is searched twice, once to find the button and once to return it.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, label) != null)
				return button((Container) child, label);
		}
		return null;
	}

	// what a dialog that the editor shows holds, when it holds a component of that type
	static <T> T inDialog(Class<T> type) {
		// Only showing JDialogs are looked at, and only the first component of each content pane.
		for (Window w : Window.getWindows()) {
			Container c = w instanceof JDialog && w.isShowing() ? ((JDialog) w).getContentPane() : null;
			if (c != null && c.getComponentCount() > 0 && type.isInstance(c.getComponent(0)))
				return type.cast(c.getComponent(0));
		}
		return null;
	}

	// the text of the message the editor shows, which is then closed
	static String message() throws Exception {
		Site.waitFor("a message", () -> inDialog(JOptionPane.class) != null);
		JOptionPane pane = inDialog(JOptionPane.class);
		// The dialog is disposed on the Swing thread, and the concatenation with "" turns the
		// message object into its text.
		Site.onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return "" + pane.getMessage();
	}

	void click(String label) throws Exception {
		Site.onEdt(() -> button(editor, label).doClick());
	}

	void write(String sentences, String extraWords) throws Exception {
		Site.onEdt(() -> {
			editor.wonText.setText("Well done");
			editor.enterText.setText(sentences);
			editor.enterTextR2.setText(extraWords);
		});
	}

	void log(String name, String lines) throws Exception {
		// Appends to the same <name>data.new.txt that GameServer's log handler writes and
		// /gamedata/ serves, creating it on first use.
		Files.write(new File(Site.dir, name + "data.new.txt").toPath(), lines.getBytes(),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	void load(BufferedReader file) {
		// setAllText can throw IOException, which a Runnable passed to onEdt cannot, so it is
		// wrapped.
		try {
			editor.setAllText(file);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	void caret(String sentences, int position) throws Exception {
		Site.onEdt(() -> {
			editor.enterText.setText(sentences);
			editor.enterText.setCaretPosition(position);
		});
	}

	void viewResults(String number) throws Exception {
		Site.onEdt(() -> editor.launchEntry.setText(number));
		click("View game results");
	}

	void filter(String text) throws Exception {
		Site.onEdt(() -> {
			editor.filterText.setText(text);
			// postActionEvent fires the field's action listeners as pressing Enter would.
			editor.filterText.postActionEvent();
		});
	}

	@Test
	public void startSplitsTheDefaultsFileIntoItsAreasOrShowsTheExamples() throws Exception {
		// With no defaults file, the example sentences fill the area; with one, its first line is
		// the message and each later line splits at "@" into the sentence area and the extra-words
		// area, one extra line per sentence line.
		defaults.delete();
		open();
		assertEquals("three word example\nthis is a six word example", editor.enterText.getText());
		close();

		Files.write(defaults.toPath(), "Well done\nthe cat sat @on mat\na :big dog\n".getBytes());
		open();
		assertEquals("Well done", editor.wonText.getText());
		assertEquals("the cat sat\na :big dog\n", editor.enterText.getText());
		assertEquals("on mat\n\n", editor.enterTextR2.getText());
	}

	int shaded() throws Exception {
		// The picture takes the area's current size, so the area must already be laid out with a
		// width and height above zero; only pixels of exactly the shade (97, 190, 197) are
		// counted.
		BufferedImage image = new BufferedImage(editor.enterText.getWidth(), editor.enterText.getHeight(), BufferedImage.TYPE_INT_RGB);
		Site.onEdt(() -> editor.enterText.paint(image.getGraphics()));
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == new Color(97, 190, 197).getRGB())
					count++;
		return count;
	}

	@Test
	public void fixWordInPlaceMarksTheWordAtTheCaretAndTheAreaShadesIt() throws Exception {
		open();
		// Caret 6 sits inside "dog", so the click puts ":" before that word and the area then
		// shades it.
		caret("big dog", 6);
		assertEquals(0, shaded());
		click("Fix Word in Place");
		assertEquals("big :dog", editor.enterText.getText());
		assertTrue(shaded() > 0);
	}

	@Test
	public void fixWordInPlaceRemovesTheMarkAndMarksNothingAfterTrailingSpace() throws Exception {
		open();
		// Caret 5 in "big :dog" is at the marked word, so the ":" is removed; caret 8 in "big dog
		// " follows the trailing space, and no word gets a mark.
		caret("big :dog", 5);
		click("Fix Word in Place");
		assertEquals("big dog", editor.enterText.getText());

		caret("big dog ", 8);
		click("Fix Word in Place");
		assertEquals("big dog ", editor.enterText.getText());
	}

	@Test
	public void theSentenceAreasShowTheirBoldButton() throws Exception {
		open();
		// The bold button sits inside the sentence area itself and must be showing with a width
		// above zero.
		assertTrue(button(editor.enterText, "bold").isShowing());
		assertTrue(button(editor.enterText, "bold").getWidth() > 0);
	}

	@Test
	public void aFileThatCannotBeSavedIsReported() throws Exception {
		open();
		// Save File opens a modal file dialog, so the click is queued rather than waited on; a
		// path inside a folder that does not exist cannot be written, and the editor reports it.
		SwingUtilities.invokeLater(() -> button(editor, "Save File").doClick());
		Site.waitFor("the file dialog", () -> inDialog(JFileChooser.class) != null);
		Site.onEdt(() -> {
			JFileChooser chooser = inDialog(JFileChooser.class);
			chooser.setSelectedFile(new File(Site.home, "no such folder/lesson"));
			chooser.approveSelection();
		});
		assertTrue(message().startsWith("The file was not saved"));
	}

	@Test
	public void saveWritesTheMessageAndJoinedLinesAndLoadSplitsThemAgain() throws Exception {
		open();
		write("the cat sat\na :big dog", "on mat");
		// saveDefaults joins each sentence with its extra words after " @"; before loading, the
		// message line is read off the saved text, because setAllText takes only the lines that
		// follow it.
		Site.onEdt(() -> editor.saveDefaults());
		String saved = new String(Files.readAllBytes(defaults.toPath()));
		assertEquals("Well done\nthe cat sat @on mat\na :big dog\n", saved);

		write("", "");
		BufferedReader file = new BufferedReader(new StringReader(saved));
		file.readLine();
		Site.onEdt(() -> load(file));
		assertEquals("the cat sat\na :big dog\n", editor.enterText.getText());
		assertEquals("on mat\n\n", editor.enterTextR2.getText());
	}

	@Test
	public void linesSplitAtTheirFirstAtAndExtraWordsPastTheLastSentenceAreDropped() throws Exception {
		open();
		// Only the first "@" splits a line, the blank line is left out of the sentences, and the
		// extra words keep one line per sentence; writing back drops the extra "d", which has no
		// sentence line.
		Site.onEdt(() -> load(new BufferedReader(new StringReader("a b @c @d\n\ne f\n"))));
		assertEquals("a b\ne f\n", editor.enterText.getText());
		assertEquals("c @d\n\n", editor.enterTextR2.getText());

		write("a b", "c\nd");
		assertEquals("a b @c\n", editor.getAllText());
	}

	@Test
	public void startAGamePostsItShowsItsNumberAndTheGameLoadsIt() throws Exception {
		open();
		// "&", "+", "=" and "%" reach the game unchanged through the form body that GameServer
		// decodes, and the number shown is the one the website gives next.
		write("cats & dogs sat\n1+1=2 is 100%", "on mat");
		String number = Site.nextNumber();
		click("Start a game");
		assertEquals(number, editor.infoText.getText());
		assertTrue(editor.infoPanel.isVisible());
		assertFalse(editor.mainPanel.isVisible());

		FrogClient game = new FrogClient();
		assertTrue(game.getFromServerRetry(number));
		assertEquals("Well done", game.endMessage);
		// Two sentence lines fill only the first two entries of allWords.
		assertArrayEquals(new String[] { "cats & dogs sat @on mat", "1+1=2 is 100%", null }, Arrays.copyOf(game.allWords, 3));
	}

	@Test
	public void aGameThatCannotBePostedIsReportedAndTheEditorStays() throws Exception {
		open();
		write("the cat sat", "");
		String port = System.getProperty("http.proxyPort");
		// The proxy port is pointed at a port that was just closed, so the post cannot connect;
		// the old value is restored in finally so that later tests reach the website again.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			// The error message is modal, so the click is queued and message() closes it.
			SwingUtilities.invokeLater(() -> button(editor, "Start a game").doClick());
			assertTrue(message().startsWith("The game was not posted"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(editor.mainPanel.isVisible());
		assertNull(editor.logReader);
	}

	@Test
	public void startAGamePostsNothingWithoutSentences() throws Exception {
		open();
		write("", "on mat");
		String number = Site.nextNumber();
		click("Start a game");
		// Without a sentence nothing is posted: the next number is unchanged and the editor stays
		// shown.
		assertEquals(number, Site.nextNumber());
		assertTrue(editor.mainPanel.isVisible());
	}

	@Test
	public void viewGameResultsShowsTheLogAtOnceAndKeepsItCurrent() throws Exception {
		// The log exists before viewing, so its lines show at once, numbered by session.
		log("500", "11$Ann: Frog START!\n");
		open();
		viewResults("500");
		assertEquals("(1) Ann: Frog START!\n", editor.logData.getText());

		log("500", "22$Bob: Frog START!\n22$Bob: ROUND!1 with 0 splashes\n");
		// The reader polls every 3 s; Bob's new session becomes (2) and his name a filter choice,
		// and the text filter then narrows that selection further.
		Site.waitFor("the next poll", () -> editor.logData.getText().contains("(2) Bob: ROUND!1"));
		Site.onEdt(() -> editor.filterBox.setSelectedItem("(2) Bob"));
		assertEquals("(2) Bob: Frog START!\n(2) Bob: ROUND!1 with 0 splashes\n", editor.logData.getText());
		filter("Round!");
		assertEquals("(2) Bob: ROUND!1 with 0 splashes\n", editor.logData.getText());
	}

	@Test
	public void logLinesAreNumberedBySessionReportedOnceAndFilteredIgnoringCase() throws Exception {
		// Sessions 11 and 22 get numbers 1 and 2 even under the same name, and "finish!" matches
		// "FINISH!" because case is ignored; the second session's entry ends the list of choices.
		log("501", "11$Ann: Frog START!\n22$Ann: Frog START!\n11$Ann: FINISH!\n");
		open();
		viewResults("501");
		assertEquals("(1) Ann: Frog START!\n(2) Ann: Frog START!\n(1) Ann: FINISH!\n", editor.logData.getText());
		filter("finish!");
		assertEquals("(1) Ann: FINISH!\n", editor.logData.getText());
		assertEquals(6, editor.filterBox.getItemCount());
		assertEquals("(2) Ann", editor.filterBox.getItemAt(5));
	}

	@Test
	public void aGameWithNoLogYetShowsAnEmptyViewNotTheLastGamesLog() throws Exception {
		log("503", "11$Ann: Frog START!\n");
		open();
		viewResults("503");
		assertEquals("(1) Ann: Frog START!\n", editor.logData.getText());
		click("Return to editor");
		// Game 504 has no log, which reads as empty rather than keeping game 503's lines.
		viewResults("504");
		assertEquals("", editor.logData.getText());
	}

	@Test
	public void launchClientOpensTheGameShownForTheTeacher() throws Exception {
		String number = Site.post("Well done", "the cat sat");
		open();
		viewResults(number);
		List<Frame> before = Site.frames();
		// The click is queued without waiting while the test polls for the game window; the game
		// opens with the shown number and the name "Teacher", and its thread field is cleared
		// before its frame is disposed.
		SwingUtilities.invokeLater(() -> button(editor, "Launch client").doClick());
		Site.waitFor("the game", () -> Site.opened(FrogClient.class, before) != null && Site.opened(FrogClient.class, before).started);
		FrogClient game = Site.opened(FrogClient.class, before);
		game.m_thrApp = null;
		game.frame.dispose();
		assertEquals(number, game.textPin);
		assertEquals("Teacher", game.nameEntry);
	}

	@Test
	public void returnToEditorStopsThePollingAndShowsTheEditor() throws Exception {
		open();
		viewResults("502");
		NewLogReader reader = editor.logReader;
		// Return to editor stops the timer of that same reader, clears logReader and swaps the
		// panels back.
		assertTrue(reader.timer.isRunning());
		click("Return to editor");
		assertFalse(reader.timer.isRunning());
		assertNull(editor.logReader);
		assertTrue(editor.mainPanel.isVisible());
		assertFalse(editor.infoPanel.isVisible());
	}
}
