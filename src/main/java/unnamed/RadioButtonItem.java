package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Radio buttons share two 13x13 selector images, which are built in code rather than loaded.
 */
public final class RadioButtonItem extends LabelItem {

	/** Cross-class image cache. */
	private static Image uncheckedImage = null;
	private static Image checkedImage = null;

	/** Ensure that images are loaded. */
	private static void loadImages() {
		// Check if images were already generated.
		if((uncheckedImage != null) && (checkedImage != null)) return;
		// Create radiobutton images from filled circles.
		// Create unchecked image.
		int a_pix[] = new int[13*13];
		int a_i = a_pix.length;
		for(int a_i0 = 0; a_i0 < a_i; a_i0++) {
			a_pix[a_i0] = 0x000000;
		}
		// A black disc of radius 6 under a white disc of radius 4 leaves a 2-pixel black ring.
		drawCircle(a_pix, 13, 6, 6, 6, 0xff000000);
		drawCircle(a_pix, 13, 6, 6, 4, 0xffffffff);
		uncheckedImage = Image.createRGBImage(a_pix, 13, 13, true);
		// Create checked image.
		a_i = a_pix.length;
		// The buffer is reused, so it must be reset before drawing the checked image.
		for(int a_i0 = 0; a_i0 < a_i; a_i0++) {
			a_pix[a_i0] = 0x000000;
		}
		drawCircle(a_pix, 13, 6, 6, 6, 0xff000000);
		drawCircle(a_pix, 13, 6, 6, 4, 0xffffffff);
		// A black dot of radius 3 inside the white disc leaves a 1-pixel white gap between dot and
		// ring.
		drawCircle(a_pix, 13, 6, 6, 3, 0xff000000);
		checkedImage = Image.createRGBImage(a_pix, 13, 13, true);
	}

	/** Draws a filled circle on the selected region with the given center and radius. */
	private static void drawCircle(int a_region[], int a_rowSize, int a_x0, int a_y0, int a_r, int a_color) {
        // Draw the horizontal and vertical lines through the center.
        for(int a_q = 0; a_q <= a_r; a_q++) {
        	// There is no bounds check: the centre must be at least a_r pixels from every edge.
        	// Centre 6 with radius 6 in a 13-pixel row touches indexes 0 to 12.
        	a_region[(a_x0 + a_q) + (a_y0 * a_rowSize)] = a_color;
        	a_region[(a_x0 - a_q) + (a_y0 * a_rowSize)] = a_color;
        	a_region[a_x0 + ((a_y0 + a_q) * a_rowSize)] = a_color;
        	a_region[a_x0 + ((a_y0 - a_q) * a_rowSize)] = a_color;
        }
		// Initial parameters.
		int a_x = a_r;
		int a_re = -a_r;
		int a_step = -1;
        // Draw the other lines.
        for(int a_y = 1; a_y < a_r; a_y++) {
            // Update radius error.
            a_step += 2;
            if((a_re += a_step) >= 0) {
            	a_x--;
            	a_re -= a_x << 1;
            }
            // Draw the quadrant lines.
            for(int a_q = 0; a_q <= a_x; a_q++) {
            	// Put lines.
            	a_region[(a_x0 + a_y) + ((a_y0 + a_q) * a_rowSize)] = a_color;
            	a_region[(a_x0 + a_y) + ((a_y0 - a_q) * a_rowSize)] = a_color;
            	a_region[(a_x0 - a_y) + ((a_y0 + a_q) * a_rowSize)] = a_color;
            	a_region[(a_x0 - a_y) + ((a_y0 - a_q) * a_rowSize)] = a_color;
            	a_region[(a_x0 + a_q) + ((a_y0 + a_y) * a_rowSize)] = a_color;
            	a_region[(a_x0 + a_q) + ((a_y0 - a_y) * a_rowSize)] = a_color;
            	a_region[(a_x0 - a_q) + ((a_y0 + a_y) * a_rowSize)] = a_color;
            	a_region[(a_x0 - a_q) + ((a_y0 - a_y) * a_rowSize)] = a_color;
            }
        }
	}
	
	/** Constructor. */
	private RadioButtonItem(String a_label, BoxStyle a_style) {
		// selected starts false, so this call returns at the unchanged check and fires no done
		// event.
		super(a_label, a_style);
		// Preselect unchecked.
		setSelected(false);
		// Load the images, if they are not loaded yet. 
		loadImages();
		// Make iit possible to select and handle events.
		this.focusable = true;
	}

	/** Constructor. */
	public RadioButtonItem(String a_label, Image a_image, BoxStyle a_style) {
		this(a_label, a_style);
		// Set user-defined image, if given.
		this.icon = a_image;
	}
	
	public final String getResourceKey() {
		return "radiobutton";
	}

	public final void measureContent() {
		// Compute text area.
		super.measureContent();
		// Adjust content according to image.
		this.minContentWidth += 13 + this.style.horizontalSpacing;
		this.preferredWidth += 13 + this.style.horizontalSpacing;
		this.minContentHeight = this.minContentHeight > 13? this.minContentHeight : 13;
		this.preferredHeight = this.preferredHeight > 13? this.preferredHeight : 13;
		if(this.icon != null) {
			this.minContentWidth += this.icon.getWidth() + this.style.horizontalSpacing;
			this.preferredWidth += this.icon.getWidth() + this.style.horizontalSpacing;
			this.minContentHeight = this.minContentHeight > this.icon.getHeight()? this.minContentHeight : this.icon.getHeight();
			this.preferredHeight = this.preferredHeight > this.icon.getHeight()? this.preferredHeight : this.icon.getHeight();
		}
	}
	
	public final void paintContent(int a_x, int a_y, Graphics a_g) {
		// Paint selector.
		drawSelector(a_x, a_y + (getContentHeight() - 13)/2, a_g);
		a_x += 13 + this.style.horizontalSpacing;
		// Paint image.
		if(this.icon != null) {
			a_g.drawImage(this.icon, a_x, a_y + (getContentHeight() - 
					this.icon.getHeight())/2, Graphics.TOP | Graphics.LEFT);
			a_x += this.icon.getWidth() + this.style.horizontalSpacing;
		}	
		// Paint text.
		paintLines(a_x, a_y + (this.getContentHeight() - 
				this.getTextHeight())/2, a_g, this.getContentWidth());
	}

	/** Draw selector. */
	private void drawSelector(int a_x, int a_y, Graphics a_g) {
		// Get the correct image to draw from.
		Image a_toDraw = selected? checkedImage : uncheckedImage;
		// Draw icon.
		a_g.drawImage(a_toDraw, a_x, a_y, Graphics.TOP | Graphics.LEFT);
	}

	/** Set widget selection. */
	public final void setSelected(boolean a_selected) {
		// Skip unchanged state.
		if(this.selected == a_selected) {
			return;
		}
		this.selected = a_selected;
		this.invalidate();
		this.fireDone();
	}
	
	public Image icon = null;
	public boolean selected;
}
