/*
 * Drives the pupil's frog game through the website that Site starts: most tests post a game, open
 * it through FrogClient.main for the pupil Ann, then dispatch mouse events at frogs and pads and
 * read the game's fields. Each input ends in settle, which waits until the game has taken it and
 * drawn again, so the asserts see its effects. The private frogs and pads arrays are read by
 * reflection. After each test the game's thread field is cleared and its frame disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class FrogClientTest {
	FrogClient game;

	// starts the pupil's game as its main does, for Ann, and waits for the first round
	FrogClient play(String number) throws Exception {
		// The frames open before main runs let Site.opened pick out the window that main creates.
		List<Frame> before = Site.frames();
		FrogClient.main(new String[] { number, "Ann" });
		game = Site.opened(FrogClient.class, before);
		settle();
		return game;
	}

	// waits for the game to take what it was given and draw the pond once more
	void settle() throws Exception {
		// The first wait ends once the game has started and has no restart or frog drop pending;
		// the frame count is then read, and the second wait ends when a later frame is drawn or
		// the status passes 2.
		Site.waitFor("the game", () -> game.started && !game.restart && !game.dropFrog);
		int frame = game.ticks;
		Site.waitFor("a frame", () -> game.ticks > frame || game.status > 2);
	}

	@After
	public void close() {
		if (game != null) {
			game.m_thrApp = null;
			game.frame.dispose();
		}
	}

	// a press at (x, y), after the pointer has moved there
	void press(int x, int y) throws Exception {
		// The move comes first so the game has the pointer at (x, y) when the press arrives.
		game.dispatchEvent(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		game.dispatchEvent(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		settle();
	}

	Object field(String name) throws Exception {
		// getDeclaredField with setAccessible reaches fields that the test cannot read by name,
		// such as frogs and pads.
		Field f = FrogClient.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	Frog frog(int i) throws Exception {
		return ((Frog[]) field("frogs"))[i];
	}

	Pad pad(int i) throws Exception {
		return ((Pad[]) field("pads"))[i];
	}

	void pressFrog(int i) throws Exception {
		// The press lands 46 right of and 30 below the frog's top-left corner.
		press(frog(i).getX() + 46, frog(i).getY() + 30);
	}

	void pressPad(int i) throws Exception {
		// Pads are pressed at their centre.
		press(pad(i).getXm(), pad(i).getYm());
	}

	void nextRound() throws Exception {
		// settle returns only after the game has cleared restart, so the next round is loaded by
		// then.
		game.restart = true;
		settle();
	}

	@Test
	public void startAsksForTheGameUntilItIsPostedAndShowsItsFirstRound() throws Exception {
		String number = Site.nextNumber();
		List<Frame> before = Site.frames();
		// main runs on its own thread because it keeps asking for a game whose number has not been
		// posted yet; after 2.5 s it is still alive, and the post under that number lets it
		// return.
		Thread main = new Thread(() -> FrogClient.main(new String[] { number, "Ann" }));
		main.start();
		Thread.sleep(2500);
		assertTrue(main.isAlive());
		assertEquals(number, Site.post("Well done", "the cat sat"));
		main.join(15000);
		game = Site.opened(FrogClient.class, before);
		settle();
		assertEquals("Well done", game.endMessage);
		assertEquals(3, game.numFrogs);
		assertEquals(3, game.numPads);
		assertEquals("cat", game.frogWords[1]);
	}

	@Test
	public void aReplyThatIsNotAFrogGameIsRefused() throws Exception {
		// A data file whose first line is "Quiz" is served as game 900, and game 901 has no file
		// at all; neither request fills allWords.
		try (FileWriter w = new FileWriter(Site.dir + "/900data.txt")) {
			w.write("Quiz\nWell done\nthe cat sat\n");
		}
		FrogClient client = new FrogClient();
		assertFalse(client.getFromServerRetry("900"));
		assertFalse(client.getFromServerRetry("901"));
		assertNull(client.allWords);
	}

	@Test
	public void eachMarkerOfARoundLine() throws Exception {
		// Round by round: words after "@" become extra frogs with no pad (5 frogs, 3 pads); a ":"
		// word starts on its pad and counts as correct; "$" after a word puts the next pad lower;
		// "$" before a word is not kept in it; a line with "_" is played letter by letter, the
		// underscore standing as a space already on its pad.
		play(Site.post("Done", "the cat sat @on mat", "a :big dog", "a b$ c d", "a $b c d", "go_on"));
		assertEquals(5, game.numFrogs);
		assertEquals(3, game.numPads);
		assertEquals("on", game.frogWords[3]);

		nextRound();
		assertEquals("big", game.frogWords[1]);
		assertTrue(frog(1).onPad());
		assertEquals(1, game.correctFrogs);

		nextRound();
		assertEquals(4, game.numFrogs);
		assertEquals("b", game.frogWords[1]);
		assertEquals("d", game.frogWords[3]);
		assertTrue(pad(2).getY() > pad(1).getY());

		nextRound();
		assertEquals("b", game.frogWords[1]);

		nextRound();
		assertTrue(game.wordMode);
		assertEquals(5, game.numFrogs);
		assertEquals("o", game.frogWords[1]);
		assertEquals(" ", game.frogWords[2]);
		assertTrue(frog(2).onPad());
		assertEquals(1, game.correctFrogs);
	}

	@Test
	public void aPickedFrogFollowsThePointerSplashesOnWaterAndJumpsOntoItsPad() throws Exception {
		play(Site.post("Done", "the cat sat"));
		Frog cat = frog(1);
		int homeX = cat.getX();
		pressFrog(1);
		assertEquals(1, game.selected);

		// (600, 400) is water: the frog is let go, one splash is counted and the frog goes back to
		// where it started.
		press(600, 400);
		assertEquals(-1, game.selected);
		assertEquals(1, game.splashes);
		Site.waitFor("the frog back home", () -> cat.getX() == homeX);

		pressFrog(1);
		// With the frog picked, a pointer at (700, 300) puts its corner at (650, 260); once on its
		// pad, the corner sits 50 left of and 90 above the pad's centre.
		game.dispatchEvent(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 700, 300, 0, false));
		Site.waitFor("the frog at the pointer", () -> cat.getX() == 650 && cat.getY() == 260);
		pressPad(1);
		assertEquals(1, game.correctFrogs);
		assertTrue(cat.onPad());
		Pad pad = pad(1);
		Site.waitFor("the frog on its pad", () -> cat.getX() == pad.getXm() - 50 && cat.getY() == pad.getYm() - 90);
	}

	@Test
	public void aFrogMayTakeAFreePadOfTheSameWord() throws Exception {
		// Both "a" frogs fit either "a" pad: frog 2 on pad 0 counts, a second frog on that taken
		// pad splashes, and pad 2 is still free for frog 0.
		play(Site.post("Done", "a cat a dog"));
		pressFrog(2);
		pressPad(0);
		assertEquals(1, game.correctFrogs);
		assertTrue(frog(0).onPad());

		pressFrog(0);
		pressPad(0);
		assertEquals(1, game.splashes);

		pressFrog(0);
		pressPad(2);
		assertEquals(2, game.correctFrogs);
	}

	@Test
	public void anExtraWordIsNotTakenOnItsUndrawnPad() throws Exception {
		play(Site.post("Done", "the cat sat @on mat"));
		// Frog 3 holds the extra word "on"; pad 3 is not drawn, so a press there counts as water.
		pressFrog(3);
		pressPad(3);
		assertEquals(0, game.correctFrogs);
		assertEquals(1, game.splashes);
		assertFalse(frog(3).onPad());
	}

	@Test
	public void theNextButtonStartsTheNextRoundAndTheLastRoundEndsTheGame() throws Exception {
		play(Site.post("All done", "a b", "owl"));
		pressFrog(0);
		pressPad(0);
		assertFalse(game.finished);
		pressFrog(1);
		pressPad(1);
		assertTrue(game.finished);

		// With the round finished, a press at the lower left leaves the round as it is, and one at
		// the lower right moves to round 1, "owl", which is played letter by letter.
		press(100, game.APPHEIGHT - 60);
		assertEquals(0, game.whichWords);
		press(game.APPWIDTH - 60, game.APPHEIGHT - 60);
		assertEquals(1, game.whichWords);
		assertFalse(game.finished);
		assertEquals("o", game.frogWords[0]);

		for (int i = 0; i < 3; i++) {
			pressFrog(i);
			pressPad(i);
		}
		// After the last round, finished stays false, status reaches 2 or more and the end message
		// is the one that was posted.
		assertFalse(game.finished);
		assertTrue(game.status >= 2);
		assertEquals("All done", game.endMessage);
	}

	@Test
	public void progressIsLoggedUnderTheGameAndThePupilsName() throws Exception {
		String number = Site.post("Done", "a b");
		play(number);
		pressFrog(0);
		press(600, 400);
		pressFrog(0);
		pressPad(0);
		pressFrog(1);
		pressPad(1);
		// The log is written while the game is played, so the wait ends once FINISH! has arrived;
		// each line carries the logger's session id and the pupil's name.
		Site.waitFor("the log", () -> Site.read(number + "data.new.txt").contains("FINISH!"));
		String session = game.logger.id + "$Ann: ";
		assertEquals(session + "Frog START!\n" + session + "ROUND!1 with 1 splashes\n" + session + "FINISH!\n",
				Site.read(number + "data.new.txt"));
	}

	@Test
	public void theClickedFrogNearestThePointerIsTaken() {
		// Two frogs with 100 by 80 pictures, placed 20 apart, overlap: both count as clicked at x
		// 53 and at x 58, and getDistance favours the left frog at 53 and the right one at 58.
		BufferedImage image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_ARGB);
		BufferedImage[] images = { image, image, image, image };
		Frog left = new Frog(0, 0, 0, images);
		Frog right = new Frog(20, 0, 1, images);
		assertTrue(left.isClicked(53, 30) && right.isClicked(58, 30));
		assertTrue(left.getDistance(53, 30) < right.getDistance(53, 30));
		assertTrue(right.getDistance(58, 30) < left.getDistance(58, 30));
	}
}
