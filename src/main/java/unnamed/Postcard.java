package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Each preview postcard is a Form (container Widget).
public final class Postcard extends Form implements CommandListener {

	/** Contructor. */
	public Postcard(Image a_image, InputStream a_sound, 
					String a_soundType, String a_text, String a_sender, 
					boolean a_replyable, String a_details, String a_replyId) {
		
		// Call Form constructor (set the Title).
		super((a_sender != null)? "Postcard from " + a_sender : "Postcard preview");
		// Command labels.
		final String DEFAULT_CMD_DETAILS = "Details";
		final String DEFAULT_CMD_BACK = "Back";
		final String DEFAULT_CMD_REPLY = "Reply";
		final String DEFAULT_CMD_PLAY = "Play sound";
		final String DEFAULT_CMD_STOP = "Stop sound";
		// Store initial values.
		this.image = a_image;
		// The player reads from this stream. If the player cannot be created, the stream is closed
		// and dropped.
		this.sound = a_sound;
		this.replyId = a_replyId;
		// Set the sound type.
		this.soundType = ((a_soundType == null) || (a_soundType.trim().length() == 0))? 
						 "audio/midi" : a_soundType;
		this.text = a_text;
		this.sender = a_sender;
		this.replyable = a_replyable;
		this.details = a_details;
		// Create commands.
		this.detailsCommand = new Command(DEFAULT_CMD_DETAILS, Command.SCREEN, 4);
		this.backCommand = new Command(DEFAULT_CMD_BACK, Command.BACK, 2);
		this.replyCommand = new Command(DEFAULT_CMD_REPLY, Command.OK, 1);
		this.playCommand = new Command(DEFAULT_CMD_PLAY, Command.SCREEN, 2);
		this.stopCommand = new Command(DEFAULT_CMD_STOP, Command.SCREEN, 2);
		// Create preview screen.
		buildScreen();
		
	}
	
	// Builds the preview screen.
	private void buildScreen() {

		// Show image.
		if(image != null) {
			// The image goes first and LAYOUT_NEWLINE_AFTER forces the text onto the row below it.
			append(new ImageItem(null, image, 
						ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));
		}
		// Write text.
		append(new StringItem(null, text));
		// Create and populate the sound player.
		if((player == null) && (sound != null)) {
			// buildScreen runs again when returning from details. The null check keeps the
			// realized player, because its stream has already been read and a second player could
			// not be made from it.
			try {
				player = Manager.createPlayer(sound, soundType);
				player.realize();
			} catch(Throwable a_e) {
				// Something went wrong, stop trying to play an absent sound.
				try { sound.close(); } catch(IOException a_ee) { }
				// With the stream gone, later rebuilds do not try to create a player again.
				sound = null;
			}
		}
		// Assign commands (close command will always be visible).
		if(player != null) {
			// Play is offered only when realize() succeeded.
			addCommand(playCommand);
		}
		addCommand(GoTalkMobile.instance.closeCommand);
		if(replyable) {
			addCommand(replyCommand);
		}
		if(details != null) {
			addCommand(detailsCommand);
		}
		// A null sender marks a preview of a card being composed, not one that was received.
		if(sender == null) {
			// If it's not about a received card, allow the
			// user to send it. Otherwise, should not resend :D
			addCommand(GoTalkMobile.instance.sendCommand);
		}
		// Set up command listening.
		setCommandListener(this);
	}
	
	// Start playing the attached sound.
	private void startPlayback() throws MediaException {
		if(player != null) {
			player.prefetch();
			player.start();
		}
	}

	/** Processes commands self-triggered/system triggered. */
	public final void commandAction(Command a_c, Displayable a_d) {
		if(a_c == GoTalkMobile.instance.closeCommand) {
			// Stop playback and make sure audio device is free.
			if(player != null) {
				try { 
					// The player is released and cleared only if it was not already closed.
					if(player.getState() != Player.CLOSED) {
						player.deallocate();
						player.close();
						player = null;
					}
				} catch(Throwable a_e) { }
			}
			// Leave preview.
			GoTalkMobile.instance.commandAction(GoTalkMobile.instance.closeCommand, this);
		} else if(a_c == detailsCommand) {
			// Show details.
			removeCommand(GoTalkMobile.instance.closeCommand);
			removeCommand(detailsCommand);
			removeCommand(replyCommand);
			removeCommand(playCommand);
			removeCommand(stopCommand);
			removeCommand(GoTalkMobile.instance.sendCommand);
			clearScreen();
			append(details);
			addCommand(backCommand);
		} else if(a_c == backCommand) {
			// Return from details to preview.
			removeCommand(backCommand);
			// The items must be cleared first, or buildScreen would append a second copy after
			// them. The existing player is kept.
			clearScreen();
			buildScreen();
		} else if(a_c == replyCommand) {
			// Open reply screen.
			openReply();
		} else if(a_c == GoTalkMobile.instance.sendCommand) {
			// Go send it!
			GoTalkMobile.instance.commandAction(a_c, this);
		} else if(a_c == playCommand) {
			// Begin playback.
			try {
				startPlayback();
				removeCommand(playCommand);
				addCommand(stopCommand);
			} catch(Throwable a_e) {
				GoTalkMobile.instance.showTimedAlert("Sorry",
						"Sorry, cannot play sound :(\n" +
						"Message is: " + a_e.getMessage(), 
						AlertType.INFO, this, 4);
				// A failed start drops the player and the play command for the rest of this
				// preview.
				try { player.deallocate(); } catch(Exception a_ee) { }
				player = null;
				removeCommand(playCommand);
			}
		} else if(a_c == stopCommand) {
			// Stop playback.
			removeCommand(stopCommand);
			if(player != null) {
				try {
					player.stop();
				} catch(Throwable a_e) { }
			}
			addCommand(playCommand);
		}
	}
	
	// Erase all items from screen.
	private void clearScreen() {
		deleteAll();
	}

	// Opens the message editor.
	private void openReply() {
		// With no reply id, Reply does nothing.
		if(this.replyId != null) {
			GoTalkMobile.instance.draftMessage = new Message(this.replyId);
			GoTalkMobile.instance.showMessageScreen();
		}
	}

	/**
	 * Reads a postcard instance from the given input buffer.
	 * @param a_fileData which data to parse
	 * @return Postcard instance obtained from file
	 * @throws IOException error closing the input stream
	 */	
	public static Postcard parse(final byte a_fileData[]) throws IllegalArgumentException, IOException {
        // File structure:
		// [int memberPubId][int valueType][value]
		// Byte array values are preceded by their length.
		// Types of members:  
		// 100 image
		// 200 sound
		// 201 sound type
		// 300 text
		// 400 details
		// 500 sender
		// 600 replyable
		final int IMAGE_DATA = 100;
		final int SOUND_DATA = 200;
		final int SOUND_TYPE = 201;
		final int TEXT_DATA = 300;
		final int DETAILS_DATA = 400;
		final int SENDER_DATA = 500;
		final int REPLYABLE_DATA = 600;
		// Initialization.
		DataInputStream a_stream = new DataInputStream(new ByteArrayInputStream(a_fileData));
		boolean a_replyable = false;
		String a_details = null, a_text = null, 
			   a_sender = null, a_soundType = null;
		byte a_soundData[] = null;
		byte a_image[] = null;
		// Read the file, member by member, until the data ends.
		try {
			// This loop only ends by an exception: EOF at the end of the data, or any read or
			// allocation failure. The catch block then builds the card from whatever members were
			// read, so a truncated file keeps its earlier fields.
			while(true) {
				// Member type.
				int a_memberPubId = a_stream.readInt();
				// Check for member type.
				switch(a_memberPubId) {
					// If a member repeats, the later value replaces the earlier one.
					case IMAGE_DATA: {
						// Check the value type.
						if(a_stream.readInt() == -30) {
							// Valid data block, parse it.
							a_image = new byte[readBlockLength(a_stream)];
							// Read image data directly.
							a_stream.readFully(a_image, 0, a_image.length);
						}
						break;
					}
					case SOUND_DATA: {
						// Check the value type.
						if(a_stream.readInt() == -30) {
							// Valid data block, parse it.
							a_soundData = new byte[readBlockLength(a_stream)];
							// Read sound data directly.
							a_stream.readFully(a_soundData);
						}
						break;
					}					
					case SOUND_TYPE: {
						// Check the value type.
						if(a_stream.readInt() == -10) {
							// Valid data, read sound type.
							a_soundType = a_stream.readUTF();
						}
						break;
					}
					case TEXT_DATA: {
						// Check the value type.
						if(a_stream.readInt() == -10) {
							// Valid data, read text.
							a_text = a_stream.readUTF();
						}
						break;
					}
					case DETAILS_DATA: {
						// Check the value type.
						if(a_stream.readInt() == -10) {
							// Valid data, read details.
							a_details = a_stream.readUTF();
						}
						break;
					}
					case SENDER_DATA: {
						// Check the value type.
						if(a_stream.readInt() == -10) {
							// Valid data, read sender.
							a_sender = a_stream.readUTF();
						}
						break;
					}
					case REPLYABLE_DATA: {
						// Check the value type.
						if(a_stream.readInt() == -20) {
							// Valid data, read replyable.
							a_replyable = a_stream.readBoolean();
						}
						break;
					}
					// An unknown member is assumed to carry an int value type followed by an int
					// length and that many bytes.
					default: {
						// Skip unknown members.
						a_stream.readInt();
						a_stream.skipBytes(a_stream.readInt());
					}
				}
			}
		} catch(Throwable a_e) {
			// This handler is the normal exit of parse, not only an error path.
			a_stream.close();
			// Assemble object from parsed data.
			Image a_imageObject = null;
			// An empty block counts as no image. If decoding fails, the card simply has no image.
			if(a_image != null && a_image.length > 0) {
				try {
					a_imageObject = Image.createImage(a_image, 0, a_image.length);
				} catch(Exception a_ee) { /* Creating the image failed */ }
			}
			ByteArrayInputStream a_soundObject = null;
			if(a_soundData != null && a_soundData.length > 0) {
				a_soundObject = new ByteArrayInputStream(a_soundData);
			}
			// The sender doubles as the reply id, so a card with no sender member cannot be
			// replied to.
			return new Postcard(a_imageObject, a_soundObject, a_soundType, 
							    a_text, a_sender, a_replyable, a_details, a_sender);
		}
	}

	// Reads a byte array length that must fit in the remaining data.
	private static int readBlockLength(DataInputStream a_stream) throws IOException {
		int a_length = a_stream.readInt();
		// For a ByteArrayInputStream, available() is exactly the number of bytes left. Checking
		// against it stops a corrupt length such as 2147483647 from allocating before the read
		// fails. The EOFException ends parsing in the same way as normal end of data.
		if((a_length < 0) || (a_length > a_stream.available())) {
			throw new EOFException();
		}
		return a_length;
	}

	/** Serializes the postcard as XML referencing the given image and sound ids. */		
	public final byte[] toXml(String a_imageId, String a_soundId) {
		// Create the postcard XML.
		StringBuffer a_buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		a_buffer.append("<postcard>");
		if(a_imageId != null) {
			a_buffer.append(" <image id=\"").append(escapeXml(a_imageId)).append("\"/>");
		}
		if(a_soundId != null) {
			a_buffer.append(" <sound id=\"").append(escapeXml(a_soundId)).append("\"/>");
		}
		// A null text reaches StringBuffer.append as a null String and is written as "null".
		a_buffer.append(" <text>").append(escapeXml(this.text)).append("</text>");
		if(this.details != null) {
			a_buffer.append(" <details>").append(escapeXml(this.details)).append("</details>");
		}
		a_buffer.append("</postcard>");
		// Convert to bytes.
		try {
			// The bytes must be UTF-8 to match the XML declaration. The fallback uses the platform
			// default encoding, which may not match it.
			return a_buffer.toString().getBytes("UTF-8");
		} catch(UnsupportedEncodingException a_e) {
			// Unable to convert, just plug out the raw data.
			return a_buffer.toString().getBytes();
		}
	}

	// Escapes characters that have a meaning in XML.
	private static String escapeXml(String a_s) {
		if(a_s == null) {
			return null;
		}
		StringBuffer a_out = new StringBuffer(a_s.length());
		for(int a_i = 0; a_i < a_s.length(); a_i++) {
			char a_ch = a_s.charAt(a_i);
			switch(a_ch) {
				case '&': a_out.append("&amp;"); break;
				case '<': a_out.append("&lt;"); break;
				case '>': a_out.append("&gt;"); break;
				// Quotes are escaped because the ids are written inside double-quoted attributes.
				// Apostrophes are left as they are.
				case '"': a_out.append("&quot;"); break;
				default: a_out.append(a_ch);
			}
		}
		return a_out.toString();
	}

	// Internal parts of the preview.
	public Image image;
	public InputStream sound;
	public String soundType;
	public String text;
	private String replyId, sender, details;
	private boolean replyable;
	public Player player;
	public Command playCommand, stopCommand;
	public Command detailsCommand, backCommand, replyCommand;
}
