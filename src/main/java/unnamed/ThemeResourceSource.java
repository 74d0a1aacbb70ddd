/*
 * Serves theme resources from a tar archive kept in HashStore, and falls back to the
 * ResourceSource superclass whenever an entry is absent or unreadable. save parses and stores the
 * archive bytes, a completeness marker and the theme name under three fixed keys. The constructor
 * reads all three back and throws RuntimeException if any read fails, so an instance exists only
 * when a theme has been saved. Each open or load method slices the archive's shared data array by
 * an entry's offset and size instead of copying it, except readEntry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class ThemeResourceSource extends ResourceSource 
{
	private static final String BACKGROUND = "background.jpg";
	private static final String BACKGROUND_THUMB = "background_thumb.jpg";
	private static final String STYLES = "styles.xml";

	private static final String INFO_STRING = "joker.properties";
	
	public static boolean loaded = false;
	private static final String RS_ID = "ic$i09";
	private static final String COMPLETE_ID = "&kcw1q";
	private static final String NAME_ID = "oxew98";

	public TarArchive archive;

	public ThemeResourceSource() throws RuntimeException
	{
		try {
			// a saved theme has all three records; HashStore.read throws for a missing one
			HashStore.read(NAME_ID);
			this.archive = new TarArchive(HashStore.read(RS_ID));
			HashStore.read(COMPLETE_ID);
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Returns the saved name decoded as UTF-8, or with the platform default charset if UTF-8 is
	 * unsupported. Returns null when the record cannot be read at all.
	 */
	public static String loadSavedString() {
		try {
			byte[] b = HashStore.read(NAME_ID);
			try {
				return new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return new String(b);
			}
		} catch (Throwable t) {
			return null;
		}
	}

	public static TarArchive save(FileData fileData) throws RuntimeException, OutOfMemoryError, IOException {
		// The archive is parsed before anything is written, so if parsing throws, the stored
		// records are left as they were.
		TarArchive newArchive = new TarArchive(fileData.data);
		try 
		{
			HashStore.write(RS_ID, fileData.data);
			HashStore.write(COMPLETE_ID, (fileData.complete ? "1" : "0").getBytes());
			HashStore.write(NAME_ID, fileData.name.getBytes("UTF-8"));
		} catch (RecordStoreException e) {
			// Record-store failures are rethrown as IOException, carrying only the message.
			throw new IOException(e.getMessage());
		}
		return newArchive;
	}
	
	public final InputStream openPropertiesStream() {
		return openStream(INFO_STRING);
	}
	
	public final InputStream openStream(String name)
	{
		try
		{
			return new ByteArrayInputStream(this.archive.data, this.archive.getOffset(name), this.archive.getSize(name));
		} catch (Exception e) { }
		return super.openStream(name);
	}

	public final InputStream openStylesStream()
	{
		try {
			return new ByteArrayInputStream(this.archive.data, this.archive.getOffset(STYLES), this.archive.getSize(STYLES));
		} catch (Exception e) {
			// A missing styles entry discards the archive. Every later lookup then fails inside
			// its own try and falls back to the superclass.
			this.archive = null;
		}
		return super.openStylesStream();
	}

	public final byte[] loadBackground(boolean thumb)
	{
		try
		{
			return readEntry(this.archive, thumb ? BACKGROUND_THUMB : BACKGROUND);
		} catch (IOException e) { }
		return super.loadBackground(thumb);
	}

	public final Image loadImage(String name)
			throws IllegalArgumentException, IOException
	{
		try
		{
			return Image.createImage(this.archive.data, this.archive.getOffset(name), this.archive.getSize(name));
		}
		catch (Exception e) {
		}
		return super.loadImage(name);
	}

	private static byte[] readEntry(TarArchive archive, String name) throws IOException
	{
		try {
			int offset = archive.getOffset(name);
			int size = archive.getSize(name);
			// A size of zero or less yields null, not an empty array. Any exception during lookup
			// or copy becomes an IOException, which makes loadBackground use the superclass.
			if (size <= 0) return null;
			byte[] entry = new byte[size];
			System.arraycopy(archive.data, offset, entry, 0, size);
			return entry;
		} catch (Throwable e) {
		}
		throw new IOException();
	}
}
