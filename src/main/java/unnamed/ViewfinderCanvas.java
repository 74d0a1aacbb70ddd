package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Viewfinder for camera input Makes shots from build-in camera Button "Shot"
 * initiates shot making, button "Back" returns back without shot maiking.
 */
public final class ViewfinderCanvas extends Canvas implements CommandListener,
		Runnable {

	public Player player;

	public VideoControl videoControl;

	public final Object shotLock = new Object();

	public final Object captureLock = new Object();

	private byte[] snapshot;

	private String contentType;

	private Command shotCommand;

	private Command backCommand;

	public boolean needsRepaint = true;

	public String statusMessage = null;

	/**
	 * Just set settings
	 * 
	 * @param snapshotFormat
	 *            encoding passed to the snapshot call
	 */
	public ViewfinderCanvas(final String snapshotFormat) {
		setTitle("Viewfinder");
		this.snapshotFormat = snapshotFormat;
		shotCommand = new Command("Shot!", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
	}

	private String snapshotFormat;

	/**
	 * All capture action is made in that method
	 */
	public final AttachmentData captureShot() {
		final AttachmentData attachment = new AttachmentData();
		try {
			statusMessage = null;

			repaint();

			// create player and video control for camera
			if (player == null)
				player = Manager.createPlayer("capture://video");

			player.realize();

			// init video capturing
			videoControl = (VideoControl) player.getControl("VideoControl");
			if (videoControl == null)
				throw new Exception("Couldn't init VideoControl.");

			contentType = player.getContentType();

			// set up viewfinder video parameters
			int vidWidth = getWidth() - 4;
			int vidHeight = getHeight();
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			attachment.offset = videoControl.getSourceHeight();
			attachment.length = videoControl.getSourceWidth();
			// keep aspect ratio
			try {
				videoControl.setDisplayLocation(2, 2);
				vidHeight = vidWidth * attachment.offset / attachment.length;
				videoControl.setDisplaySize(vidWidth, vidHeight);
			} catch (Throwable e) {
				try {
					videoControl.setDisplayFullScreen(true);
				} catch (MediaException e1) {
				}
			}
			videoControl.setVisible(true);

			player.start();

			// start capture thread
			new Thread(this).start();

			addCommand(shotCommand);
			addCommand(backCommand);
			setCommandListener(this);

			// block here until the shot has been made or cancelled
			synchronized (shotLock) {
				try {
					shotLock.wait();
				} catch (InterruptedException ex) {
				}
			}

			removeCommand(shotCommand);
			removeCommand(backCommand);
			attachment.data = snapshot;
			attachment.fileName = contentType;
			return attachment;
		} catch (Throwable e) {
			release();
			return null;
		}
	}

	/**
	 * Some clean up Don't do anything if it's already done
	 */
	public final void release() {
		synchronized (shotLock) {
			shotLock.notifyAll();
		}
		if (videoControl != null) {
			try {
				videoControl.setVisible(false);
			} catch (Throwable e) {
			}
		}
		snapshot = null;
		videoControl = null;
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException ex) {
			}
			player.deallocate();
			player.close();
			player = null;
		}
		synchronized (captureLock) {
			captureLock.notifyAll();
		}
	}

	/**
	 * Repaints canvas with text label if necessary
	 */
	public final void paint(final Graphics g) {
		if (needsRepaint || statusMessage != null) {
			needsRepaint = false;
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(255, 0, 0);
			String text = statusMessage;
			if (text == null) {
				text = "Initializing...";
				g.drawString(text, getWidth() / 2, getHeight() / 2,
						Graphics.BASELINE | Graphics.HCENTER);
				return;
			} else
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));

			g.drawString(text, getWidth() / 2, getHeight() / 2,
					Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	// ---
	// Runnable implementation

	/**
	 * Capture thread: waits for the shot command, then takes the snapshot
	 */
	public final void run() {
		// wait for corresponding signal
		// (a user pressed "Shot" button)
		synchronized (captureLock) {
			try {
				captureLock.wait();
			} catch (InterruptedException ex) {
			}
		}
		// released without a shot (Back)
		if (player == null)
			return;
		try {
			// stop live viewfinding
			player.stop();
			// make snapshot
			snapshot = videoControl.getSnapshot(snapshotFormat);

			synchronized (shotLock) {
				// signal to waiting process
				shotLock.notifyAll();
			}
		} catch (MediaException ex) {
			statusMessage = "Cannot make shot";
			release();
		} catch (SecurityException exx) {
			statusMessage = "Cannot make shot, no permission";
			release();
		}
	}

	// ---
	// CommandListener implementation

	/**
	 * Handler of user's actions They wake up process
	 */
	public final void commandAction(final Command c, final Displayable d) {
		if (c == backCommand) {
			removeCommand(backCommand);
			synchronized (shotLock) {
				shotLock.notifyAll();
			}
		}
		if (c == shotCommand) {
			removeCommand(shotCommand);
			synchronized (captureLock) {
				captureLock.notifyAll();
			}
		}
	}
}
