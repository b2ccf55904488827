import java.awt.image.BufferedImage;

public class Pad {
	// x and y position on screen
	int xpos,ypos;
	// pad picture
	BufferedImage image;

	// create a new pad with position, index and picture
	public Pad(int x, int y, int p, BufferedImage bi) {
		xpos=x;
		ypos=y;
		image=bi;
	}

	// return pad's image
	public BufferedImage getImage() {
		return image;
	}

	// get x position
	public int getX() {
		return xpos;
	}

	// get y position
	public int getY() {
		return ypos;
	}

	// get x position of the pad's centre
	public int getXm() {
		return xpos+image.getWidth()/2;
	}

	// get y position of the pad's centre
	public int getYm() {
		return ypos+image.getHeight()/2;
	}

	// the point lies on the pad's image
	public boolean isClicked(int x, int y) {
		return (x>=xpos) && (x<xpos+image.getWidth())
				&& (y>=ypos) && (y<ypos+image.getHeight());
	}
}
