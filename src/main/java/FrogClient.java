/*
 * Runs a word-matching game in which the player carries frogs, each labelled with a word or
 * letter, from the shore onto the lily pads that belong to them; it works as an applet or in an
 * undecorated full-screen frame. init reads a name and pin, blocks until the word lists arrive
 * from the server, picks a logical canvas size, loads sprites and sounds, and builds the first
 * round with makeFrogs. The run thread then alternates updateApp, which handles pending clicks and
 * steps the frogs, with paintApp, which draws into an off-screen image scaled to the real window.
 * Mouse handlers only record scaled positions and set dropFrog, so pick-up and drop logic in
 * dropped runs on the game thread. The status field sequences entry, play, the finished message,
 * and the wait after it.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.ImageIcon;
import javax.swing.JApplet;

public class FrogClient extends JApplet implements Runnable, MouseListener, MouseMotionListener, KeyListener {
    private static final long serialVersionUID = 1L;
    public void mouseClicked(MouseEvent e) { }
    /**
     * Returns the started flag, which drawEntry sets on the first frame painted at status 0.
     */
    public boolean checkActive() { return started; }
    boolean started = false;
    public void mouseExited(MouseEvent e) { }

    /**
     * The requested width and height are replaced by the component's current size, so this call
     * only re-applies that size and records it as the real window size used for mouse and paint
     * scaling.
     */
    public void setSize(int w, int h) {
        w = getSize().width;
        h = getSize().height;
        super.setSize(w, h);

        REALAPPWIDTH = w;
        REALAPPHEIGHT = h;

        validate();
    }
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice device = env.getDefaultScreenDevice();

    Logger logger;
    Frame frame;
    static String args[];

    /**
     * Sets appMode so stopFrogs may exit the process, wraps the component in a borderless frame,
     * and runs the applet life cycle (init, then start) by hand before showing the frame.
     */
    void mainStartup(int w, int h) {
        appMode = true;

        frame = new Frame();
        frame.setUndecorated(true);
        frame.add(this);
        frame.setPreferredSize(new Dimension(w, h));
        frame.pack();
        init();
        start();

        frame.setVisible(true);
    }

    public static void main(String s[]) {
        args = s;
        int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Leaves 48 pixels of screen height free below the window.
        h -= 48;

        new FrogClient().mainStartup(w, h);
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Dragging is treated as moving, so a selected frog keeps following the pointer while a button
     * is held.
     */
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape ends the game through stopFrogs.
            stopFrogs();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Typed keys only edit the name or pin while status is 0, the entry state.
     */
    public void keyTyped(KeyEvent e) {
        if (status == 0)
            enterNum(e.getKeyChar());
    }

    boolean frogsActive = false;
    boolean frogsVisible = false;

    /**
     * Converts window pixels to logical canvas pixels; with a logical width of 1100 and a real
     * width of 880, an event at x 440 becomes 440 * 1100 / 880 = 550.
     */
    public synchronized void mouseMoved(MouseEvent e) {
        mouseLocation.x = (e.getX() * APPWIDTH) / REALAPPWIDTH;
        mouseLocation.y = (e.getY() * APPHEIGHT) / REALAPPHEIGHT;
    }

    /**
     * Resource folder for every image and sound, resolved through the class loader.
     */
    String dirname = "/files/";

    /**
     * Four parallel arrays indexed by sound number; only the numbers passed to initSound get a
     * clip, and any other index stays null.
     */
    AudioInputStream stream[] = new AudioInputStream[32];
    AudioFormat format[] = new AudioFormat[32];
    DataLine.Info info[] = new DataLine.Info[32];
    Clip clip[] = new Clip[32];

    /**
     * 0 waits for entry, 1 is play, 2 shows the finished message while waitTimer counts, 3 keeps
     * that message with a slowed loop.
     */
    int status = 0;
    /**
     * Set when every pad of a round is filled and another round remains; it makes the next button
     * appear and routes mouse presses to the restart check.
     */
    boolean finished;
    /**
     * Set by mouse handlers and consumed by update, which calls dropped on the game thread and
     * then clears it.
     */
    boolean dropFrog;

    /**
     * Loads the clip for sound number f from the resource folder; any failure is swallowed and
     * leaves that clip null.
     */
    public void initSound(int f) {
        try {
            String fn = dirname + f + ".wav";
            BufferedInputStream a = new BufferedInputStream(getClass().getResourceAsStream(fn));
            stream[f] = AudioSystem.getAudioInputStream(a);
            format[f] = stream[f].getFormat();
            info[f] = new DataLine.Info(Clip.class, stream[f].getFormat());
            clip[f] = (Clip) AudioSystem.getLine(info[f]);
            clip[f].open(stream[f]);
        } catch (Exception e) {
        }
    }

    /**
     * Rewinds and replays the clip; an unloaded clip throws inside the try, so that sound is
     * simply silent.
     */
    public void playSound(int f) {
        try {
            clip[f].stop();
            clip[f].setFramePosition(0);
            clip[f].start();
        } catch (Exception e) {
        }
    }

    /**
     * Counts frogs placed on pads this round, including those that start in place; the round ends
     * when it equals numPads.
     */
    int correctFrogs = 0;

    /**
     * Word lists, one string per round, ending with a null entry written by getData.
     */
    String allWords[];
    /**
     * Pending replacement list; restartNow swaps it in and restarts from its first entry.
     */
    String newWords[];
    /**
     * Index into allWords of the current round.
     */
    int whichWords = 0;

    /**
     * Logical canvas size; these initializers run before the component has a size and are
     * reassigned in init.
     */
    int APPWIDTH = getSize().width;
    int APPHEIGHT = getSize().height;
    float FAPPWIDTH = APPWIDTH;
    float FAPPHEIGHT = APPHEIGHT;

    final float GRAVITY = 100.0f;
    /**
     * The game thread; run keeps looping as long as this reference is non-null.
     */
    Thread m_thrApp = null;
    /**
     * Off-screen frame buffer at logical size, drawn scaled to the real size at the end of
     * paintApp.
     */
    Image m_imgOffScr = null;
    Graphics m_gOffScr = null;
    Color m_clrBg = new Color(233, 233, 233);

    /**
     * Eight animation frames of the lake, cycled back and forth by drawFrogs.
     */
    private BufferedImage bgImage[] = new BufferedImage[8];
    private BufferedImage nextImage;

    private BufferedImage crossImage;

    /**
     * Parallel arrays: frog i belongs on pad i, and frogs[i].onPad() also serves as the occupied
     * mark for pads[i].
     */
    private Frog frogs[];
    private Pad pads[];

    boolean restart = false;

    /**
     * Starts the next round, or the first round of a newly supplied list; setting whichWords to -1
     * before the increment makes a new list start at index 0. allWords[whichWords] must be
     * non-null, which dropped guarantees by switching to status 2 instead of finishing on the last
     * list.
     */
    public void restartNow() {
        if (newWords != null) {
            whichWords = -1;
            allWords = newWords;
            newWords = null;
        }

        finished = false;
        correctFrogs = 0;
        whichWords++;
        splashes = 0;
        makeFrogs(allWords[whichWords]);
        selected = -1;
        status = 1;

    }

    boolean resetAllowed = true;

    /**
     * Only queues a restart; the restart flag is acted on by drawFrogs on the next painted frame,
     * which calls restartNow() to rebuild the frogs.
     */
    public void restartNow(String[] newWordsorg, boolean resetAllowed) {
        restart = true;
        status = 1;
        newWords = newWordsorg;
        frogsActive = true;
        this.resetAllowed = resetAllowed;

    }

    /**
     * Maps each word index to a shuffled shore slot so frogs do not line up in pad order.
     */
    int frogShuffle[];
    String frogWords[];
    int numFrogs = 0;
    int numPads = 0;

    /**
     * These images load at construction time through loadImage and are null if a resource is
     * missing.
     */
    Image onePadimage = loadImage(dirname + "lilypad.png");
    Image oneFrogimage = loadImage(dirname + "frog2.png");
    Image oneFrogimage2 = loadImage(dirname + "frog2a.png");
    Image oneFrogimage3 = loadImage(dirname + "frog2b.png");
    Image oneFrogimage4 = loadImage(dirname + "frog2c.png");
    Image oneFrogimageL = loadImage(dirname + "frog2l.png");

    /**
     * Three overlay images without text, shared by every frog and rebuilt at the start of each
     * makeFrogs.
     */
    BufferedImage oneFrogimageOverlay2;
    BufferedImage oneFrogimageOverlay3;
    BufferedImage oneFrogimageOverlay4;

    /**
     * Per-index flags for frogs that start on their pad; makeFrogs sets them while parsing and
     * clears them once applied, so the array is reused across rounds.
     */
    boolean inplace[] = new boolean[255];
    /**
     * True when the round string is a single token that is shown letter by letter;
     * makeColorTransparent reads it to choose the text layout.
     */
    boolean wordMode = false;
    /**
     * Index of the last '_' in a single-token round, which ends the first row of letters; 0 means
     * no row break.
     */
    int spacePos = 0;

    FontMetrics fontMetrics;
    Font myFont;

    /**
     * Parses one round string in two passes: the first counts frogs and reads the '$' row break
     * and '@' pad limit, the second strips the markers, builds each frog's image, and places frogs
     * on the shore and pads in one or two rows. Layout depends on APPWIDTH and APPHEIGHT, so init
     * must set the logical size first.
     */
    private void makeFrogs(String words) {

        numFrogs = 0;
        int lilypadsPerRow = 0;
        int fcount = 0;

        // Large start value meaning no '@' limit; it is cut down to numFrogs after counting.
        numPads = 1024 * 1024;
        Scanner scanWords = new Scanner(words);
        wordMode = false;
        spacePos = 0;
        // Built while wordMode is false, so these overlays always use the non-word text layout.
        oneFrogimageOverlay2 = makeColorTransparent(new Color(255, 0, 255), oneFrogimage2, "");
        oneFrogimageOverlay3 = makeColorTransparent(new Color(255, 0, 255), oneFrogimage3, "");
        oneFrogimageOverlay4 = makeColorTransparent(new Color(255, 0, 255), oneFrogimage4, "");

        // a single token is split into its letters, one frog per letter
        if (scanWords.hasNext()) {
            scanWords.next();
            // A second token means ordinary word mode; with only one, the token is spelled out.
            if (!scanWords.hasNext()) {
                wordMode = true;
                String words2 = "";
                // For example "cat_dog" becomes "c a t _ d o g " with spacePos 3, giving seven
                // one-letter tokens.
                for (int i = 0; i < words.length(); i++) {
                    words2 += words.charAt(i) + " ";
                    if (words.charAt(i) == '_')
                        spacePos = i;
                }
                words = words2;
            }
        }
        scanWords.close();
        scanWords = new Scanner(words);

        // '$' ends the first row, '@' ends the words that get a pad
        while (scanWords.hasNext() && fcount++ < 63) {
            // Counting stops after 63 tokens.
            numFrogs++;
            String q = scanWords.next();
            // A '$' at either end sets the first row length to the count so far; a lone '$' is not
            // a frog and is taken off the count.
            if (q.length() > 0 && (q.charAt(q.length() - 1) == '$' || q.charAt(0) == '$')) {
                if (q.length() == 1)
                    numFrogs--;
                lilypadsPerRow = numFrogs;
            }
            // '@' caps the number of pads: "a b c@ d" gives 3 pads, while "a b @c d" gives 2
            // because a leading '@' excludes its own word from the padded words.
            if (q.length() > 0 && (q.charAt(q.length() - 1) == '@' || q.charAt(0) == '@')) {
                if (q.length() == 1)
                    numFrogs--;
                numPads = numFrogs;
                if (q.length() > 1 && q.charAt(0) == '@' && numPads > 1)
                    numPads--;
            }
        }
        // In word mode all letters share one row, or the first row ends just after the '_' letter.
        if (wordMode) {
            lilypadsPerRow = numFrogs;
            if (spacePos > 0)
                lilypadsPerRow = spacePos + 1;
        }

        // Starts as the identity order and then gets 100 random pair swaps; the extra final slot
        // is never shuffled.
        frogShuffle = new int[numFrogs + 1];
        for (int i = 0; i < numFrogs; i++)
            frogShuffle[i] = i;
        for (int i = 0; i < 100; i++) {
            int a = (int) (Math.random() * numFrogs);
            int b = (int) (Math.random() * numFrogs);
            int c = frogShuffle[a];
            frogShuffle[a] = frogShuffle[b];
            frogShuffle[b] = c;
        }
        // Without an '@' marker every frog gets a pad.
        if (numPads > numFrogs)
            numPads = numFrogs;
        // Arrays hold one spare entry beyond numFrogs.
        pads = new Pad[numFrogs + 1];
        frogs = new Frog[numFrogs + 1];
        frogWords = new String[numFrogs + 1];

        scanWords.close();
        scanWords = new Scanner(words);
        int fc = 0;
        // Keeps the explicit row length from '$' or word mode; 0 means rows were not requested.
        int padsPerRow = lilypadsPerRow;

        // With more than five frogs and no explicit row, half (rounded up) go in the first row.
        if (numFrogs > 5 && lilypadsPerRow == 0)
            lilypadsPerRow = (numFrogs + 1) / 2;
        int numRows = numFrogs - lilypadsPerRow;
        // Likewise, more than five pads are split into two rows, the first taking the larger half.
        if (numPads > 5 && padsPerRow == 0)
            padsPerRow = (numPads + 1) / 2;
        // Column divisor for pad spacing: numPads + 1 when single row, otherwise the longer of the
        // two rows so both fit.
        int aDiv = numPads + 1;
        int div = numPads - padsPerRow;
        if (padsPerRow > 0) {
            aDiv = padsPerRow;
            if (div > padsPerRow)
                aDiv = div;
        }

        // xw spaces the pads across the width less a 40 pixel margin; xw2 spaces the frogs evenly
        // along the shore.
        int xw = (APPWIDTH - 40) / aDiv;
        int xw2 = APPWIDTH / (numFrogs + 1);

        while (scanWords.hasNext()) {

            // Markers are stripped in a fixed order, so a word such as "x:$" loses '$' first and
            // then ':' and stays in place.
            frogWords[fc] = scanWords.next();

            if (frogWords[fc].length() > 0 && frogWords[fc].charAt(frogWords[fc].length() - 1) == '$') {
                frogWords[fc] = frogWords[fc].substring(0, frogWords[fc].length() - 1);
            }
            if (frogWords[fc].length() > 0 && frogWords[fc].charAt(0) == '$') {
                frogWords[fc] = frogWords[fc].substring(1, frogWords[fc].length());
            }

            if (frogWords[fc].length() > 0 && frogWords[fc].charAt(frogWords[fc].length() - 1) == '@') {
                frogWords[fc] = frogWords[fc].substring(0, frogWords[fc].length() - 1);
            }
            if (frogWords[fc].length() > 0 && frogWords[fc].charAt(0) == '@') {
                frogWords[fc] = frogWords[fc].substring(1, frogWords[fc].length());
            }

            // ':' and '_' mark frogs that start already sitting on their pad
            if (frogWords[fc].length() > 0 && frogWords[fc].charAt(frogWords[fc].length() - 1) == ':') {
                frogWords[fc] = frogWords[fc].substring(0, frogWords[fc].length() - 1);
                inplace[fc] = true;
            }
            if (frogWords[fc].length() > 0 && frogWords[fc].charAt(0) == ':') {
                frogWords[fc] = frogWords[fc].substring(1, frogWords[fc].length());
                inplace[fc] = true;
            }

            // A lone '_' becomes a blank frog that starts on its pad, the gap between words in
            // word mode.
            if (frogWords[fc].length() == 1 && frogWords[fc].charAt(0) == '_') {
                frogWords[fc] = " ";
                inplace[fc] = true;
            }

            // A token that was only a marker produces no frog and does not advance fc.
            if (frogWords[fc].length() == 0)
                continue;

            BufferedImage bimg;
            // Word mode uses the letter frog sprite and its text layout.
            if (wordMode)
                bimg = makeColorTransparent(new Color(255, 0, 255), oneFrogimageL, frogWords[fc]);
            else
                bimg = makeColorTransparent(new Color(255, 0, 255), oneFrogimage, frogWords[fc]);

            BufferedImage bimg2 = makeColorTransparent(new Color(255, 0, 255), onePadimage, "");

            // The frog's shore slot comes from the shuffle while its pad stays at index fc.
            int ci = frogShuffle[fc];
            // Shore baseline sits 91 pixels above the point four fifths of the way down.
            int y = APPHEIGHT * 8 / 10 - 91;
            int y2 = 100;
            int x = fc;
            int x2 = x * xw + xw2 / 2 + 10;

            if (padsPerRow > 0) {
                // Short spelled words get extra empty columns and move one column right per step,
                // centring them; padsPerRow stays changed for the remaining letters, which keeps
                // them all in one row.
                if (wordMode) {
                    if (numFrogs < 7) {
                        padsPerRow = numFrogs + 2;
                        x++;
                    }
                    if (numFrogs < 5) {
                        padsPerRow = numFrogs + 4;
                        x++;
                    }

                }
                // Word mode uses a 90 pixel margin instead of 40; with a '_' the spacing follows
                // the second row length div.
                xw = (APPWIDTH - 40) / (padsPerRow + 1);

                if (wordMode) {
                    xw = (APPWIDTH - 90) / (padsPerRow + 1);
                    if (spacePos > 0)
                        xw = (APPWIDTH - 90) / (div + 1);
                }

                // Rows start one eighth of the way down, a quarter down for an unbroken spelled
                // word, and never above 72 pixels.
                y2 = APPHEIGHT / 8;
                x2 = x * xw + xw / 2;
                // Rows longer than four pads are stretched about the centre by 302/256; with width
                // 1100, x2 = 100 becomes (100 - 550) * 302 / 256 + 550 = -530 + 550 = 20.
                if (padsPerRow > 4)
                    x2 = ((x2 - APPWIDTH / 2) * 302 / 256) + APPWIDTH / 2;
                if (wordMode && spacePos == 0)
                    y2 = APPHEIGHT / 4;
                if (y2 < 72)
                    y2 = 72;
                int rown = fc;
                // Words past the first row restart at column 0 of a second row a quarter of the
                // height lower.
                if (fc >= padsPerRow) {
                    xw = (APPWIDTH - 40) / (div + 1);
                    if (wordMode)
                        xw = (APPWIDTH - 90) / (div + 1);
                    x2 = (fc - padsPerRow) * xw + xw / 2;
                    if (div > 4)
                        x2 = ((x2 - APPWIDTH / 2) * 302 / 256) + APPWIDTH / 2;
                    y2 += APPHEIGHT / 4;
                }

            }
            // frogs alternate between two rows on the shore
            if ((ci & 1) > 0)
                y = y + APPHEIGHT / 12;
            else
                y = y - APPHEIGHT / 16;

            // Spelled words sit higher on the shore.
            if (wordMode) {
                y = y - APPHEIGHT / 12;
            }

            // Each frog receives its labelled sprite plus the three shared overlays; how Frog
            // switches between them is decided in Frog.
            BufferedImage[] images2 = new BufferedImage[4];
            images2[0] = bimg;
            images2[1] = oneFrogimageOverlay2;
            images2[2] = oneFrogimageOverlay3;
            images2[3] = oneFrogimageOverlay4;

            // Frog x is centred in its shuffled slot and shifted left by a thirty-second of the
            // width.
            frogs[fc] = new Frog(ci * xw2 + xw2 / 2 - APPWIDTH / 32, y, fc, images2);
            // The pad is shifted 15 pixels right of its computed column.
            pads[fc] = new Pad(x2 + 15, y2, fc, bimg2);

            fc++;

        }
        // Frogs marked in place count as already correct, occupy their own pad, and are sent to a
        // point 50 pixels above its centre, the same target dropped uses.
        for (int i = 0; i < numFrogs; i++) {
            if (inplace[i]) {
                inplace[i] = false;

                correctFrogs++;
                frogs[i].setPad(true);
                frogs[i].setTarget(pads[i].getXm(), pads[i].getYm() - 50);

            }
        }

        scanWords.close();

    }

    /**
     * Builds one background frame: the lake scaled to the logical size, unless the picture is
     * smaller in either dimension, in which case its own size is used.
     */
    public BufferedImage loadBImage(String s, BufferedImage shore) {

        Image Lakeimage = loadImage(s);
        int imgSizeX = APPWIDTH;
        int imgSizeY = APPHEIGHT;
        if (imgSizeX > Lakeimage.getWidth(null) || imgSizeY > Lakeimage.getHeight(null)) {
            imgSizeX = Lakeimage.getWidth(null);
            imgSizeY = Lakeimage.getHeight(null);
        }

        BufferedImage bimg = config.createCompatibleImage(imgSizeX, imgSizeY);
        Graphics2D g2d = bimg.createGraphics();
        g2d.drawImage(Lakeimage, 0, 0, imgSizeX, imgSizeY, null);

        // The shore strip covers the top 90 pixels.
        g2d.drawImage(shore, 0, 0, imgSizeX, 90, null);

        int w = shore.getWidth();
        int h = shore.getHeight();
        // Destination y runs from the bottom edge up to the middle while source y runs top to
        // bottom, so the shore is drawn upside down over the lower half.
        g2d.drawImage(shore, 0, imgSizeY, imgSizeX, (imgSizeY / 2), 0, 0, w, h, null);

        return bimg;
    }

    /**
     * Copies the image into a bitmask-transparent image, clears every pixel of the key colour, and
     * draws the text centred with a light shadow; it also overwrites the myFont and fontMetrics
     * fields.
     */
    public BufferedImage makeColorTransparent(Color color, Image im, String text) {
        int barHeight = 40;
        int yMargin = 0;
        BufferedImage bimg = config.createCompatibleImage(im.getWidth(null), im.getHeight(null) + yMargin, Transparency.BITMASK);
        Graphics2D g2d = bimg.createGraphics();

        // Src composite copies pixels exactly, so the key colour survives for the comparison
        // below.
        g2d.setComposite(AlphaComposite.Src);

        g2d.drawImage(im, 0, yMargin, null);

        int boxWidth = im.getWidth(null);
        int boxHeight = barHeight;
        int strwid = 1;
        int strhei = barHeight;
        int ascent = 0;

        int fontsize = 55;
        if (!wordMode) {
            // shrink the font until the text fits on the frog
            while ((strwid > boxWidth * 14 / 16 || strhei > boxHeight * 14 / 16) && --fontsize >= 6) {
                myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
                g2d.setFont(myFont);
                fontMetrics = g2d.getFontMetrics();
                strwid = fontMetrics.stringWidth(text);
                strhei = fontMetrics.getHeight();

                // The baseline sits just below the middle of the 40 pixel bar.
                ascent = boxHeight / 2 + fontMetrics.getAscent() / 4;
            }
        } else {
            // Letter frogs use a fixed size and a baseline of 40 * 51 / 16 = 127 pixels, far lower
            // on the sprite.
            myFont = new Font("Comic Sans MS", Font.PLAIN, 39);
            g2d.setFont(myFont);
            fontMetrics = g2d.getFontMetrics();
            strwid = fontMetrics.stringWidth(text);
            strhei = fontMetrics.getHeight();

            strhei = barHeight * 4 + 7;
            ascent = barHeight * 51 / 16;
        }

        int ystrofs = 0;
        // A label wider than the image gives a negative start and is clipped on both sides.
        int startX = (boxWidth - strwid) / 2;
        int startY = ascent + ystrofs + 4;
        int startXs = startX + 3;
        // Pixel test runs before the text is drawn, so text in the key colour would not be
        // cleared.
        for (int y = 0; y < bimg.getHeight(); y++) {
            for (int x = 0; x < bimg.getWidth(); x++) {
                if (bimg.getRGB(x, y) == color.getRGB())
                    bimg.setRGB(x, y, 0x8F1C1C); // alpha 0, fully transparent
            }
        }
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(new Color(190, 190, 120));
        // The shadow is drawn 2 pixels right and down first, then the dark text over it.
        g2d.drawString(text, startXs + 2, startY + 2);
        g2d.setColor(new Color(100, 100, 54));
        g2d.drawString(text, startXs, startY);
        g2d.dispose();
        return bimg;
    }

    /**
     * Index of the frog being carried, or -1 when none is.
     */
    int selected = -1;
    /**
     * Animation clock advanced by loops each frame, so the background keeps pace on slow machines.
     */
    int ticks;
    Main menus;
    int REALAPPWIDTH;
    int REALAPPHEIGHT;

    /**
     * Same key-colour removal as makeColorTransparent, without any text.
     */
    public BufferedImage makeTransparent(Color color, Image im) {
        int yMargin = 0;
        BufferedImage bimg = config.createCompatibleImage(im.getWidth(null), im.getHeight(null) + yMargin,
                Transparency.BITMASK);
        Graphics2D g2d = bimg.createGraphics();

        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(im, 0, 0 + yMargin, null);

        for (int y = 0; y < bimg.getHeight(); y++) {
            for (int x = 0; x < bimg.getWidth(); x++) {
                if (bimg.getRGB(x, y) == color.getRGB())
                    bimg.setRGB(x, y, 0x8F1C1C); // alpha 0, fully transparent
            }
        }

        g2d.dispose();
        return bimg;
    }

    /**
     * Minimum logical canvas size; init may enlarge it for long words.
     */
    int minwidth = 879;
    int minheight = 629;
    /**
     * Misses in the current round, reported when the round ends.
     */
    int splashes = 0;

    /**
     * Reads name and pin, blocks in getFromServer until the word lists load, chooses the logical
     * size, builds the buffer and assets, and makes the first round. If the off-screen buffer
     * cannot be created it returns early, and run then exits at once.
     */
    public void init() {
        String docURL;
        try {
            docURL = URLDecoder.decode(getDocumentBase().toString(), "UTF-8");

            Scanner scanQuery = new Scanner(docURL);
            // With delimiters '?', '=' and '&', a page like "game.html?n=Ann&p=123" yields
            // "game.html", "n", "Ann", "p", "123", so the third token is the name and the fifth
            // the pin.
            scanQuery.useDelimiter("[?\\=\\&]");
            scanQuery.next();

            scanQuery.next();
            String name = scanQuery.next();
            scanQuery.next();
            String pin = scanQuery.next();

            scanQuery.close();

            enterName = false;
            nameEntry = name;
            textPin = pin;
            pinEntered = true;

        } catch (Exception e) {
            // Without a usable query the defaults load a fixed list and leave name entry enabled.
            enterName = true;
            nameEntry = "Website";
            textPin = "212";
            pinEntered = true;

        }

        // Command-line arguments override the query: first the pin, then the name.
        if (args != null && args.length > 1) {
            textPin = args[0];
            nameEntry = args[1];
            enterName = true;
        }

        // Never returns until the server answers with the expected header.
        getFromServer(textPin);

        // The single pass scans all lists to decide whether a larger canvas is needed.
        for (int p3 = 0; p3 < 1; p3++) {
            int allNumOneWords = 0;
            int allMaxWordWidth = 0;

            for (int i = 0; i < allWords.length; i++) {
                if (allWords[i] == null)
                    break;
                int numOneWords = 0;
                int maxWordWidth = 0;
                Scanner sc = new Scanner(allWords[i]);
                while (sc.hasNext()) {

                    String q = sc.next();
                    int wordSize = q.trim().length();
                    // Counts tokens longer than one character; letters and markers on their own
                    // are ignored.
                    if (wordSize > 1)
                        numOneWords++;
                    if (wordSize > maxWordWidth)
                        maxWordWidth = wordSize;
                }

                sc.close();

                // Only a list with exactly one such token, a spelled word, contributes its length
                // to the widest word.
                if (numOneWords == 1)
                    if (maxWordWidth > allMaxWordWidth)
                        allMaxWordWidth = maxWordWidth;
                if (numOneWords > allNumOneWords)
                    allNumOneWords = numOneWords;

            }
            minwidth = 879;
            minheight = 629;
            // More than 11 words in a list or a spelled word over 11 characters enlarges the
            // minimum by 4/3, to 1172 by 838.
            if (allNumOneWords > 11 || allMaxWordWidth > 11) {
                minwidth = minwidth * 4 / 3;
                minheight = minheight * 4 / 3;
            }
        }

        setBackground(m_clrBg);
        APPWIDTH = getSize().width;
        APPHEIGHT = getSize().height;

        // Resizes the applet to its own current size; the real size is then kept for scaling.
        resize(APPWIDTH, APPHEIGHT);
        REALAPPWIDTH = APPWIDTH;
        REALAPPHEIGHT = APPHEIGHT;

        // Keeps the window aspect ratio when enlarging: an 800 by 600 window gets width 879 * 5 /
        // 4 = 1098 and height 1098 / 1.333 = 823, already above the minimum height.
        double ar = (double) APPWIDTH / APPHEIGHT;
        if (APPWIDTH < minwidth) {
            APPWIDTH = minwidth * 5 / 4;
            APPHEIGHT = (int) (APPWIDTH / ar);
        }
        if (APPHEIGHT < minheight) {
            APPHEIGHT = minheight * 5 / 4;
            APPWIDTH = (int) (APPHEIGHT * ar);
        }

        // Starts in entry state; the first painted frame runs drawEntry.
        status = 0;

        try {
            // Buffer is created at logical size and scaled down or up on each paint.
            m_imgOffScr = config.createCompatibleImage(APPWIDTH, APPHEIGHT);

            m_gOffScr = m_imgOffScr.getGraphics();

        } catch (Exception e) {
            System.out.println("Failed to set up graphics");
            m_imgOffScr = null;
            m_gOffScr = null;
            return;
        }

        m_gOffScr.setColor(m_clrBg);
        m_gOffScr.fillRect(0, 0, APPWIDTH, APPHEIGHT);

        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);

        setFocusable(true);
        requestFocus();

        // A second focus request after 1.6 seconds; keyboard entry depends on the component owning
        // focus.
        Timer focusTimer = new Timer();
        TimerTask focusTask = new TimerTask() {
            public void run() {
                requestFocusInWindow();
                requestFocus();
            }
        };
        focusTimer.schedule(focusTask, 1600); // milliseconds delay

        // Built while wordMode is false, so empty labels use the non-word layout.
        crossImage = makeColorTransparent(new Color(255, 0, 255), loadImage(dirname + "cross.png"), "");
        // Sound numbers: 1 pick up, 2 miss, 3 correct pad, 4 round done, 6 all rounds done.
        initSound(1);
        initSound(2);
        initSound(3);
        initSound(4);
        initSound(6);

        correctFrogs = 0;
        finished = false;
        dropFrog = false;
        Image imgscr = loadImage(dirname + "next.png");
        nextImage = makeColorTransparent(new Color(255, 0, 255), imgscr, "");

        Image imgscr2 = loadImage(dirname + "shore.png");
        BufferedImage shore = makeTransparent(new Color(255, 0, 255), imgscr2);

        // Each frame composes the lake with the shared shore strip.
        bgImage[0] = loadBImage(dirname + "s2.jpg", shore);
        bgImage[1] = loadBImage(dirname + "s2a.jpg", shore);
        bgImage[2] = loadBImage(dirname + "s3.jpg", shore);
        bgImage[3] = loadBImage(dirname + "s3a.jpg", shore);
        bgImage[4] = loadBImage(dirname + "s4.jpg", shore);
        bgImage[5] = loadBImage(dirname + "s4a.jpg", shore);
        bgImage[6] = loadBImage(dirname + "s5.jpg", shore);
        bgImage[7] = loadBImage(dirname + "s5a.jpg", shore);

        // Builds the first round now; drawEntry later rebuilds it when play starts.
        makeFrogs(allWords[whichWords]);
        appStarted = false;
    }

    boolean appStarted = false;

    /**
     * Guarded by appStarted so a second start does not launch another game thread.
     */
    public void start() {
        if (!appStarted) {
            appStarted = true;
            m_thrApp = new Thread(this);
            m_thrApp.start();
        }
    }

    boolean appMode = false;

    /**
     * Asks the page to close through the applet context; if that throws, a standalone run exits
     * the process.
     */
    public void stopFrogs() {
        try {
            URL url = new URL("javascript:close();");
            getAppletContext().showDocument(url);

        } catch (Exception e1) {
            System.out.println("URL error");
            if (appMode)
                System.exit(0);
        }
    }

    /**
     * Left empty because the game thread draws directly through run and paintApp.
     */
    public void paint(Graphics g) {
    }

    /**
     * Default screen configuration, used to create images in the screen's native format.
     */
    GraphicsConfiguration config = device.getDefaultConfiguration();

    public FrogClient() {

        env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        device = env.getDefaultScreenDevice();
        config = device.getDefaultConfiguration();
    }

    /**
     * Routes update to the empty paint so the component does not clear itself between game frames.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Game loop on its own thread, drawing with a Graphics obtained once from the component, about
     * every 10 ms plus work time.
     */
    public void run() {
        if (m_gOffScr == null)
            return;

        Graphics g = getGraphics();

        while (m_thrApp != null) {
            updateApp(); // timing happens only in update
            paintApp(g);

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Handles one click or release: with a frog carried it tries to land it, otherwise it picks up
     * the frog under the pointer.
     */
    void dropped() {
        if (selected > -1) {

            int near = selected;
            boolean foundpad = false;
            // The carried frog's own pad is tried first, only if that pad exists and is free.
            if (selected < numPads && !frogs[selected].onPad() && pads[selected].isClicked(mouseDLocation.x, mouseDLocation.y))
                foundpad = true;
            if (!foundpad)

                // any free pad with the same word also counts
                for (int j = 0; j < numPads; j++) {
                    if (!frogs[j].onPad() && pads[j].isClicked(mouseDLocation.x, mouseDLocation.y)
                            && frogWords[j].equals(frogWords[selected])) {
                        near = j;
                        foundpad = true;
                        break;
                    }

                }
            // The carried frog moves toward the pad, and the occupied mark is set on frogs[near],
            // the index that owns that pad.
            if (foundpad) {
                frogs[selected].setTarget(pads[near].getXm(), pads[near].getYm() - 50);
                correctFrogs++;
                frogs[near].setPad(true);

                // A full round either ends the game, when the next list slot holds the null end
                // marker, or shows the next button.
                if (correctFrogs == numPads) {
                    logger.logMessage("ROUND!" + (whichWords + 1) + " with " + splashes + " splashes");
                    if (allWords[whichWords + 1] == null) {
                        logger.logMessage("FINISH!");
                        playSound(6);
                        status = 2;
                        selected = -1;
                        // Restarts the frame count that drawWon uses before switching to status 3.
                        waitTimer = 0;
                        return;
                    }
                    finished = true;
                    playSound(4);
                    selected = -1;
                } else {

                    selected = -1;
                    playSound(3);

                }

                return;
            } else {
                int i = selected;
                selected = -1;
                splashes++;

                frogs[i].goHome();

                playSound(2);
                return;
            }

        }

        int minIndex = -1;

        // pick the clicked frog nearest to the mouse
        for (int j = 0; j < numFrogs; j++) {
            if (frogs[j].isClicked(mouseDLocation.x, mouseDLocation.y)) {
                if (minIndex > -1) {
                    // Among overlapping frogs the one whose distance to the press point is
                    // smallest wins; ties keep the lower index.
                    if (frogs[j].getDistance(mouseDLocation.x, mouseDLocation.y) < frogs[minIndex]
                            .getDistance(mouseDLocation.x, mouseDLocation.y))
                        minIndex = j;
                } else
                    minIndex = j;
            }
        }
        if (minIndex > -1) {
            selected = minIndex;
            frogs[minIndex].grabbed();
            playSound(1);
        }
    }

    boolean dragMode = false;

    /**
     * A release drops the frog only in drag mode; otherwise a second press does it.
     */
    public void mouseReleased(MouseEvent e) {
        if (dragMode)
            dropFrog = true;

    }

    /**
     * Number of frog steps per frame, recomputed from the averaged frame time in update.
     */
    int loops = 1;

    /**
     * loops runs from 1 to 6 as the averaged frame time passes the 24, 17, 12, 9 and 6
     * frames-per-second marks; 50 ms gives 2. Frogs step at most three times per tick, while
     * ticks advances by the full count.
     */
    public void update(double tm) // timer tick
    {
        loops = 1;
        if (tm > 1000.0 / 24)
            loops++;
        if (tm > 1000.0 / 17)
            loops++;
        if (tm > 1000.0 / 12)
            loops++;
        if (tm > 1000.0 / 9)
            loops++;
        if (tm > 1000.0 / 6)
            loops++;

        // The drop is handled here on the game thread, after loops is set and before frogs move.
        if (dropFrog) {
            dropped();
            dropFrog = false;
        }

        // The carried frog is moved toward the latest scaled pointer position each frame.
        if (selected > -1)
            frogs[selected].move(mouseLocation.x, mouseLocation.y);

        // Passes true while playing and false once status passes 1.
        boolean stopMoving = true;
        if (status > 1)
            stopMoving = false;

        for (int j = 0; j < numFrogs; j++) {
            frogs[j].updateFrog(stopMoving);

            if (loops > 1)
                frogs[j].updateFrog(stopMoving);
            if (loops > 2)
                frogs[j].updateFrog(stopMoving);

        }
    }

    /**
     * mouseLocation follows movement; mouseDLocation holds the last press, and it is the one used
     * for hit tests.
     */
    private Point mouseLocation = new Point();
    private Point mouseDLocation = new Point();

    /**
     * Records the scaled press point and defers the pick-up or drop to the game thread.
     */
    public void mousePressed(MouseEvent e) {
        mouseDLocation.x = (e.getX() * APPWIDTH) / REALAPPWIDTH;
        mouseDLocation.y = (e.getY() * APPHEIGHT) / REALAPPHEIGHT;

        // While the next button is shown, a press in the lower right area, right of centre and
        // within 180 pixels of the bottom, queues the next round; the test uses the last move
        // position.
        if (finished) {
            int my = APPHEIGHT - 180;
            if (mouseLocation.x > APPWIDTH / 2 && mouseLocation.y > my)
                restart = true;
            return;
        }
        // Outside drag mode every press triggers dropped, so the first press picks up and the
        // second drops.
        if (selected < 0 || !dragMode)
            dropFrog = true;
    }

    /**
     * Loads an image, retrying until it is available.
     * 
     * @param path resource path to image
     * 
     */
    public Image loadImageSync(String path) {
        Image i = loadImage(path);

        // Loops without limit while the resource cannot be read.
        while (i == null) {
            try {
                Thread.sleep(310);
            } catch (InterruptedException e) {
            }

            i = loadImage(path);
        }

        return i;
    }

    /**
     * Load an image and return a reference to it.
     * 
     * @param path The resource path to the image to load.
     */
    public Image loadImage(String path) {
        // Reads the whole resource into memory and builds an image from the bytes; a missing or
        // unreadable resource gives null.
        Image img = null;
        try (InputStream is = getClass().getResourceAsStream(path)) {
            BufferedInputStream bis = new BufferedInputStream(is);
            // The buffer size comes from available(), so the result depends on the stream
            // reporting the full length.
            byte l[] = new byte[is.available()];
            int size = bis.read(l, 0, is.available());
            img = Toolkit.getDefaultToolkit().createImage(l, 0, size);

        } catch (Exception e) {
            img = null;
        }

        // ImageIcon loads the image fully before returning it, so width and height are known to
        // callers.
        if (img != null) {
            ImageIcon ii = new ImageIcon(img);
            img = ii.getImage();
        }
        return img;
    }

    /**
     * Set during init, or by Enter in pin entry; drawEntry starts play once it is true.
     */
    boolean pinEntered = false;
    /**
     * Entry accepts a new character while the text has at most this many, so it can reach 11.
     */
    int maxTextLen = 10;
    int waitTimer = 0;
    String textPin = "";
    String endMessage = "Well done, you have finished!";

    /**
     * Draws the closing message each frame and switches from status 2 to 3 after 220 frames.
     */
    void drawWon() {
        int offset = 1;
        waitTimer++;
        if (status == 2 && waitTimer > 220) {
            status = 3;
        }

        Font myFont = new Font("Comic Sans MS", Font.PLAIN, 46);
        Graphics2D g2 = (Graphics2D) m_imgOffScr.getGraphics();

        int strx = 32;
        int stry = APPHEIGHT * 5 / 8;
        g2.setFont(myFont);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(new Color(180, 50, 28));
        g2.drawString(endMessage, strx + offset, stry + offset);
        g2.setColor(new Color(220, 220, 220));
        g2.drawString(endMessage, strx, stry);
    }

    /**
     * starts the frog game once a pin is available
     */
    void drawEntry() {

        // Queues a restart with the full list and the cross hidden, which sets status 1 so this
        // runs once, and opens the logger for the pin and name.
        if (pinEntered) {
            restartNow(allWords, false);
            logger = new Logger(textPin, nameEntry);
            logger.logMessage("Frog START!");
        }
        started = true;
    }

    boolean enterName = true;
    String nameEntry = "";

    /**
     * Edits the name first, then the pin; Enter on a non-empty name moves to the pin, and Enter on
     * a non-empty pin sets pinEntered.
     */
    void enterNum(char key) {
        String ns = textPin;
        if (enterName)
            ns = nameEntry;
        boolean enter = false;

        // Backspace and Enter arrive as characters equal to their key codes.
        if (key == KeyEvent.VK_BACK_SPACE && ns.length() > 0)
            ns = ns.substring(0, ns.length() - 1);
        if (key == KeyEvent.VK_ENTER && ns.length() > 0)
            enter = true;

        if (enterName) {
            // Names accept letters and spaces, pins digits and spaces.
            if ((Character.isLetter(key) || key == ' ') && ns.length() <= maxTextLen)
                ns += key;

            nameEntry = ns;
            if (enter)
                enterName = false;
        } else {
            if ((Character.isDigit(key) || key == ' ') && ns.length() <= maxTextLen)
                ns += key;

            textPin = ns;
            if (enter)
                pinEntered = true;
        }
    }

    /**
     * Draws one frame by status into the off-screen buffer and then copies it to the screen.
     */
    void paintApp(Graphics g2) {
        Graphics g = m_imgOffScr.getGraphics();
        if (status == 0)
        {
            drawEntry();
        }

        if (status == 1 || status == 2)
            drawFrogs(g);
        if (status > 1) {
            drawWon();
            // At status 3 each frame also sleeps 310 ms, slowing the loop.
            if (status > 2)
                try {
                    Thread.sleep(310);
                } catch (InterruptedException e) {
                }
        }

        // Scaling from logical to real size mirrors the scaling of mouse coordinates.
        g2.drawImage(m_imgOffScr, 0, 0, REALAPPWIDTH, REALAPPHEIGHT, this);
    }

    /**
     * Applies a queued restart, then draws background, pads, frogs back to front, the carried frog
     * on top, and the next button.
     */
    public void drawFrogs(Graphics g2) {
        if (restart) {
            restart = false;
            selected = -1;
            restartNow();
        }

        // Each background frame lasts six ticks, and the sequence runs 0 to 7 and back without
        // repeating the ends.
        ticks += loops;
        int frame = ticks / 6;
        int[] seq = { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1 };
        int bgimg = seq[frame % seq.length];

        g2.drawImage(bgImage[bgimg], 0, 0, APPWIDTH, APPHEIGHT, null);
        // The corner cross is drawn only when the last restart allowed it.
        if (resetAllowed) {
            g2.drawImage(crossImage, APPWIDTH - 82, 0, 82, 82, null);
        }

        for (int i = 0; i < numPads; i++) // draw lily pads on bottom
            g2.drawImage(pads[i].getImage(), pads[i].getX(), pads[i].getY(), null);

        // draw frogs back to front, ordered by y and then x
        int maxv = 50 * 10 * 1024 * 1024;
        // Each pass picks the not yet drawn frog with the next lower sort key, a selection sort
        // repeated once per frog.
        for (int i = 0; i < numFrogs; i++) {
            int pmi = -1;

            if (i != selected) {
                int minv = -50 * 10 * 1024 * 1024;
                for (int j = 0; j < numFrogs; j++) {
                    if (j != selected) {
                        // Key is -y times 65536 plus x, so a frog at y 300 (-19,660,800 plus x) is
                        // drawn before one at y 400 and ends up behind it.
                        int va = (-frogs[j].getY() << 16) + frogs[j].getX();
                        if (va > minv)
                            if (va < maxv) {
                                minv = va;
                                pmi = j;
                            }
                    }
                }
                if (pmi > -1) {
                    g2.drawImage(frogs[pmi].getImage(), frogs[pmi].getX(), frogs[pmi].getY(), null);
                    if (frogs[pmi].getImageOverlay() != null)
                        g2.drawImage(frogs[pmi].getImageOverlay(), frogs[pmi].getX(), frogs[pmi].getY(), null);
                    // Lowers the ceiling so the next pass takes a frog further forward.
                    maxv = minv;
                }
            }
        }

        // The carried frog is drawn last so it stays above every other frog.
        if (selected > -1) {
            int i = selected;
            g2.drawImage(frogs[i].getImage(), frogs[i].getX(), frogs[i].getY(), null);
            if (frogs[i].getImageOverlay() != null)
                g2.drawImage(frogs[i].getImageOverlay(), frogs[i].getX(), frogs[i].getY(), null);
        }

        if (finished) {
            // Adding the background frame index makes the next button sway by up to 7 pixels.
            g2.drawImage(nextImage, APPWIDTH - 120 + bgimg, APPHEIGHT - 180, null);
        }

    }

    MyTimer averageTimer = new MyTimer();
    double currentTime = System.currentTimeMillis();

    /**
     * Measures the time since the last frame and feeds the value returned by averageTimer to
     * update.
     */
    void updateApp() {
        double newTime = System.currentTimeMillis();
        double frameTime = newTime - currentTime;
        currentTime = newTime;
        update(averageTimer.updateAverage(frameTime));
    }

    int errorTime = 0;
    String errorMessage;

    /**
     * Stores a message and a countdown of 110 for drawError.
     */
    void error(String error) {
        errorTime = 110;
        errorMessage = error;
    }

    /**
     * Shadow colours are the reverse of drawWon: light under, dark red on top.
     */
    void drawError() {
        int strx = 32;
        int stry = 128;
        int offset = 1;
        Font menu = new Font("Comic Sans MS", Font.PLAIN, 48);
        Graphics2D g2 = (Graphics2D) m_imgOffScr.getGraphics();

        g2.setFont(menu);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(new Color(220, 220, 220));
        g2.drawString(errorMessage, strx + offset, stry + offset);
        g2.setColor(new Color(180, 50, 28));
        g2.drawString(errorMessage, strx, stry);

    }

    /**
     * Reads the closing message, then one round per line longer than two characters, and appends
     * null as the end marker that dropped checks.
     */
    void getData(BufferedReader bi) throws IOException {
        allWords = new String[255];
        endMessage = bi.readLine();
        String s = bi.readLine();
        int line = 0;
        while (s != null) {
            if (s.length() > 2)
                allWords[line++] = s;

            s = bi.readLine();
        }
        allWords[line++] = s;
    }

    /**
     * Retries every 2010 ms with no limit, so init stays blocked until the data loads.
     */
    boolean getFromServer(String id) {
        while (!getFromServerRetry(id)) {
            try {
                Thread.sleep(2010);
            } catch (InterruptedException e) {
            }
        }

        return true;
    }

    /**
     * Fetches the word file named after the id, bypassing caches, and rejects it unless the first
     * line is the expected header; any exception, including an empty response, reports failure.
     */
    boolean getFromServerRetry(String id)

    {
        URL url;
        try {

            url = new URL("http://www.gamedata.example/gamedata/" + id + "data.txt");
            URLConnection uc = url.openConnection();

            uc.setDoInput(true);
            uc.setUseCaches(false);

            InputStreamReader isr = new InputStreamReader(uc.getInputStream(), "ISO-8859-1");
            BufferedReader bi = new BufferedReader(isr);
            String s = bi.readLine();

            if (!(s.equals("FrogClient"))) {
                isr.close();
                return false;
            }
            getData(bi);

            isr.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
