package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// This class represents a single text field. The contents are shown
// as a string item; password contents are shown masked.
// To edit a text field, a TextBox is shown in place of the current screen.
public final class TextFieldItem extends LabelItem {

	/** Constructor. */
	private TextFieldItem(String a_text, BoxStyle a_style) {
		super(a_text, a_style);
		// Store the text.
		this.fieldText = a_text;
		setupCommands();
	}
	
	/** Constructor. 
	 * @param a_text component initial text
	 * @param a_maxSize text field size
	 * @param a_constraints text field input constraints
	 * @param a_style component style
	 */
	public TextFieldItem(String a_text, int a_maxSize, int a_constraints, BoxStyle a_style) {
		// Default constructor + settings & command set-up.
		this(((a_constraints & TextField.PASSWORD) != 0)? "********" : a_text, a_style);
		this.constraints = a_constraints;
		this.maxSize = a_maxSize;
		if((this.constraints & TextField.PASSWORD) != 0) {
			this.passwordText = a_text;
		}
	}
	
	/** Default command set-up. */
	private void setupCommands() {
		// editCommand is static and shared by every text field, so it is created only once.
		if(editCommand == null) {
			editCommand = new Command(Resources.getString(
						"textfield.command.edit"), Command.ITEM, 10);
		}
		// Make the field focusable.
		focusable = true;
		// Register the edit command.
		addCommand(editCommand);
	}
	
	/** Assign the editor handler. */
	public final void onShow() {
		super.onShow();
		// The shared editor handles commands only while this field is shown.
		commandListener = editor;
	}
	
	public final void onHide() {
		super.onHide();
		commandListener = null;
	}
	
	/** Text area changes. */
	public final void measureContent() {
		super.measureContent();
		// Make sure text field is wide enough.
		minContentWidth += this.style.font.stringWidth("wwwwwwwwww");;
	}
		
	/** Set text field text. */
	public final void setFieldText(String a_text) {
		this.fieldText = a_text;
		// Store mask, if internal text representation changes.
		if((this.constraints & TextField.PASSWORD) != 0) {
			this.passwordText = a_text;
		}
		setText((this.constraints & 
				TextField.PASSWORD) != 0?
				"********" : a_text);
	}
	
	/** Return current text present in field. */
	public final String getText() {
		// passwordText stays null for non-password fields, so their displayed text is returned.
		return (this.passwordText != null)? 
				this.passwordText : this.fieldText;
	}

	/** Paints the text lines. */
	public final void paintLines(int a_x, int a_y, Graphics a_g, int a_width) {
		// Paint lines as normal.
		super.paintLines(a_x, a_y, a_g, a_width);
	}
	
	public final String getResourceKey() {
		return "textfield";
	}
	
	// The command event handler for the text field.
	public static final class TextFieldEditor implements CommandHandler,
													     CommandListener {

		// Editor shown while the text is changed.
		public static TextBox textBox = 
			new TextBox(null, null, 100, 0);
		public static Command okCommand = null;
		public static Command cancelCommand = null;
		public static Displayable previousDisplayable;
		public static TextFieldItem currentField;
		
		/** Constructor. */
		public TextFieldEditor() {
			if(okCommand == null) {
				okCommand = new Command(Resources.getString(
						"textfield.command.ok"), Command.OK, 1);
			}
			if(cancelCommand == null) {
				cancelCommand = new Command(Resources.getString(
						"textfield.command.cancel"), Command.CANCEL, 1);
			}
		}
		
		/** Change text field value accordingly. */
		public final void onCommand(Command a_c, Widget a_w) {
			if(a_c == TextFieldItem.editCommand) {
				// Set current text field.
				currentField = (TextFieldItem)a_w;
				// Copy parameters to the TextField component.
				textBox.setTitle(currentField.title);
				// Constraints and max size are set before setString. setString throws
				// IllegalArgumentException if the text breaks them.
				textBox.setConstraints(currentField.constraints);
				textBox.setMaxSize(currentField.maxSize);
				textBox.setString(currentField.getText());
				if(currentField.initialInputMode != null) {
					textBox.setInitialInputMode(currentField.initialInputMode);
				}
				// Populate the commands and the command listener.
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				// Remember the current main form screen.
				previousDisplayable = Resources.getDisplay().getCurrent();
				// Jump to the MIDlet's editor screen.
				Resources.getDisplay().setCurrent(textBox);
			}
		}
		
		/** Commands triggered for the provided textbox. */
		public final void commandAction(Command a_c, Displayable a_d) {
			// Process the command only if it belongs to our
			// displayable component.
			if(a_d != textBox) {
				return;
			}
			// Apply parameters if requested.
			if(a_c == okCommand) {
				// Only OK writes back. Cancel leaves the field unchanged.
				currentField.setFieldText(textBox.getString());
			}
			// Return to the previous screen.
			Resources.getDisplay().setCurrent(previousDisplayable);
			// Reset references.
			previousDisplayable = null;
			currentField = null;
			// Free whatever user typed, to save memory. :)
			textBox.setString(null);
			textBox.setTitle(null);
		}
		
	}
	
	private String fieldText;
	private String passwordText = null;
	public int maxSize = 100;
	public int constraints = 0;
	public String initialInputMode;
	public static Command editCommand = null;
	
	/**
	 * Creating the editor at class load also creates the shared OK and Cancel commands once.
	 */
	private static TextFieldEditor editor = 
		new TextFieldEditor();
	
}
