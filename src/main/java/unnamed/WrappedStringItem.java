package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// An item, similar to StringItem, which supports
// text wrap.
public final class WrappedStringItem extends Widget {

	/**
	 * Constructor.
	 * @param a_text text to write.
	 */
	public WrappedStringItem(String a_text) {
		// Set text.
		setText(a_text);
		// Write-only.
		this.focusable = false;
	}
	
	/**
	 * Constructor.
	 * @param a_text text to write.
	 * @param a_style item style.
	 */
	public WrappedStringItem(String a_text, BoxStyle a_style) {
		super(a_style);
		// Set text.
		setText(a_text);
		// Write-only.
		this.focusable = false;
	}
	
	public final String getResourceKey() {
		return "wrappedstringitem";
	}
	
	public final void measureContent() {
		// Set the alignment.
		String a_align = this.style.lookup("align");
		// A missing or unknown align falls back to NONE. EXPAND is painted like left alignment.
		this.alignment = "left".equals(a_align)? NONE : 
			"right".equals(a_align)? RIGHT : "center".equals(a_align)? CENTER :
				"expand".equals(a_align)? EXPAND : NONE;
		// Find available space for text.
		int a_maxWidth = this.getAvailableWidth();
		String a_remaining = this.text;
		Vector a_lines = new Vector();
		String a_line = "";		
		while(true) {
			// Look for a space after the next word.
			int a_wordBreak = 0;
			// The next break is the earlier of a space or a newline. -1 means neither is left, so
			// the rest of the text is the last word.
			int a_pos1 = a_remaining.indexOf(' '), 
				a_pos2 = a_remaining.indexOf('\n');
			if(((a_pos1 == -1) && (a_pos2 == -1))) {
				a_wordBreak = -1;
			} else if(((a_pos1 != -1) && (a_pos2 != -1))) {
				if(a_pos1 < a_pos2) {
					a_wordBreak = a_pos1; // check for a word, then a new line.
				} else if(a_pos2 < a_pos1) {
					a_wordBreak = a_pos2; // check for a new line, then a word.
				}
			} else {
				a_wordBreak = (a_pos1 == -1)? a_pos2 : a_pos1; // cut string anyway.
			}
			// Copy the next word from the string.
			String a_word = (a_wordBreak == -1)? a_remaining 
					:a_remaining.substring(0, a_wordBreak).trim();
			// Check to see if the next word will fit on this line.
			if(((a_line.length() != 0) && 
				(this.style.font.stringWidth(a_line + " " + a_word) > a_maxWidth))) {
				// No more words fit on this line.
				a_lines.addElement(a_line);
				a_line = "";
			}
			// The word does fit on this line so add the word.
			// Check to see if the word fits without being wrapped to a new line.
			if(a_line.length() == 0) {
				// The word does not fit on this line.
				while((a_word.length() > 0) && (this.style.font.stringWidth(a_word) > a_maxWidth)) {
					// Get the best fit for the word.
					int a_wrapPos = 1;
					while(this.style.font.substringWidth(a_word, 0, a_wrapPos) < a_maxWidth) {
						a_wrapPos++;
					}
					// Dont wrap non-existent words.
					if(a_wrapPos == 1) {
						break;
					}
					a_lines.addElement(a_word.substring(0, a_wrapPos - 1));
					a_word = a_word.substring(a_wrapPos - 1);
				}
			} else {
				// The word does fit so add a space between words.
				a_line += " ";
			}
			// Add the rest of the word onto the current line.
			a_line += a_word;
			// Cut string at line break.
			if(a_wordBreak == a_pos2) {
				a_lines.addElement(a_line);
				// Finished collecting words.
				if(a_wordBreak == -1) {
					// Store lines.
					this.preferredWidth = 0;
					this.lines = new String[a_lines.size()];
					for(int a_i = 0; a_i < a_lines.size(); a_i++) {
						this.lines[a_i] = (String)a_lines.elementAt(a_i);
						if(this.lines[a_i].length() > 0) {
							this.preferredWidth = Math.max(this.preferredWidth, 
									this.style.font.stringWidth(this.lines[a_i]));
						}
					}
					// One line height per stored line.
					this.preferredHeight = this.style.fontHeight * this.lines.length;
					// A line width of 20 pixels is the minimum.
					this.minContentWidth = 20; // 20 pixels wide, at least.
					// Leave one extra pixel for the text offset.
					preferredWidth ++;
					this.minContentHeight = this.style.fontHeight;
					return;
				} else {
					a_line = "";
				}
			}
			// Remove added words from master string.
			a_remaining = a_remaining.substring(a_wordBreak + 1);
			while(a_remaining.startsWith(" ")) {
				a_remaining = a_remaining.substring(1);
			}
		}		
	}

	public final void paintContent(int a_x, int a_y, Graphics a_g) {
		// Paint according to alignment, if available.
		a_g.setColor(this.style.fontColor);
		a_g.setFont(this.style.font);
		for(int a_i = 0; a_i < this.lines.length; a_i++) {
			if(this.lines[a_i].length() > 0) {
				int a_pos = 0;
				// Offsets are measured from the inner width. NONE and EXPAND start at 0.
				if(this.alignment == RIGHT) {
					a_pos = this.getInnerWidth() 
							- style.font.stringWidth(this.lines[a_i]);				
				} else if(this.alignment == CENTER) {
					a_pos = (this.getInnerWidth() 
							- style.font.stringWidth(this.lines[a_i]))/2;
				}
				a_g.drawString(this.lines[a_i], a_x + a_pos + 1, a_y, Graphics.TOP | Graphics.LEFT);
			}
			a_y += this.style.fontHeight;
		}
	}
	
	/** Change text content. */
	public final void setText(String a_s) {
		// Change text.
		if(a_s == null) a_s = "";
		// text is never null, because null input becomes "". An unchanged value does not trigger a
		// new layout.
		if(this.text.equals(a_s)) return;
		this.text = a_s;
		this.invalidate();
	}

	private int alignment = NONE;
	private static final int EXPAND = 3;
	private static final int CENTER = 2;
	private static final int RIGHT = 1;
	private static final int NONE = 0;

	public String text = "";
	private String[] lines = { "" };
	
}
