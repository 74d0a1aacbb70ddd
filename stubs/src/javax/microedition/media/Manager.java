/*
 * Camera stand-in: replaces MicroEmulator's javax.microedition.media.Manager
 * (it comes before the emulator jar on the classpath). "capture://video" gives
 * a player whose VideoControl draws a test picture and encodes it as the
 * requested JPEG or PNG;
 * audio players are made as the emulator's Manager makes them.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static PCTone pcTone = new PCTone();

	/**
	 * Always empty here, as is getSupportedProtocols; MMAPI's Manager lists the types and
	 * protocols it supports.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	/**
	 * Any locator but the camera gives null here, where MMAPI's Manager throws MediaException for
	 * a locator it cannot play.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return "capture://video".equals(locator) ? new CameraPlayer() : null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// An unknown type gives null here; MMAPI throws MediaException instead.
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}

	private static final class CameraPlayer implements Player, VideoControl {
		private int state = UNREALIZED;
		private int frame = 0;

		public void realize() {
			state = REALIZED;
		}

		public void prefetch() {
			state = PREFETCHED;
		}

		public void start() {
			state = STARTED;
		}

		public void stop() {
			state = PREFETCHED;
		}

		public void deallocate() {
			state = REALIZED;
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long time) {
			return 0;
		}

		public long getMediaTime() {
			return TIME_UNKNOWN;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return "video/raw";
		}

		public void setLoopCount(int count) {
		}

		/**
		 * Listeners are dropped, so this player never sends PlayerListener events as an MMAPI
		 * Player does.
		 */
		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return new Control[] { this };
		}

		public Control getControl(String type) {
			return type.endsWith("VideoControl") ? this : null;
		}

		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public int getSourceWidth() {
			return 160;
		}

		public int getSourceHeight() {
			return 120;
		}

		public void setDisplayLocation(int x, int y) {
		}

		public void setDisplaySize(int width, int height) {
		}

		public void setDisplayFullScreen(boolean fullScreen) {
		}

		public void setVisible(boolean visible) {
		}

		public byte[] getSnapshot(String imageType) throws MediaException {
			BufferedImage image = new BufferedImage(getSourceWidth(), getSourceHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x3366cc));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.YELLOW);
			g.fillOval(50 + (frame++ % 5) * 10, 30, 60, 60);
			g.setColor(Color.WHITE);
			g.drawString("snapshot " + frame, 8, image.getHeight() - 8);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, imageType != null && imageType.indexOf("jp") != -1 ? "jpg" : "png", out);
			} catch (IOException e) {
				throw new MediaException(e.getMessage());
			}
			return out.toByteArray();
		}
	}
}
