import java.awt.image.BufferedImage;

public class Frog {
	// x and y position on screen
	int xpos,ypos;
	// number that identifies position in cycle
	int position;
	// x and y target position
	int xtarg,ytarg;
	// x and y home position on lillypad
	int xhome, yhome;
	// array of frog pictures
	BufferedImage[] imageP;
	// number of times a target was set
	int status;
	// moving towards target
	int movement;
	// number of time-steps while blinking
	int blinktime=0;
	// frog is on a touchpad
	boolean onPad;
	
	public boolean onPad() {return onPad;}
	public void setPad(boolean p) {onPad=p;}

	// create a new frog with position, target and index
	public Frog(int x,int y, int p, BufferedImage[] bi) {
		xpos=x;
		ypos=y;
		xhome=xpos;
		yhome=ypos;
		position=p;
		status=0;
		imageP=bi;
		// The target starts at the current position, so updates leave a new frog where it is.
		xtarg=xpos;
		ytarg=ypos;
		movement=0;
		onPad=false;
	}
	
	// return frog's image
	public BufferedImage getImage() {
		return imageP[0];
	}
	
	// return frog's blink overlay, or null when not blinking
	public BufferedImage getImageOverlay() {
		// blinktime counts down from 15, and the mask keeps the index in 0..15. Entry 0 means no
		// overlay; the others pick imageP[1] to imageP[3], so imageP needs at least four images.
		int bi[]={0,0,1,1,2,2,2,3,3,3,2,2,1,1,0,0,0,0};
		if ((bi[blinktime & 15]==0)) return null;
		return imageP[bi[blinktime & 15]];
	}

	// get x position
	public int getX() {
		return xpos;
	}

	// start blinking unless already blinking
	private void blink() {
		// A blink already running is not restarted.
		if (blinktime<1)
				blinktime=15;
	}
	
	// get y position
	public int getY() {
		return ypos;
	}

	/**
	 * @return returns whether the frog is still moving
	 */
	public boolean isMoving() {
		return movement>0;
	}
	
	/**
	 * @param x desired x position
	 * @param y desired y position
	 * set target location
	 */
	public synchronized void move(int x, int y) {
		// Centres the image on (x,y) without setting movement; when movement is 0, the next update
		// jumps straight there.
		xtarg=x-imageP[0].getWidth()/2;
		ytarg=y-imageP[0].getHeight()/2;
	}
	
	/**
	 * @param x desired x position
	 * @param y desired y position
	 * jump to target location
	 */
	public void setTarget(int x, int y) {
		xtarg=x-imageP[0].getWidth()/2;
		ytarg=y-imageP[0].getHeight()/2;
		movement=10;
		// Any target set makes status nonzero, which turns off isClicked and goHome for good.
		status++;
		blink();
	}
	
	public boolean isClicked(int x, int y) {
		int xborder=35;
		int yborder=15;
		int yshift=-10;
		int xshift=-4;

		// check to see if home
		if (status!=0) return false;

		// The hit box is the image inset 35 px left and right and 15 px top and bottom, shifted 4
		// left and 10 up. A 100 px wide image at xpos 0 accepts x from 32 to 60.
		if ((x>xpos+xborder+xshift) && (x<xpos
				+imageP[0].getWidth()-xborder+xshift)) {
			if ((y>ypos+yborder+yshift)
					&& (y<ypos+imageP[0].getHeight()-yborder+yshift))
				return true;
		}
		return false;
	}

	/**
	 * @param x
	 * @param y
	 * @return squared distance from (x, y) to the centre of the frog's hit box
	 */
	public int getDistance(int x, int y) {
		int yshift=-10;
		int xshift=-4;		
		int xdist=xpos+imageP[0].getWidth()/2+xshift-x;
		int ydist=ypos+imageP[0].getHeight()/2+yshift-y;
		return xdist*xdist+ydist*ydist;
	}

	/**
	 * called every time step
	 * 
	 * moves frog towards target
	 * 
	 * @param mover
	 */
	public void updateFrog(boolean mover) {
		// Only movers blink at random, but every frog's countdown runs.
		if (mover) {
			// once a while blink
			if (Math.random()<0.002) {
				blink();
			}
			
		}
			// update blinktime
			if (blinktime>0) 
				blinktime--;

			if (movement>0) {
				double px=xtarg-xpos;
				double py=ytarg-ypos;
				// distance from target
				double dist=Math.sqrt(px*px+py*py);
				// compute normalised direction * speed
				double pos=dist/movement;
				// Each step covers at most a tenth of the remaining offset. An offset of 200 with
				// movement 10 gives 20, then 21 after the extra pixel below.
				if (pos>0.1) pos=0.1;
				dist=pos;
				px*=dist;
				py*=dist;
				// add or substract one
				if (px>0) px++;
				if (px<0) px--;
				if (py>0) py++;
				if (py<0) py--;
				// update position
				xpos+=(int)px;
				ypos+=(int)py;
				movement--;
			} else {
				// Once movement runs out, any remaining offset is closed in one jump.
				xpos=xtarg;
				ypos=ytarg;
			}
		}

	public void goHome() {
		if (status>0)
			return;
		xtarg=xhome;
		ytarg=yhome;
		// 96 steps let the frog creep home gradually instead of snapping there after the usual 10.
		movement=96;
	}

	public void grabbed() {
		blink();
		// Keeps the current target and only restarts the glide.
		movement=14;
	}




}
