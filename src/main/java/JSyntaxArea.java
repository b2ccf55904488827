/*
 * Paints a striped, word-highlighted background under a Swing text pane and adds a button that
 * bolds the selection. paintComponent fills alternating white and light-gray bands per text line
 * and puts a teal box behind each word starting with fixChar. It calls the superclass paint last,
 * so the text lands on these bands; setOpaque(false) stops the pane painting its own background
 * over them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Scanner;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

class JSyntaxArea extends JTextPane {
	private static final long serialVersionUID = 1L;
	static char fixChar=':';
	StyledDocument document=null;
	
	MutableAttributeSet defaultSyntax=new SimpleAttributeSet();
	MutableAttributeSet highlightSyntax=new SimpleAttributeSet();
	
	// paints alternating line backgrounds and highlights words starting with fixChar
	public void paintComponent(Graphics g1)     {
	     Graphics2D g = (Graphics2D)g1;
		 g.setRenderingHint(RenderingHints.
		            KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	   int width = 0;
	    int height = 0;
	    g.getClipBounds();
	     height = g.getFontMetrics().getHeight();
	     g.getFontMetrics().getAscent();
	     int y=getInsets().top;
	     int x=0;

	  String a=super.getText();
	 Scanner scanText=new Scanner(a);
	  // At most 400 bands are painted, and the loop ends early once y passes the component's
	  // height.
	  for (int line=0;line<400;line++) {

			String lineText="";
			
			// Once no tokens remain, lineText stays empty, so the rows below the text still get
			// plain stripes.
			if (scanText.hasNext())
				lineText=scanText.nextLine();

			Scanner scanLine=new Scanner(lineText);
			x=0;
			if (line%2==0)
				g.setColor(Color.white);
			else
				g.setColor(Color.lightGray);
			g.fillRect(x+3, y, getWidth()-6,height);

			while (scanLine.hasNext()) {
				
				// The appended space makes x advance by word plus one space, so "foo bar" puts
				// "bar" at the width of "foo ".
				String word=scanLine.next()+" ";
				width=g.getFontMetrics().stringWidth(word);
				if (word.charAt(0)==fixChar) {
					g.setColor(new Color(97,190,197));
					g.fillRect(x+4,y,width-2,height);
				}
				x+=width;
			}
			scanLine.close();
			y+=height;
			if (y>getHeight())
				break;
		}
		scanText.close();
		super.paintComponent(g1);
	}

	// sets the font and adds a bold button
	public JSyntaxArea() {
		// serif font
		Font font = new Font("Serif", Font.PLAIN, 16);
		setFont(font);
		JButton bold=new JButton("bold");
		setLayout(new BorderLayout());
		add(bold,"South");
		bold.addActionListener((new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Action a = new StyledEditorKit.BoldAction();
				// With a null event the action applies to the text component that last had focus.
				a.actionPerformed(null);
			}
		}));
		setOpaque(false);
		
	}


}
