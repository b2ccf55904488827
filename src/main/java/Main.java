/*
 * A Swing applet, also runnable in a frame through main, for editing a game's sentences, each with
 * optional extra words, plus a winning message, and posting them to a server. After a successful
 * post it hides the editor and shows the game's log, which a NewLogReader refreshes through the
 * HasLog callbacks getLog and nameAdded. getAllText and setAllText convert the editor text to and
 * from lines of the form "sentence @extra words". The default file, saved files and the POST body
 * all use that format. initGui, called from init, must run before any handler, because every
 * handler uses the components it creates. The signed flag decides whether local files may be read
 * or written.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class Main extends JApplet implements ActionListener, HasLog {

	private static final long serialVersionUID = 1L;

	JCheckBox RAButton;

	/**
	 * Added on save when the chosen file name does not contain it after its first character.
	 */
	String extension=".txt";

	/**
	 * Starting folder for both file choosers, and the path checked for write permission in
	 * initGui.
	 */
	String dataDir="data/";
	/**
	 * Relative until initGui prefixes defPath. After that it is the full path that startup,
	 * saveDefaults and monitor all read or write.
	 */
	String defname = ".frog_default.txt";
	String defPath = "./";

	JButton restartButton;

	JButton fixButton;

	JButton loadButton;

	JButton saveButton;

	JPanel rightPanel=new JPanel();

	JSyntaxArea enterText;
	JSyntaxArea enterTextR;
	JSyntaxArea enterTextR2;

	JPanel infoPanel;
	JLabel infoText;
	JPanel mainPanel;

	JButton infoButton;

	JButton launchButton;

	String launchText = "Launch client";
	String infoTextL = "Return to editor";

	JPanel allPanel;

	String wonTextD = "Congratulations, you have won!";
	JTextField wonText;


	JLabel filterButton;

	JTextField filterText;

	JTextPane logData;

	JComboBox<Object> filterBox;

	JTextField launchEntry;

	/**
	 * True when there is no applet context or write access to dataDir is granted. It gates every
	 * local file access and enables the Load and Save buttons.
	 */
	boolean signed=false;

	/**
	 * Last log text shown, so getLog touches the pane only when the text changes.
	 */
	String lastOutput = null;

	@Override
	public void nameAdded(int s, String id) {
		// Each reported name becomes a filter choice; s=3 with id "red" adds "(3) red".
		filterBox.addItem("(" + s + ") " + id);
	}

	/**
	 * resetFilter reloads these for each game; the empty first entry means no filtering.
	 */
	String presetFilters[] = {"", "Start!", "Round!", "Finish!"};
	@Override
	public String getLog(String n) throws IOException {
		// Reads the current filter text; an empty string is used when there is no field or no
		// text.
		String filter = "";
		if ( filterText != null ) {
			filter = filterText.getText();
		}
		if ( filter == null ) {
			filter = "";
		}

		// The URL is built on a fixed host, so n="42" reads ".../gamedata/42data.new.txt".
		String url = "http://www.gamesite.example/gamedata/" + n + "data.new.txt";
		String output = logReader.getLog( url, n, filter );
		if ( lastOutput == null || !lastOutput.equals(output) ) {
			lastOutput = output;
			logData.setText( output );
			// A rectangle far below the text makes the scroll pane jump to its bottom, so the
			// newest entries show.
			Rectangle r = new Rectangle(0,50000,1,1);
			logData.scrollRectToVisible(r);
		}
		return output;
	}

	String serverName = "http://www.gamesite.example/";

	/**
	 * Null while the editor is shown; sendGame and restartGame replace it, and "Return to editor"
	 * stops and clears it.
	 */
	NewLogReader logReader;

	void initGui() {
		serverName = Server.getName(this);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception evt) {}
		setBackground(Color.white);

		signed=false;

		// JApplet.getAppletContext throws NullPointerException when no browser stub is set, as
		// when started through main. That case counts as signed.
		try {
			getAppletContext();
		} catch (NullPointerException evt) {
			signed=true;
		}


		// An applet granted write access to dataDir is also treated as signed.
		FilePermission p = new FilePermission(dataDir, "write");
		try {
			AccessController.checkPermission(p);
			//The checkPermission method determines whether access is granted for the calling thread.
			signed=true;

		} catch (AccessControlException ace) {

		}

		if(signed) {

			try {
				JFileChooser chooser=new JFileChooser("");
				defPath = System.getProperty("user.home") + System.getProperty("file.separator");
				// defPath becomes the file chooser's default directory plus "/". Any exception
				// leaves the earlier value.
				defPath = chooser.getCurrentDirectory().getCanonicalPath()+"/";
			} catch (Exception evt) {}
		}

		// Done once per initGui call, giving the full default-file path.
		defname=defPath + defname;

		JPanel selPanel = new JPanel();

		logData = new JTextPane();

		wonText = new JTextField(wonTextD);

		filterText = new JTextField();

		filterBox = new JComboBox<Object>();
		// Choosing a filter copies it into the text field and makes a running reader fetch again
		// at once.
		ActionListener alb = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterText.setText( (String)filterBox.getSelectedItem() );

				if ( logReader != null ) {
					logReader.execute();
				}
			}
		};
		filterBox.addActionListener( alb );

		// Pressing Enter in the filter field also triggers a fresh fetch.
		ActionListener alt = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( logReader != null ) {
					logReader.execute();
				}
			}
		};
		filterText.addActionListener( alt );




		enterTextR = new JSyntaxArea();		
		enterText = new JSyntaxArea();
		enterText.setPreferredSize( new Dimension(500,360) );

		enterTextR2 = new JSyntaxArea();
		enterTextR2.setPreferredSize( new Dimension(300,360) );

		enterText.setText("three word example\nthis is a six word example");
		// The default file's first line is the winning message and the rest goes to setAllText.
		// Any failure brings back the sample sentences.
		if( signed ) {
			try ( FileReader reader = new FileReader(defname) ) {
				BufferedReader in=new BufferedReader(reader);
				String t=in.readLine();
				wonText.setText(t);
				setAllText(in);
			} catch (Exception evt) {
				enterText.setText("three word example\nthis is a six word example");
			}
		}

		rightPanel = new JPanel();

		launchEntry = new JTextField(4);

		restartButton = new JButton("View game results");

		JPanel viewPanel = new JPanel();
		viewPanel.add( restartButton );
		viewPanel.add( launchEntry );

		viewPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		infoPanel = new JPanel();
		infoText = new JLabel("");
		infoText.setFont(new Font("Comic Sans MS", Font.PLAIN, 26));


		filterButton = new JLabel("Filter text by:");

		infoPanel.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(logData);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(500, 400));




		JPanel filterPanel = new JPanel();
		filterPanel.add( filterButton );
		filterPanel.add( filterBox );

		filterBox.setPreferredSize( new Dimension( 130, 25 ) );

		infoPanel.add(scrollPane, BorderLayout.CENTER);
		infoPanel.add(infoText, BorderLayout.WEST);


		infoButton = new JButton(infoTextL);
		launchButton = new JButton(launchText);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());

		controlPanel.add( launchButton, BorderLayout.EAST);
		controlPanel.add( filterText, BorderLayout.CENTER );
		controlPanel.add( filterPanel, BorderLayout.WEST);

		infoPanel.add(controlPanel, BorderLayout.NORTH);
		infoPanel.add(infoButton, BorderLayout.SOUTH);

		launchButton.addActionListener(this);
		infoButton.addActionListener(this);

		wonText.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Winning Message"));	


		enterText.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Sentences to be ordered"));	
		enterTextR.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Extra Words"));
		enterTextR2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Extra Words"));
		mainPanel = new JPanel();
		JPanel leftPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		JButton enterButton = new JButton("Start a game");

		loadButton = new JButton("Load File");

		saveButton = new JButton("Save File");

		fixButton = new JButton("Fix Word in Place");
		enterButton.setBorder(BorderFactory.createLineBorder(Color.BLACK, 4));
		enterButton.setFont(new Font("Comic Sans MS", Font.PLAIN, 20));
		mainPanel.add(enterButton, BorderLayout.SOUTH);
		leftPanel.add(fixButton);
		leftPanel.add(loadButton);
		leftPanel.add(saveButton);
		leftPanel.add(viewPanel);
		JButton exitButton=new JButton ("Exit");
		RAButton=new JCheckBox ("Edit Allowed", true);

		allPanel = new JPanel();



		mainPanel.add(infoPanel, BorderLayout.NORTH);



		// Without file access, loading and saving are disabled rather than failing later.
		if( !signed ) {
			loadButton.setEnabled(false);
			saveButton.setEnabled(false);
		}

		mainPanel.add(rightPanel, BorderLayout.CENTER);
		rightPanel.add(enterText, BorderLayout.CENTER);
		rightPanel.add(enterTextR2, BorderLayout.EAST);
		rightPanel.add(leftPanel, BorderLayout.SOUTH);
		rightPanel.add(wonText, BorderLayout.NORTH);

		setLayout(new BorderLayout());

		allPanel.setLayout(new BorderLayout());
		allPanel.add(mainPanel, BorderLayout.CENTER);
		// Swing moves a component to its latest parent, so infoPanel ends up only in allPanel's
		// north area, hidden until a game is shown.
		infoPanel.setVisible(false);
		allPanel.add(infoPanel, BorderLayout.NORTH);


		setPreferredSize(new Dimension(900, 500));

		allPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		add(new JScrollPane(allPanel));

		fixButton.addActionListener(this);
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		restartButton.addActionListener(this);

		enterButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A game is posted only when the sentence area holds more than one character.
				if ( enterText.getText().length() > 1 ) {
					sendGame();
				}					
			}		
		} );

		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		allPanel.revalidate();
		setVisible(true);
		JOptionPane.getFrameForComponent(this).validate();			
	}

	String getAllText() {
		Scanner s1 = new Scanner(enterText.getText());
		s1.useDelimiter("\n");


		Scanner s2 = new Scanner(enterTextR2.getText());
		s2.useDelimiter("\n");

		String res = "";
		while (s1.hasNext()) {
			String txt = s1.nextLine();
			String dts = "";
			if (s2.hasNext() ) {
				dts = s2.nextLine();
			}
			if ( dts.length() != 0 ) {
				res += txt + " @" + dts + '\n';
			} else {
				res += txt + '\n';
			}
		}

		s2.close();
		s1.close();
		return res;
	}

	// Each line is split at '@' into the sentence and its extra words
	void setAllText( BufferedReader in ) throws IOException {
		// Empty lines and lines of 164 or more characters are skipped. "a b @ x" yields sentence
		// "a b" and extra words "x". A line without '@' adds an empty extra-words line, which
		// keeps both areas aligned line by line.
		String st = "";

		String extraWords = "";

		String lineText = in.readLine();
		while (lineText != null) {
			if (lineText.length()>0 && lineText.length() < 164) {
				int AtPos=lineText.indexOf( '@' );
				if ( AtPos > -1) {
					String leftHand = lineText.substring( 0, AtPos ).trim();
					lineText = lineText.substring(AtPos + 1, lineText.length()).trim();
					st += leftHand+'\n';
					extraWords += lineText + '\n';
				} else {
					st += lineText + '\n';
					extraWords += '\n';	
				}

			}
			lineText=in.readLine();
		}
		enterText.setText(st);

		// Both extra-word areas get the same text.
		enterTextR.setText( extraWords );
		enterTextR2.setText( extraWords );
	}

	/**
	 * Writes the winning message and getAllText to the default file. Without file access it does
	 * nothing, and write errors are ignored.
	 */
	void saveDefaults() {
		if ( !signed )
			return;
		try {
			FileWriter writer = new FileWriter(defname);
			BufferedWriter out=new BufferedWriter(writer);
			out.write(wonText.getText() + "\n");
			out.write( getAllText() );
			out.close();
		} catch (Exception evt) {
		}
	}

	void sendGame() {
		// postNewItem must run first. It stores the server's reply in infoText, and that reply is
		// the game id given to the new NewLogReader. If the post failed, the editor stays.
		if ( !postNewItem() )
			return;
		
		// Clears names left over from the previous game before its reader can add new ones.
		resetFilter();
		infoPanel.setVisible(true);
		mainPanel.setVisible(false);

		logReader = new NewLogReader( infoText.getText(), this, serverName );

		allPanel.revalidate();
		// Lets the game typed in launchEntry, filled by postNewItem, be reopened later.
		restartButton.setEnabled( true );        

		repaint();		
	}

	/**
	 * Opens the viewer for the game number typed in launchEntry and starts reading immediately,
	 * without posting anything.
	 */
	void restartGame() {
		resetFilter();
		infoPanel.setVisible(true);
		mainPanel.setVisible(false);
		
		logReader = new NewLogReader( launchEntry.getText(), this, serverName );
		infoText.setText( launchEntry.getText() );

		allPanel.revalidate();
		logReader.execute();
		
		
		repaint();		
	}

	boolean dragMode = false;
	/**
	 * Clearing isRunning ends the loop in monitor.
	 */
	void stopNow() {
		isRunning = false;
	}

	/**
	 * When set, monitor writes the sentence text once to the default file and then clears it.
	 */
	boolean newFrog = false;
	boolean isRunning = true;

	/**
	 * When t > 0, s is written as a plain line. Otherwise it becomes a URL-encoded form field: v=2
	 * and s="a&b" write "2=a%26b&".
	 */
	void writeOne( String s, int v, OutputStreamWriter out, int t ) throws IOException {
		if ( t > 0 ) {
			out.write( s + "\n" );
		} else {
			out.write( v + "=" + URLEncoder.encode( s, "ISO-8859-1" ) + "&" );
		}
	}

	public void actionPerformed(ActionEvent actionE) {

		// Buttons report their label as the action command, so the label chooses the branch.
		String act = actionE.getActionCommand(); 
		if ( act == restartButton.getText() ) {
			restartGame();					
		} else
			if ( act == filterButton.getText() ) {
				try {
					getLog( infoText.getText() );
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else
				if ( act == launchButton.getText() ) {
					filterText.setText("");
					// Opens the client page for the current game as "Teacher" in a new browser
					// window.
					String scriptpth = serverName + "start/FrogClient.html?name=Teacher&number=" + infoText.getText();
					try {
						URL u = new URL(scriptpth);

						getAppletContext().showDocument(u,"_blank");
					} catch (MalformedURLException e) {
						System.out.println(e.getMessage());
					} catch (NullPointerException e) {
						// No applet context: start the client in this process
						String[] args = new String[2];
						args[0] = infoText.getText();
						args[1] = "Teacher";
						FrogClient.main(args);	
					}
				} else
					if ( act == infoButton.getText() ) {
						// Going back to the editor stops log polling and drops the reader.
						infoPanel.setVisible( false );
						mainPanel.setVisible( true );
						allPanel.revalidate();
						repaint();

						if ( logReader != null ) {	    					
							logReader.stop();
						}
						logReader = null;
					} else
						if ( act==fixButton.getText() ) {
							// Toggle the fix marker at the start of the word under the caret
							int cursorpos = enterText.getCaretPosition();
							String ti = enterText.getText();
							if (cursorpos < 0)
								return;
							// Scans back from the character before the caret to the preceding
							// whitespace. In "ab cd" with the caret at 4, the scan stops at 2 and
							// moves to 3, the start of "cd". A caret at 0 skips the loop and lands
							// on 0.
							cursorpos--;
							while( cursorpos >=0 ) {
								if ( Character.isWhitespace( ti.charAt(cursorpos) ) ) {
									break;
								}
								cursorpos--;
							};
							cursorpos++;
							// The caret sits at the end of the text after whitespace, so there is
							// no word to mark.
							if ( cursorpos >= ti.length() ) {
								return;
							}
							String ifs = ti.substring(0, cursorpos);
							String ibs = ti.substring(cursorpos, ti.length());
							String si = ifs + JSyntaxArea.fixChar + ibs;
							// When the word already starts with the fix marker, it is removed
							// instead of added.
							if ( ti.charAt(cursorpos) == JSyntaxArea.fixChar ) {
								String tibs = ti.substring(cursorpos+1, ti.length());
								si = ifs + tibs;
							}
							enterText.setText(si);
							enterText.setCaretPosition( cursorpos );
						}
						else if ( act==loadButton.getText() ) {
							// A loaded file becomes the new default file through saveDefaults.
							JFileChooser fc = new JFileChooser(dataDir);
							TXTFileFilter ff=new TXTFileFilter();
							fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
							fc.addChoosableFileFilter(ff);
							if(fc.showOpenDialog (this) == JFileChooser.APPROVE_OPTION){
								File fn=fc.getSelectedFile();
								try ( FileReader reader = new FileReader(fn) ) {
									BufferedReader in=new BufferedReader(reader);
									String t=in.readLine();
									wonText.setText(t);
									setAllText(in);

									saveDefaults();
								} catch (Exception evt) {
									JOptionPane.showMessageDialog( this, "The file was not loaded: " + evt );
								}
							}
						}
						else if ( act== saveButton.getText() ) {
							JFileChooser fc = new JFileChooser(dataDir);
							TXTFileFilter ff=new TXTFileFilter();
							fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
							fc.addChoosableFileFilter(ff);
							if(fc.showSaveDialog (this) == JFileChooser.APPROVE_OPTION){
								File f=fc.getSelectedFile();
								try {
									String saveFileName = f.getName();
									String fn = f.getAbsolutePath();
									// "game" becomes "game.txt" and "game.txt" is kept. ".txt"
									// also gets the extension, because the match at index 0 is not
									// counted.
									if ( saveFileName.indexOf( extension ) < 1 ) {
										fn += extension;
									}
									FileWriter writer = new FileWriter(fn);
									try ( BufferedWriter out=new BufferedWriter(writer) ) {
										out.write(wonText.getText() + "\n");
										out.write( getAllText() );
									}

									saveDefaults();
								} catch (Exception evt) {
									JOptionPane.showMessageDialog( this, "The file was not saved: " + evt );
								}
							}
						}
	}


	/**
	 * Polls every 5 ms until stopNow, then ends the whole process.
	 */
	void monitor() {
		while (isRunning) {
			if (newFrog) {
				try {
					FileWriter writer=new FileWriter(defname);
					BufferedWriter out=new BufferedWriter(writer);
					out.write(enterText.getText());
					out.close();
				} catch (Exception evt) {
					System.out.println("file write error");
				}  				
				newFrog = false;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		System.exit(0);
	}

	@Override
	public void init() {
		initGui();
	}

	String info = "";

	/**
	 * Drops any names added for an earlier game.
	 */
	void resetFilter() {
		filterBox.removeAllItems();
		for(int i = 0; i < presetFilters.length; i++) {
			filterBox.addItem( presetFilters[i] );
		}
	}

	/**
	 * Posts a form body like "type=FrogClient&0=Well+done&1=a+b&". Field 0 is the winning message
	 * and each later field is one getAllText line. On success the first reply line is the game id;
	 * it goes into infoText and launchEntry and the method returns true. A malformed URL returns
	 * false without a message.
	 */
	boolean postNewItem() {
		try {
			// Saving first keeps the local default file matching what gets posted.
			saveDefaults();
			String serverName = Server.getName(this);
			URL url = new URL(serverName + "cgi-bin/gamesend.pl");
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty
			("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");


			OutputStream contentOut = connection.getOutputStream();        
			OutputStreamWriter writerOut = new OutputStreamWriter ( contentOut, "ISO-8859-1" );

			writerOut.write( "type=FrogClient&" );


			String fullText = getAllText();
			Scanner s1 = new Scanner(fullText);
			int i = 0;

			writeOne( wonText.getText(), i++, writerOut, 0 );
			while (s1.hasNext()) {
				writeOne( s1.nextLine(), i++, writerOut, 0 );  					
			}
			s1.close();

			writerOut.flush();



			DataInputStream dataIn = new DataInputStream( connection.getInputStream() );
			String inputLine = dataIn.readLine();

			// A missing reply line shows as the text "null".
			infoText.setText( "" +inputLine ) ;

			launchEntry.setText( "" +inputLine ) ;

			dataIn.close();
			return true;
		} catch (MalformedURLException e) {
		} catch ( java.io.IOException e ) {
			System.out.println( e );
			JOptionPane.showMessageDialog( this, "The game was not posted: " + e );
		}		
		return false;
	}

	/**
	 * Outside a browser there is no applet context, so file access is on. Closing the window stops
	 * monitor's loop and exits.
	 */
	public static void main(String s[]) {
		final Main editor=new Main();
		editor.init();
		JFrame frame = new JFrame();
		frame.add(editor);
		frame.pack();
		frame.setVisible(true);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				editor.stopNow();
				frame.dispose();
				System.exit(0);
			}
		});
	}


}
