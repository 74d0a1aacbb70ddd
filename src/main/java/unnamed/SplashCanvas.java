package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas implements Runnable {

	/** Constructor. */
	public SplashCanvas(Image a_logo, Image a_bg) {
		// Passing false keeps key events delivered to the normal key handlers.
		super(false);
		// Initialize parameters.
		this.logo = a_logo;
		this.background = a_bg;
		// Start execution in background.
		Thread a_runner = new Thread(this);
		a_runner.start();
	}	

	/** Called when splash is removed. **/
	public final void hideNotify() {
		// Stop execution as soon as possible.
		this.stopped = true;
		super.hideNotify();
	}
	
	/** Animator method. **/
	public final void run() {
		while(!this.stopped) {
			// Rotate the spinner and repaint.
			this.arcStart -= 10;
			// The angle steps down by 10 degrees every 100 ms and wraps from -10 to 360, so the
			// 20-degree wedge turns clockwise about once every 3.7 s.
			if(this.arcStart < 0) this.arcStart = 360;
			paint(getGraphics());
			flushGraphics();	
			try {
				Thread.sleep(100);
				Thread.yield();
			} catch(InterruptedException a_e) { }
		}
	}
	
	/** Called when canvas resizes. */
	public final void sizeChanged(int a_w, int a_h) {
		super.sizeChanged(a_w, a_h);
		this.canvasWidth = a_w;
		this.canvasHeight = a_h;
	}
		
	/** Paints spinner and background. */
	public final void paint(Graphics a_g) {
		// Do layout if necessary.
		if((this.canvasWidth * this.canvasHeight) == 0) {
			layout();
		}
		// Paint background.
		a_g.setColor(0xffffff);
		a_g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		// Draw logo and background if given.
		if(this.logo != null) {
			a_g.drawImage(this.logo, this.canvasWidth/2, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if(this.background != null) {
			a_g.drawImage(this.background, this.canvasWidth, this.canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// Draw spinner.
		a_g.setColor(0x818181);
		// The spinner box is spinnerRadius pixels square. The wedge gets one extra pixel so it
		// covers the outline drawn next.
		a_g.fillArc(this.spinnerX, this.spinnerY, this.spinnerRadius + 1, this.spinnerRadius + 1, this.arcStart, 20);
		a_g.setColor(0xa7a7a7);
		a_g.drawArc(this.spinnerX, this.spinnerY, this.spinnerRadius, this.spinnerRadius, 0, 360);
		// Put initial text.
		a_g.drawString("Starting...", this.canvasWidth/2, this.labelY, 
					   Graphics.TOP | Graphics.HCENTER);
	}
	
	/** Finds position of widget. */
	private void layout() {
		// Get canvas information.
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		this.fontHeight = Font.getDefaultFont().getHeight();
		// Position widgets, taking the context into consideration.
		if(this.logo == null) {
			this.margin = 20;
			// Without a logo the spinner sits near the bottom. For example, height 320 with font
			// height 16 gives 320 - 40 - 15 - 16 = 249.
			this.spinnerY = this.canvasHeight - (this.margin * 2) - 15 - this.fontHeight;
		} else {
			// Place spinner right after logo.
			this.spinnerY = this.logo.getHeight() + 5;			
			// Don't smash the logo, if possible :)
			this.margin = ((this.logo != null) && 
						   (20 > ((this.canvasHeight - this.logo.getHeight() - 15 - this.fontHeight)/2)))?
						   ((this.canvasHeight - this.logo.getHeight() - 15 - this.fontHeight)/2) : 20; 
		}
		// More positioning calculations.
		this.spinnerX = (this.canvasWidth/2) - this.margin;
		this.spinnerRadius = this.margin * 2;
		this.labelY = this.spinnerY + this.spinnerRadius + 15;
	}
	
	private Image logo, background;
	private int canvasWidth = 0, canvasHeight = 0;
	private boolean stopped = false;
	private int arcStart = 0;
	private int margin = 10;
	private int fontHeight;
	private int spinnerX, spinnerY, spinnerRadius;
	private int labelY;

}
